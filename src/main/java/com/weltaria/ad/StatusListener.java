/*
 * Single-method callback that receives an integer status when a change is reported.
 */
package com.weltaria.ad;

public interface StatusListener {
	void onStatusChanged(int status);
}
