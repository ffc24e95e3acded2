/*
 * Models one order. Fees, status and type are strings, while the product lines, a structured
 * shipping address and the sales codes are nested objects. Some fields have setters only, so they
 * can be filled but not read back through this class.
 */
package com.weltemex.health.bean;

import java.util.List;

/**
 * 订单
 */
public class OrderBean {

	private String id;
	/**
	 * Fee values are strings and null until set, so any arithmetic requires parsing by the caller.
	 */
	private String totalFee;
	private String shippingFee;
	private String status;
	/**
	 * userId, payMethod, shippingAddress, createTime and address have setters only.
	 */
	private String userId;
	private String orderType;
	private String payMethod;
	private String shippingAddress;
	private String createTime;
	private String modifiedTime;
	/**
	 * address and shippingAddress are plain strings separate from goodsAddress; nothing here keeps
	 * them in step.
	 */
	private String address;
	private String goodsName;
	/**
	 * Collections are held by the reference the setter receives and are null until set, so callers
	 * must check before iterating.
	 */
	private List<OrderItem> orderItems;
	private GoodsAddress goodsAddress;
	private List<SaleCode> saleCodes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public List<OrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	public GoodsAddress getGoodsAddress() {
		return goodsAddress;
	}

	public void setGoodsAddress(GoodsAddress goodsAddress) {
		this.goodsAddress = goodsAddress;
	}

	public List<SaleCode> getSaleCodes() {
		return saleCodes;
	}

	public void setSaleCodes(List<SaleCode> saleCodes) {
		this.saleCodes = saleCodes;
	}
}
