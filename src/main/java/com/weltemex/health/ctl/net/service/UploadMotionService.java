/*
 * Uploads a list of pedometer records as a JSON array built by hand. setUploadSportList must be
 * called before getDataFromNet, because the loop reads the list size without a null check. Each
 * record is wrapped with the app id as deviceId and a fixed pedometer type, and parser reduces the
 * reply to an ok flag.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMotionService extends Service {
	private List<UploadSportBean> uploadSportList;

	public void setUploadSportList(List<UploadSportBean> uploadSportList) {
		this.uploadSportList = uploadSportList;
	}

	
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		setReqFlag((Integer) params[0]);
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int size=uploadSportList.size();
		for(int i=0;i<size;i++){
			StringBuffer subSb = new StringBuffer();
			UploadSportBean t=uploadSportList.get(i);
			// Each bean's toString text goes right after the opening brace with no separator
			// added, so it must end in a comma for the object to be valid JSON.
			subSb.append("{").append(t.toString()).append("\"deviceId\":").append("\""+MyApplication.getInstance().getAppId()+"\"").append(",")
			.append("\"type\":\"pedometer\"").append("}");
			// A comma follows every element but the last. With three records, commas go after
			// indexes 0 and 1. One record gets none, and an empty list posts [].
			if(size>1&&i!=(size-1))subSb.append(",");
			sb.append(subSb.toString());
		}
		sb.append("]");
		String body=sb.toString();
		response = ApiClient.httpPost(dataCallBack, reqFlag ,MyApplication.getInstance(),"http://" + URLs.HOST + "/api/health/uploadMotion",body);
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			// status is put only when it equals ok, so any other reply leaves just reqFlag in the
			// map.
			if(jsonObj.has("status")&&jsonObj.getString("status").equals("ok")){
				 map.put("status", "ok");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
