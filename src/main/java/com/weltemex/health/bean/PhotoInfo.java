/*
 * Pairs a uid with a local file path; both can only be set, and there are no getters here.
 */
package com.weltemex.health.bean;

/**
 * 本地保存的照片
 */
public class PhotoInfo {

	private String uid;
	private String path;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
