package com.weltaria.ad;

public class PayOrder {
	public String orderNum = "";// 订单号
	public String pltOrderNum = "";// 平台订单号
	public String productId = "";// 商品ID
	public float productPrice = 0;// 商品价格
	public String productDesc = "";// 商品描述
	/**
	 * Values stored as integers and used in query filters: 0 not started, 1 success, 2 failure.
	 */
	public int status = 0;// 状态 0:未开始 1:成功 2.失败
	public int serverStatus = 0;// 服务器状态 0:未开始 1:成功 2.失败
	public String createTime = "";// 创建时间
	public String statusMsg = "";// 详细内容

	@Override
	public String toString() {
		return String.format("商品：%s,订单:%s, 状态：%d，服务器状态:%d,msg：%s,时间:%s", productId, orderNum, status, serverStatus, statusMsg, createTime);
	}

}
