/*
 * Lists the user's rebate records with a parameterless GET and maps them into RebateInfo beans.
 * getDataFromNet stores the request flag and raw body, then parser returns "reqFlag", "status" and
 * "msg". It adds "rebateList" only when the reply carries a "rebate" array. All record fields are
 * read leniently, so missing ones become "".
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.RebateInfo;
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

/**
 * 查询商城订单审核record列表
 *
 */
public class QueryRebateRecordService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		// params[0] must be an Integer; it is echoed back as "reqFlag".
		setReqFlag(((Integer) params[0]).intValue());
		this.response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/rebate/list");
		return parser(this.response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			
			JSONArray rebateJsonArray=jsonObj.optJSONArray("rebate");
			// A missing or non-array "rebate" leaves out the list key entirely, while an empty
			// array yields an empty list.
			if (rebateJsonArray !=null) {
				int length = rebateJsonArray.length();
				List<RebateInfo> rebateList=new ArrayList<RebateInfo>();
				for (int i = 0; i < length; i++){
					RebateInfo rebateInfo=new RebateInfo();
					// An element that is not a JSON object aborts the parse as AppException.json.
					JSONObject rebateObject=rebateJsonArray.getJSONObject(i);
					rebateInfo.setId(rebateObject.optString("id"));
					rebateInfo.setStatus(rebateObject.optString("status"));
					rebateInfo.setPhone(rebateObject.optString("phone"));
					// The server key here is lowercase "photouid"; it is still stored through
					// setPhotoUid.
					rebateInfo.setPhotoUid(rebateObject.optString("photouid"));
					rebateInfo.setRefuseReason(rebateObject.optString("refuseReason"));
					rebateInfo.setConsultPhone(rebateObject.optString("consultPhone"));
					rebateInfo.setCreateTime(rebateObject.optString("createTime"));
					rebateList.add(rebateInfo);
				}
				map.put("rebateList", rebateList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
