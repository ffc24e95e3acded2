/*
 * Value object for one step-count record: a user id, a timestamp, phone-side and bracelet step
 * counts, and an extra addStepNum. toString turns the step total and the time into a quoted
 * key-value fragment.
 */
package com.weltemex.health.bean;

import com.weltemex.health.uil.service.StepDetector;

public class UploadSportBean {

	
	private String useId;
	private long time;
	private int stepNum = 0;
	//手环步数
	private int braceletStepNum = 0;
	private int addStepNum;
	
	/**
	 * Neither constructor sets this, so it stays 0 until setId is called.
	 */
	private int id;
	
	public UploadSportBean(int braceletStepNum,int stepNum, long time, String useId,int addStepNum) {
		this.stepNum = stepNum;
		this.time = time;
		this.useId = useId;
		this.braceletStepNum = braceletStepNum;
		this.addStepNum =addStepNum;
	}
	
	/**
	 * Same as the five-argument constructor, but addStepNum stays 0.
	 */
	public UploadSportBean(int braceletStepNum,int stepNum, long time, String useId) {
		this.stepNum = stepNum;
		this.time = time;
		this.useId = useId;
		this.braceletStepNum = braceletStepNum;
	}

	

	public int getAddStepNum() {
		return addStepNum;
	}

	public void setAddStepNum(int addStepNum) {
		this.addStepNum = addStepNum;
	}

	public String getUseId() {
		return useId;
	}

	public void setUseId(String useId) {
		this.useId = useId;
	}

	public int getStepNum() {
		return stepNum;
	}

	public void setStepNum(int stepNum) {
		this.stepNum = stepNum;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	public int getBraceletStepNum() {
		return braceletStepNum;
	}

	public void setBraceletStepNum(int braceletStepNum) {
		this.braceletStepNum = braceletStepNum;
	}

	/**
	 * Produces "data":"N","time":"T", with a trailing comma and no braces, so a caller must wrap
	 * it. N is StepDetector.countStep(stepNum) plus braceletStepNum; for example, if countStep
	 * returns 1200 and the bracelet gave 300, data is "1500". useId, id and addStepNum are not
	 * included.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();		
		int totalStepNum = StepDetector.countStep(stepNum) + braceletStepNum;

		sb.append("\"data\""+":").append("\""+ totalStepNum + "\"").append(",");
		sb.append("\"time\""+":").append("\""+ time + "\"").append(",");
		return sb.toString();
	}
}
