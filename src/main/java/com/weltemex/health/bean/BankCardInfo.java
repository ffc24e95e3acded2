/*
 * Serializable holder for a bound bank card's id and number, so that it can be put into an Intent
 * or Bundle as a Serializable extra.
 */
package com.weltemex.health.bean;

import java.io.Serializable;

/**
 * 已绑定的银行卡
 */
public class BankCardInfo implements Serializable {

	private String cardId;
	private String cardNumber;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
}
