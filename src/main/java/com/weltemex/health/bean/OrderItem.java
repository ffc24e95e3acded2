/*
 * Holds one product line of an order, linked to the order and the product by id. The image,
 * contact mobile, title, status, quantity and price are all strings.
 */
package com.weltemex.health.bean;

/**
 * 订单中的商品
 */
public class OrderItem {

	/**
	 * id and orderId have setters only.
	 */
	private String id;
	private String orderId;
	private String productId;
	private String imageL;
	private String mobile;
	private String productTitle;
	private String productStatus;
	/**
	 * quantity and price are strings and are not checked here, so a line total needs both parsed.
	 */
	private String quantity;
	private String price;

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getImageL() {
		return imageL;
	}

	public void setImageL(String imageL) {
		this.imageL = imageL;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
