/*
 * Collects a card type's id, name and image through setters; this class has no getters to read
 * them back.
 */
package com.weltemex.health.bean;

/**
 * 银行卡类型
 */
public class CardTypeInfo {

	private String cardTypeId;
	private String cardTypeName;
	private String cardTypeImage;

	public void setCardTypeId(String cardTypeId) {
		this.cardTypeId = cardTypeId;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public void setCardTypeImage(String cardTypeImage) {
		this.cardTypeImage = cardTypeImage;
	}
}
