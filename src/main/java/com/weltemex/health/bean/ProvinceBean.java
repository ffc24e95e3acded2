/*
 * Holds a region row with int id, pid and level plus name and pingyin; every field can only be
 * set, and there are no getters here.
 */
package com.weltemex.health.bean;

/**
 * 本地省市库中的地区
 */
public class ProvinceBean {

	private int id;
	private String name;
	private String pingyin;
	private int pid;
	private int level;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
