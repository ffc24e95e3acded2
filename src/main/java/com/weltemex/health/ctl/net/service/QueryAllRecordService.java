/*
 * Fetches every comment record of the health section with a GET that takes no parameters and turns
 * the myhealthCommons array into MyHealthCommons beans. getDataFromNet must set the flag before
 * parser runs, since parser puts it into the result. The map holds reqFlag, status and msg, plus
 * myhealthCommonsInfoList when the array is present.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.MyHealthCommons;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAllRecordService extends Service  {

	/**
	 * 查询我的健康所有的评论记录
	 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {

		// params[0] must be an Integer flag; nothing else is read.
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(),
				"http://" + URLs.HOST + "/api/health/myhealth/allRecord");
		return parser(response);
	}

	/**
	 * 查询我的健康所有的评论记录 ：<br />
	 *  {<br />
	 *  status, <br />
	 *  msg, <br />
	 *  myhealthCommons : [ { id, orderId, type, createTime } ]
	 *  }
	 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// 账号已在其他地方登录时不解析数据
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				// This return skips the list entirely, so myhealthCommonsInfoList is absent rather
				// than empty.
				return map;
			}
			JSONArray myhealthCommonsJsonArray = jsonObj
					.optJSONArray("myhealthCommons");
			// An empty array still yields an empty list under myhealthCommonsInfoList.
			if (myhealthCommonsJsonArray != null) {
				int length = myhealthCommonsJsonArray.length();
				List<MyHealthCommons> myhealthCommonsInfoList = new ArrayList<MyHealthCommons>();
				MyHealthCommons commons = null;
				JSONObject myhealthCommonsObject = null;
				for (int i = 0; i < length; i++) {
					commons = new MyHealthCommons();
					// An element that is not an object throws JSONException and ends the parse for
					// the whole reply.
					myhealthCommonsObject = myhealthCommonsJsonArray
							.getJSONObject(i);
					commons.setId(myhealthCommonsObject.optString("id"));
					commons.setOrderId(myhealthCommonsObject
							.optString("orderId"));
					commons.setType(myhealthCommonsObject.optString("type"));
					// createTime is stored as the text the server sent; no date parsing happens
					// here.
					commons.setCreateTime(myhealthCommonsObject
							.optString("createTime"));
					myhealthCommonsInfoList.add(commons);
				}
				map.put("myhealthCommonsInfoList", myhealthCommonsInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures are wrapped by AppException.json.
			throw AppException.json(e);
		}
		return map;
	}
}
