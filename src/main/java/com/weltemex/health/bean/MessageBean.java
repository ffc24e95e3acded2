/*
 * Holds one system message's title, creation time and content as strings; the time is kept as
 * received and is never parsed here.
 */
package com.weltemex.health.bean;

/**
 * 系统消息
 */
public class MessageBean {

	private String title;
	private String createTime;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
