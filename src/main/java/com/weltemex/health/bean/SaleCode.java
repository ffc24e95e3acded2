/*
 * Collects a sales code entry of an order, with code, status, amount, valid time and use time set
 * as strings; no getters exist here.
 */
package com.weltemex.health.bean;

/**
 * 订单的销售码
 */
public class SaleCode {

	private String code;
	private String codeStatus;
	private String amount;
	private String validTime;
	private String useTime;

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeStatus(String codeStatus) {
		this.codeStatus = codeStatus;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
}
