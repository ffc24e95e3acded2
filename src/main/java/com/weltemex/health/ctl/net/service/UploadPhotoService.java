/*
 * Uploads a file together with a token as a form post, picking the endpoint from a kind string.
 * params hold request flag, token, kind, the File and, for reports, an optional id. parser maps
 * status and msg and accepts an empty reply.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		HashMap<String, String> map = new HashMap<String, String>();
		setReqFlag((Integer) params[0]);
		map.put("token", (String)params[1]);
		String  url ="";
		// pic and pos use fixed endpoints and never read params[4], so those callers may pass four
		// params. Any other kind goes to the report endpoint.
		if(((String)params[2]).equals("pic")){
			url = "http://" + URLs.HOST + "/api/upload/add/pic";
		}else if(((String)params[2]).equals("pos")){
			url = "http://" + URLs.HOST + "/api/upload/add/pos";
		}else{
			url = "http://" + URLs.HOST + "/api/upload/add/report";
			// A report id is sent twice, as a query value on the URL and as a form field.
			if(params[4]!=null) {
				url = "http://" + URLs.HOST + "/api/upload/add/report?id="+(String)params[4];
				map.put("id",(String)params[4]);
			}
		}
		response = ApiClient.httpPostFile(dataCallBack, reqFlag, MyApplication.getInstance(), url, map,(File)params[3]);
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		// A null or empty body returns a map holding only reqFlag, so callers must not assume
		// status exists. Malformed JSON is rethrown as AppException.http, not json.
		if(object!=null&&!object.equals("")){
			try {
				JSONObject jsonObj = new JSONObject(object);
				map.put("status", jsonObj.optString("status"));
				map.put("msg", jsonObj.optString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
				throw AppException.http(e);
			}
		}
		return map;
	}

}
