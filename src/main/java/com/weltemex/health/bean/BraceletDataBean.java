/*
 * Mutable holder for one bracelet reading: step, calorie and distance counts plus age, gender,
 * height, weight, stride and a device id, all as ints, alongside a raw data string. In this class,
 * only steps can be read back.
 */
package com.weltemex.health.bean;

/**
 * 手环一次上报的数据
 */
public class BraceletDataBean {

	private String dataStr;
	private int steps;
	private int calories;
	private int distance;
	private int mAge;
	private int mGender;
	private int mHeight;
	private int mWeight;
	private int mStride;
	private int mDeviceID;

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setmAge(int mAge) {
		this.mAge = mAge;
	}

	public void setmGender(int mGender) {
		this.mGender = mGender;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public void setmWeight(int mWeight) {
		this.mWeight = mWeight;
	}

	public void setmStride(int mStride) {
		this.mStride = mStride;
	}

	public void setmDeviceID(int mDeviceID) {
		this.mDeviceID = mDeviceID;
	}
}
