/*
 * Holds one consulting doctor, with every field a string behind a matching getter and setter and
 * null until set.
 */
package com.weltemex.health.bean;

/**
 * 咨询医生
 */
public class DoctorsInfo {

	private String id;
	/**
	 * Kept apart from id; nothing here links the two, so each caller must use the one its request
	 * needs.
	 */
	private String bindId;
	private String name;
	private String imageUrl;
	private String tag;
	private String introduction;
	/**
	 * num is text, so counting or sorting by it needs parsing by the caller.
	 */
	private String num;
	private String woid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getWoid() {
		return woid;
	}

	public void setWoid(String woid) {
		this.woid = woid;
	}
}
