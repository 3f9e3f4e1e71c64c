/*
 * Mutable holder of an index starting at 0 and a parameter map starting null, stored by reference.
 */
package com.weltaria.ad;

import java.util.HashMap;

public class ParamHolder {
	public int index = 0;
	public HashMap<String, Object> params = null;

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public HashMap<String, Object> getParams() {
		return this.params;
	}
}
