/*
 * Fetches one page of system messages. getDataFromNet appends pageNo and pageSize to the query
 * string of a GET. parser turns the reply into a map of reqFlag, status, msg and pages, and on
 * success it adds a list of MessageBean.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.MessageBean;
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

public class MessageService extends Service {
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		Map<String, Object> param = new HashMap<String, Object>();
		// params: [0] Integer flag, [1] page number, [2] page size. For example, 2 and 10 become
		// pageNo=2 and pageSize=10 in the URL.
		setReqFlag((Integer) params[0]);
		param.put("pageNo", params[1]);
		param.put("pageSize", params[2]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/inner/msg/sysMSg", param));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);

			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// pages is kept as a string, and an absent key gives an empty string.
			map.put("pages", jsonObj.optString("pages"));
			if (jsonObj.optString("status").equals("ok")) {
				JSONArray messageJsonArray = jsonObj.optJSONArray("sysMessage");
				// A successful reply without a sysMessage array returns without messageList, so
				// callers must handle the missing key.
				if (messageJsonArray == null)
					return map;
				int length = messageJsonArray.length();
				List<MessageBean> messageList = new ArrayList<MessageBean>();
				for (int i = 0; i < length; i++) {
					MessageBean messageBean = new MessageBean();
					JSONObject messageObject = messageJsonArray.getJSONObject(i);
					messageBean.setTitle(messageObject.optString("title"));
					// The server's sendTime is stored as the bean's create time.
					messageBean.setCreateTime(messageObject.optString("sendTime"));
					messageBean.setContent(messageObject.optString("content"));
					messageList.add(messageBean);
				}
				map.put("messageList", messageList);
			}

			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.http(e);
		}
	}
}
