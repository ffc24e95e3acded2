/*
 * Handles password login and logout. getDataFromNet sets the flag from params[0]; for flags 0 and
 * 3 it POSTs an encrypted account JSON with a KeyId or Uid header, and for flag 1 it GETs the
 * logout endpoint. parser reads the reply according to the same flag and returns status and msg
 * for each known flag, plus session and profile fields after a successful login. As a side effect
 * it saves pushDistance to preferences. parser depends on the reqFlag field, so it must run after
 * getDataFromNet.
 */
package com.weltemex.health.ctl.net.service;

import android.text.TextUtils;

import com.weltemex.health.MyApplication;
import com.weltemex.health.common.SecurityUtils;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.UserInfoDao;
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

public class LoginService extends Service {

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObj = new JSONObject(object);
			// Flags 0 and 3 are login replies and flag 1 is logout; any other flag returns an
			// empty map.
			switch (reqFlag) {
				case 0:
				case 3: {
					map.put("reqFlag", reqFlag);
					map.put("status", jsonObj.optString("status"));
					map.put("msg", jsonObj.optString("msg"));
					if (map.get("status").toString().equals("ok")) {
						map.put("publicKey", jsonObj.optString("key"));
						map.put("token", jsonObj.optString("token"));
						map.put("uid", jsonObj.optString("uid"));
						map.put("userId", jsonObj.optString("userId"));
						map.put("nickname", jsonObj.optString("name"));
						// pushDistance is written to the preference key range only when present,
						// so an earlier stored value survives a reply without it.
						if (jsonObj.has("pushDistance")) {
							map.put("pushDistance", jsonObj.optString("pushDistance"));
							PreferenceUtils.setString(MyApplication.getInstance(), "range", map.get("pushDistance").toString());
						}
						// The text contact is searched across the whole serialized reply, not only
						// among its keys.
						if (jsonObj.toString().contains("contact")) {
							map.put("contact", jsonObj.optString("contact"));
						}

						// Each binding overwrites type, name and avatar, so after the loop the map
						// holds only the last binding's values.
						JSONArray bindingsArray = jsonObj.optJSONArray("bindings");
						map.put("bindings", bindingsArray.toString());
						int length = bindingsArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject bindsObject = bindingsArray.getJSONObject(i);
							map.put("type", bindsObject.optString("type"));
							map.put("name", bindsObject.optString("name"));
							map.put("avatar", bindsObject.optString("avatar"));
						}
					}
					break;
				}
				case 1: {
					map.put("reqFlag", reqFlag);
					map.put("status", jsonObj.optString("status"));
					map.put("msg", jsonObj.optString("msg"));
					break;
				}
				default:
					break;
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.http(e);
		}
	}

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		// params layout: [0] Integer flag, [1] account, [2] password, [3] verification code, [4]
		// encryption key, [5] KeyId or an empty string; flag 1 reads only [0].
		setReqFlag((Integer) params[0]);
		List<String> headerName = new ArrayList<String>();
		List<String> headerValue = new ArrayList<String>();
		try {
			// There is no default case, so any other flag makes no request and parser receives the
			// response field unchanged.
			switch (reqFlag) {
				case 0:
				case 3: {
					String uri = "http://" + URLs.HOST + "/api/account/login";
					obj.put("account", params[1]);
					obj.put("password", params[2]);
					obj.put("verifyCode", params[3]);

					// Without a KeyId, the Uid stored locally for this account under the mobile
					// type is sent as Uid instead.
					if (!TextUtils.isEmpty((String) params[5])) {
						headerName.add("KeyId");
						headerValue.add((String) params[5]);
					} else {
						String uid = UserInfoDao.getInstance().queryUid((String) params[1], "mobile");
						headerName.add("Uid");
						headerValue.add(uid);
					}

					obj.put("type", "android");// 固定值

					ApiClient.setCustomHeader(headerName, headerValue);

					SecurityUtils securityUtils = new SecurityUtils();

					// The JSON body is encrypted with the key in params[4] before it is posted.
					response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), uri, securityUtils.encrypt(obj.toString(), (String) params[4]));

					break;
				}
				case 1: {
					response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/account/logout");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return parser(response);
	}
}
