/*
 * Logs in with a third-party account for request flags 3 and 5. getDataFromNet builds a JSON body
 * from params, adds either a KeyId or a Uid header, encrypts the body with params[4] and POSTs it;
 * parser then flattens the reply into a map. Any other flag sends nothing, so parser receives the
 * response field unchanged. Both methods read the reqFlag field set at the start of
 * getDataFromNet, so parser must run after it.
 */
package com.weltemex.health.ctl.net.service;

import android.text.TextUtils;

import com.weltemex.health.MyApplication;
import com.weltemex.health.common.SecurityUtils;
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

public class Login3rdService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		// params layout: [0] Integer flag, [1] openid, [2] access token, [3] account type, [4]
		// encryption key, [5] KeyId or an empty string.
		setReqFlag((Integer) params[0]);
		List<String> headerName = new ArrayList<String>();
		List<String> headerValue = new ArrayList<String>();

		try {

			switch (reqFlag) {
				case 3:
				case 5: {
					String uri = "http://" + URLs.HOST + "/api/account/login3rd";
					obj.put("openid", params[1]);
					obj.put("access_token", params[2]);
					obj.put("type", params[3]);// 第三方账号类型
					obj.put("deviceType", "android");// 固定值
					// A non-empty params[5] is sent as KeyId; otherwise the Uid stored locally for
					// this openid and account type string is sent as Uid.
					if (!TextUtils.isEmpty((String) params[5])) {
						headerName.add("KeyId");
						headerValue.add((String) params[5]);
					} else {
						String typeStr = "";
						// Flags 3 and 5 select different type strings for the local Uid lookup, so
						// the same openid can map to different stored Uids.
						if (3 == reqFlag) {
							typeStr = "qq";
						} else if (5 == reqFlag) {
							typeStr = "sina";
						}
						String uid = UserInfoDao.getInstance().queryUid((String) params[1], typeStr);
						headerName.add("Uid");
						headerValue.add(uid);
					}
					// Headers are handed to ApiClient before the POST so they go out with this
					// request.
					ApiClient.setCustomHeader(headerName, headerValue);
					SecurityUtils securityUtils = new SecurityUtils();
					response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), uri, securityUtils.encrypt(obj.toString(), (String) params[4]));
					break;
				}
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here, including a failed cast or encryption, is rethrown as a JSON
			// AppException.
			throw AppException.json(e);
		}
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObj = new JSONObject(object);
			switch (reqFlag) {
				case 3:
				case 5: {
					map.put("reqFlag", reqFlag);
					map.put("status", jsonObj.optString("status"));
					map.put("msg", jsonObj.optString("msg"));
					// Session and profile fields are copied only when status is exactly ok.
					if (map.get("status").toString().equals("ok")) {
						map.put("publicKey", jsonObj.optString("key"));
						map.put("token", jsonObj.optString("token"));
						map.put("uid", jsonObj.optString("uid"));
						map.put("nickname", jsonObj.optString("name"));
						map.put("avatar", jsonObj.optString("avatar"));
						// The whole serialized reply is searched for the text contact, so a match
						// inside any other value also adds the key.
						if (jsonObj.toString().contains("contact")) {
							map.put("contact", jsonObj.optString("contact"));
						}
						// bindings is kept as raw JSON text, and each element then overwrites
						// type, name and avatar; with two bindings only the second one's values
						// remain, and the top-level avatar is replaced whenever the array is
						// non-empty.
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
				default:
					break;
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.http(e);
		}
	}
}
