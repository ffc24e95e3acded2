/*
 * Holds a bank that a card can be bound to; id can be set but has no getter here, so only the name
 * and code are read back.
 */
package com.weltemex.health.bean;

/**
 * 可绑定的银行
 */
public class CardBankInfo {

	private String id;
	private String bankName;
	private String bankCode;

	public void setId(String id) {
		this.id = id;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
}
