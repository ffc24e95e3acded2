/*
 * Builds the order string for the Alipay client from an OrderBean. It combines the fixed partner
 * and seller ids with the order's id, goods name and fee, as quoted key="value" pairs joined by &.
 */
package com.weltemex.health.lcl.alipay;

import com.weltemex.health.bean.OrderBean;

/**
 * 支付宝订单信息
 */
public class AlipayUtile {

	// 商户的合作者身份ID和收款账号，由支付宝签约后提供
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * 生成交给PayTask.pay的订单串：订单号、商品名、金额（元）。
	 * 这里不带商户私钥，sign为空串，不做RSA签名。
	 */
	public static String getNewOrderInfo(OrderBean order) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER);
		sb.append("\"&seller_id=\"").append(SELLER);
		sb.append("\"&out_trade_no=\"").append(order.getId());
		sb.append("\"&subject=\"").append(order.getGoodsName());
		sb.append("\"&body=\"").append(order.getGoodsName());
		sb.append("\"&total_fee=\"").append(order.getTotalFee());
		// Service, payment type and charset are the same for every order.
		sb.append("\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
		sb.append("&sign=\"\"&sign_type=\"RSA\"");
		return sb.toString();
	}
}
