/*
 * Pairs an after-sales service type's id with its display name, and is Serializable so it can be
 * written as one object.
 */
package com.weltemex.health.bean;

import java.io.Serializable;

/**
 * 售后服务类型
 */
public class CustomServiceType implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
