/*
 * Carries one consultation chat message as strings plus a send flag, filled and read through
 * accessors. Being Serializable, the whole message can be written as one object. The name field
 * has only a setter.
 */
package com.weltemex.health.bean;

import java.io.Serializable;

/**
 * 一条咨询聊天消息
 */
public class ChatMessageInfo implements Serializable {

	private String name;
	private String imageIcon;
	private String creatTime;
	private String content;
	private String direction;
	/**
	 * Starts as the empty string rather than null, so getProductId never returns null unless
	 * setProductId is given null.
	 */
	private String productId = "";// 无处方时为空
	private String type;
	private String woid;
	/**
	 * Stays false until setSend(true) is called.
	 */
	private boolean send;// 自己发送的图片，显示发送状态

	public void setName(String name) {
		this.name = name;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWoid() {
		return woid;
	}

	public void setWoid(String woid) {
		this.woid = woid;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}
}
