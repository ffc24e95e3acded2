/*
 * Plain holder for one chart point, with both the axis label and the step count kept as strings.
 */
package com.weltemex.health.adapter;

/**
 * 运动图表上的一个点：time为横轴标签，data为步数
 */
public class MotionData {

	private String time;
	private String data;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
