/*
 * Keeps one day's int time and its step count, both fixed by the constructor and read-only
 * afterwards.
 */
package com.weltemex.health.bean;

/**
 * 某一天的步数记录，time为yyyyMMdd
 */
public class HistoryMessageBean {

	private int time;
	private int stepNum;

	public HistoryMessageBean(int time, int stepNum) {
		this.time = time;
		this.stepNum = stepNum;
	}

	public int getTime() {
		return time;
	}

	public int getStepNum() {
		return stepNum;
	}
}
