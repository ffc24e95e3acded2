/*
 * Extracts the text between "resultStatus={" and the next "}" from an Alipay result string.
 */
package com.weltemex.health.lcl.alipay;

/**
 * 支付宝返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private String resultStatus = "";

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		int start = rawResult.indexOf("resultStatus={");
		if (start >= 0) {
			start += "resultStatus={".length();
			int end = rawResult.indexOf("}", start);
			if (end >= 0) {
				// For example, "resultStatus={9000};memo={}" gives "9000". Without the marker or
				// its closing brace the status stays empty.
				resultStatus = rawResult.substring(start, end);
			}
		}
	}

	/**
	 * 状态码：9000成功，4000系统异常，4001订单参数错误，6001用户取消，6002网络连接出错；不会为null
	 */
	public String getResult() {
		return resultStatus;
	}
}
