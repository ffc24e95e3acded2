/*
 * Holds one int answer, which is 0 until setAnswer is called.
 */
package com.weltemex.health.bean;

/**
 * 一道测试题的答案
 */
public class TestScore {

	private int answer;// 1~5

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}
}
