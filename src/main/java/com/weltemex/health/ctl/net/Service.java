/*
 * Abstract base for network requests: subclasses fetch data in getDataFromNet and turn the raw
 * text into a result map in parser. They can use the application context captured when the object
 * is built.
 */
package com.weltemex.health.ctl.net;

import android.content.Context;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.net.task.Task;

import java.util.Map;

/**
 * 上网功能的基类
 * 
 */
public abstract class Service {

	protected String response; // 响应数据
	/**
	 * Set through setReqFlag; this base class never reads it, so its meaning is up to subclasses.
	 */
	protected int reqFlag;
	protected Context context;

	public Service() {
		context = MyApplication.getInstance();
	}

	public void setReqFlag(int reqFlag) {
		this.reqFlag = reqFlag;
	}

	/**
	 * 获取网络数据
	 * 
	 * @param callBack
	 * @param args
	 * @return 成功失败标识
	 * @throws AppException
	 */
	public abstract Map<String, Object> getDataFromNet(
			Task.DataCallBack callBack, Object... args)
			throws AppException;

	/**
	 * 解析数据
	 * 
	 * @param data
	 * @return 成功失败标识
	 * @throws AppException
	 */
	protected abstract Map<String, Object> parser(String data)
			throws AppException;
}
