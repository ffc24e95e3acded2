/*
 * Sends a message with an attached file to a doctor through a file post and returns the woid from
 * the reply. All text fields travel in the query string: woid, content, doctorName, doctorImage,
 * doctorId and type from args[1] to args[6], with only content and doctorName URL-encoded, and
 * args[7] must be the File. parser echoes the flag, status and msg, and adds woid unless the reply
 * is the logged-elsewhere message.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {

		HashMap<String, String> map = new HashMap<String, String>();
		setReqFlag((Integer) args[0]);
		// args[1], args[4], args[5] and args[6] are joined as their plain text, while args[2] and
		// args[3] must be non-null because toString is called on them.
		String url = "http://" + URLs.HOST + "/api/doctor/account/sendToDoctor" + "?woid="+args[1]+"&content="+URLEncoder.encode(args[2].toString())+
				"&doctorName="+URLEncoder.encode(args[3].toString())+"&doctorImage="+args[4]+"&doctorId="+args[5]+"&type="+args[6];
		response = ApiClient.httpPostFile(dataCallBack, this.reqFlag, MyApplication.getInstance(), url, map, (File)args[7]);

		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", this.reqFlag);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// woid is left out only for that fixed message; otherwise it is copied even when
			// absent, as an empty string.
			if(!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")){
				map.put("woid", jsonObj.optString("woid"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}

		return map;
	}

}
