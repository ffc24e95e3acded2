/*
 * Holds a rebate request: status, contact phone, photo uid, refusal reason, consult phone and
 * creation time, each a string with a getter and setter.
 */
package com.weltemex.health.bean;

/**
 * 返利申请
 */
public class RebateInfo {

	private String id;
	private String status;
	private String phone;
	private String photoUid;
	/**
	 * May stay null; nothing in this class ties it to status.
	 */
	private String refuseReason;
	private String consultPhone;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhotoUid() {
		return photoUid;
	}

	public void setPhotoUid(String photoUid) {
		this.photoUid = photoUid;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getConsultPhone() {
		return consultPhone;
	}

	public void setConsultPhone(String consultPhone) {
		this.consultPhone = consultPhone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
