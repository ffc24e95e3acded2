/*
 * Fetches the current health test with an empty JSON POST and flattens the reply into a map of
 * strings. getDataFromNet records the request flag, blocks on ApiClient.httpPost, keeps the raw
 * body in the inherited response field and passes it to parser. The flag therefore has to be set
 * before parser runs for the echoed "reqFlag" to match. Fields of the nested "test" object are
 * copied to top-level keys, and an "unqualified" list is added only for the report_unqualified
 * status.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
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
 * 查询体质检测service
 *
 */
public class QueryHealthTestService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		// params[0] must be an Integer request flag; any other type throws ClassCastException
		// before anything is sent.
		setReqFlag(((Integer) params[0]).intValue());
		// The body is obj.toString(), which for this empty object is "{}".
		this.response = ApiClient.httpPost(dataCallBack, reqFlag,
				MyApplication.getInstance(), "http://" + URLs.HOST + "/api/health/queryHealthTest",
				obj.toString());
		return parser(this.response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			// optString yields "" for a missing key, so "status" is always a non-null String and
			// the toString call further down cannot throw.
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			map.put("canTestAgain", jsonObj.optString("canTestAgain"));
			
			JSONObject testJsonObj=jsonObj.optJSONObject("test");
			if(testJsonObj!=null&&testJsonObj.toString()!="null"){
				   map.put("constitution", testJsonObj.optString("constitution"));
				// The substring search runs over the whole serialized test object; when it finds
				// nothing, the key gets "0" so readers always get a value.
				if(testJsonObj.toString().contains("constitution2")){
				   map.put("constitution2", testJsonObj.optString("constitution2"));}
				else{map.put("constitution2","0");}
				   map.put("notes", testJsonObj.optString("notes"));
				if(testJsonObj.optString("notes2")!=null){
			       String notes2=testJsonObj.optString("notes2");
				       map.put("notes2", notes2);
				}

				   map.put("id", testJsonObj.optString("id"));
				   map.put("userId",testJsonObj.optString("userId"));
				   map.put("orderId", testJsonObj.optString("orderId"));
				   map.put("answers", testJsonObj.optString("answers"));
				   map.put("testType", testJsonObj.optString("testType"));
				   map.put("photoUid", testJsonObj.optString("photoUid"));
				   map.put("createDate", testJsonObj.optString("createDate"));
				   map.put("finishedDate", testJsonObj.optString("finishedDate"));
				   // The test's own status is stored as "teststatus" so it does not overwrite the
				   // response-level "status" put above.
				   map.put("teststatus", testJsonObj.optString("status"));
			   }

			
			if(map.get("status").toString().equals("report_unqualified")){
				JSONArray unqualifiedJsonArray=jsonObj.optJSONArray("unqualified");
					if (unqualifiedJsonArray !=null) {
						int length = unqualifiedJsonArray.length();
						List<String> unqualifiedList=new ArrayList<String>();
						for (int i = 0; i < length; i++){
							// Each entry is turned into text, so ["a", 3] becomes ["a", "3"].
							String unqualified=unqualifiedJsonArray.get(i).toString();
							unqualifiedList.add(unqualified);
						}
						map.put("unqualifiedList", unqualifiedList);
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
