/*
 * Holds a health record entry: its own id, the id of a related order, a type and a creation time,
 * all strings with getters and setters.
 */
package com.weltemex.health.bean;

/**
 * 健康记录
 */
public class MyHealthCommons {

	private String id;
	private String orderId;
	private String type;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
