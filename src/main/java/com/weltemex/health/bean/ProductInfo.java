/*
 * Holds product details as strings behind accessors, and is Serializable so a product can move as
 * one object. HealthShopBean extends it, and RecommendProduct extends HealthShopBean, without
 * adding fields, so all three share exactly these members.
 */
package com.weltemex.health.bean;

import java.io.Serializable;

/**
 * 商品详情
 */
public class ProductInfo implements Serializable {

	private String id;
	private String title;
	private String imageL;
	/**
	 * imageS and stock can only be set, while imageL also has a getter.
	 */
	private String imageS;
	/**
	 * Price, shipping fee and stock are strings and are neither parsed nor checked here.
	 */
	private String price;
	private String detail;
	private String shippingFee;
	private String stock;
	private String phoneNumber;
	private String status;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageL() {
		return imageL;
	}

	public void setImageL(String imageL) {
		this.imageL = imageL;
	}

	public void setImageS(String imageS) {
		this.imageS = imageS;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
