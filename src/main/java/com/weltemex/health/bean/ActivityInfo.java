/*
 * Plain data holder for one activity record, with a getter and setter for each field and every
 * value kept as a string, including the times and type codes. In the code shown, the
 * popular-activity list reads only logo and title; the other fields are carried without being
 * interpreted here.
 */
package com.weltemex.health.bean;

/**
 * 活动信息（轮播广告、热门活动）
 */
public class ActivityInfo {

	private String id;
	/**
	 * type and actType are separate fields, and nothing in this class relates them.
	 */
	private String type;
	private String title;
	private String summary;
	private String content;
	private String contentType;
	private String source;
	private String target;
	/**
	 * Kept as free text; no values are checked here.
	 */
	private String status;
	/**
	 * Passed directly to ImageLoader by PopularActivitysAdapter, so it needs to be a loadable
	 * image URI.
	 */
	private String logo;
	/**
	 * The three times are strings in whatever form they were set; nothing here parses or compares
	 * them.
	 */
	private String createTime;
	private String startTime;
	private String endTime;
	private String name;
	private String address;
	private String phone;
	private String actType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getActType() {
		return actType;
	}

	public void setActType(String actType) {
		this.actType = actType;
	}
}
