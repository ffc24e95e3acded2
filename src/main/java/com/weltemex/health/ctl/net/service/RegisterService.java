/*
 * Sends either a registration or a password reset, chosen by the request flag in args[0]. Flag 0
 * posts userName, password and verifyCode to the register endpoint with a URL-encoded nickname in
 * the query; any other value posts account, newPassword and verifyCode to the reset endpoint. The
 * JSON body is encrypted with SecurityUtils using args[5], and args[4] goes out in a KeyId header
 * set on ApiClient just before the post. parser returns status, msg and uid, and adds the reply's
 * key as publicKey only when the flag is 1.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.common.SecurityUtils;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService extends Service {

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			map.put("reqFlag", this.reqFlag);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			map.put("uid", jsonObj.optString("uid"));
			// Only flag 1 reads key; for flag 0 or any other value publicKey is absent from the
			// map.
			if(1 == this.reqFlag){
				map.put("publicKey", jsonObj.optString("key"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}

		return map;
	}

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {
		List<String> headerName = new ArrayList<String>();
		List<String> headerValue = new ArrayList<String>();

		setReqFlag((Integer)args[0]);

		JSONObject obj = new JSONObject();
		try {
			// Both branches read the verification code from args[3], so callers keep the same
			// argument order for either flow.
			if(this.reqFlag == 0){
				obj.put("userName", args[1]);
				obj.put("password", args[2]);
				obj.put("verifyCode", args[3]);
			}else{
				obj.put("account", args[1]);
				obj.put("newPassword", args[2]);
				obj.put("verifyCode", args[3]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {

			headerName.add("KeyId");
			headerValue.add((String)args[4]);
			// The header is set before httpPost so the KeyId goes with this request.
			ApiClient.setCustomHeader(headerName, headerValue);
			if((Integer)args[0] == 0){
				// args[6] is read only for registration; String.valueOf turns null into the text
				// null before encoding, and encode can throw UnsupportedEncodingException, which
				// the catch below handles.
				String url = "http://" + URLs.HOST + "/api/account/register"+"?nickname="+URLEncoder.encode(String.valueOf(args[6]), "UTF-8");
				response = ApiClient.httpPost(dataCallBack, this.reqFlag,
						MyApplication.getInstance(),url,
						new SecurityUtils().encrypt(obj.toString(), (String)args[5]));				
			}else{
				response = ApiClient.httpPost(dataCallBack, this.reqFlag,
						MyApplication.getInstance(),"http://" + URLs.HOST + "/api/account/reset",
						new SecurityUtils().encrypt(obj.toString(), (String)args[5]));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// An AppException from the post is rethrown unchanged; any other exception, for
			// example from encryption or encoding, is wrapped by AppException.json.
			throw e1 instanceof AppException ? (AppException) e1 : AppException.json(e1);
		}
		return parser(response);
	}

}
