/*
 * Changes the account password. getDataFromNet encrypts a JSON of the old and new password with
 * the key in params[4] and POSTs it to the change endpoint. parser returns reqFlag, status and
 * msg, and no token is put in the body.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.common.SecurityUtils;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		setReqFlag((Integer) params[0]);

		try {
			// params[1] is not read here; [2] is the old password, [3] the new one and [4] the
			// encryption key.
			obj.put("oldPassword", (String) params[2]);
			obj.put("newPassword", (String) params[3]);
			SecurityUtils securityUtils = new SecurityUtils();
			response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/account/change", securityUtils.encrypt(obj.toString(), (String) params[4]));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// An AppException from the POST passes through unchanged, while other failures, such
			// as encryption errors, are wrapped as JSON errors.
			throw e instanceof AppException ? (AppException) e : AppException.json(e);
		}
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
