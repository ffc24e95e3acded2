/*
 * Holds a doctor category's id and type name, read and written through plain accessors.
 */
package com.weltemex.health.bean;

/**
 * 医生类型
 */
public class ManagerDoctorInfo {

	private String id;
	private String typeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
