/*
 * Callback reporting a payment's outcome as an error, a failure or a success.
 */
package com.weltaria.ad;

public interface PayResultListener {
	// 出错
	public void onResultError(String msg);

	// 失败
	public void onResultFail(String orderID, String msg);

	// 成功，返回订单id和平台订单id
	public void onResultSuccess(String orderID, String pltOrderID);

}
