/*
 * Collects a user's health profile and weekly activity figures, mostly through setters. Only
 * constitution, consitution2, scale and thisWeekConsumHeat can be read back by getter. target,
 * healthAge and scale are also public fields.
 */
package com.weltemex.health.bean;

/**
 * 用户健康档案
 */
public class HealthMessageBean {

	/**
	 * These three are public and also have setters, so they can be changed either way; only scale
	 * has a getter.
	 */
	public int target;// 本周目标热量
	public int healthAge;// 健康年龄
	public double scale;// 每步消耗热量

	private String birthday;
	private String name;
	private String gender;
	private String testMethod;
	private String userId;
	/**
	 * Two separate int values, each 0 until set and each with its own getter and setter.
	 */
	private int constitution;
	private int consitution2;
	/**
	 * height and weight are floats with setters only.
	 */
	private float height;
	private float weight;
	/**
	 * The weekly totals start at 0; thisWeekSteps can be set but not read back through this class.
	 */
	private int thisWeekConsumHeat;
	private int thisWeekSteps;

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setTestMethod(String testMethod) {
		this.testMethod = testMethod;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getConstitution() {
		return constitution;
	}

	public void setConstitution(int constitution) {
		this.constitution = constitution;
	}

	public int getConsitution2() {
		return consitution2;
	}

	public void setConsitution2(int consitution2) {
		this.consitution2 = consitution2;
	}

	public void setHealthAge(int healthAge) {
		this.healthAge = healthAge;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getThisWeekConsumHeat() {
		return thisWeekConsumHeat;
	}

	public void setThisWeekConsumHeat(int thisWeekConsumHeat) {
		this.thisWeekConsumHeat = thisWeekConsumHeat;
	}

	public void setThisWeekSteps(int thisWeekSteps) {
		this.thisWeekSteps = thisWeekSteps;
	}
}
