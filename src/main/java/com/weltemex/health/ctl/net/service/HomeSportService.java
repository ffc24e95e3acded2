/*
 * Posts the saved token and a unit to the range endpoint, then parses the motion data in one of
 * two ways chosen by the request flag from params[0]. Flag 1 rounds each data value to whole steps
 * and appends HistoryMessageBean records to the shared list held by MainLogicManager; it adds
 * nothing to the returned map. Flag 2 returns the raw time and data strings as MotionData in the
 * map. Any other flag yields only reqFlag and status.
 */
package com.weltemex.health.ctl.net.service;

import android.util.Log;

import com.weltemex.health.MyApplication;
import com.weltemex.health.adapter.MotionData;
import com.weltemex.health.bean.HistoryMessageBean;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;
import com.weltemex.health.lcl.MainLogicManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页c，数据操作类（步数）
 */
public class HomeSportService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
			throws AppException {
		setReqFlag((Integer) params[0]);
		JSONObject obj = new JSONObject();
		try {
			String uri = "http://" + URLs.HOST + "/api/health/queryRange";
			String token = PreferenceUtils.getString(context, "token");
			obj.put("TOKEN", token);
			obj.put("unit", params[1]);
			// The post sits inside the try, so any exception it raises, not only a JSON error, is
			// rethrown as AppException.json.
			response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), uri,obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return parser(response);
	}
	

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			// getString throws when status is missing, and that becomes AppException.json.
			map.put("status", jsonObj.getString("status")); 		//状态码：ok成功，error错误
			if (jsonObj.optString("msg").equals("\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				return map;
			}
			// Only an ok status leads to parsing. Any other status returns reqFlag and status
			// alone.
			if (jsonObj.has("status") && jsonObj.getString("status").equals("ok")) {
				switch (reqFlag) {
				case 1:
					//解析历史步数数据
					JSONArray ja = jsonObj.getJSONArray("motionData");
					if(ja!=null){
						int length = ja.length();
						if (length > 0) {
							long currentTime = System.currentTimeMillis();
							SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
							int date = Integer.parseInt(s.format(currentTime));
							for(int i=0;i<length;i++){
								JSONObject tempJo = ja.getJSONObject(i);
								
								// 取出数据的对应的步数
								int time =Integer.parseInt(tempJo.getString("time"));		//时间
								BigDecimal bd = new BigDecimal(tempJo.getString("data"));
								// data is rounded half up to an integer: "1234.5" gives 1235 and
								// "1234.4" gives 1234. time must be a plain integer string or
								// parseInt throws.
								int stepNum = Integer.parseInt(bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
								
								HistoryMessageBean h =new HistoryMessageBean(time, stepNum);
								// Records are only appended here, never cleared, so repeated
								// flag-1 calls add to whatever the shared list already holds.
								MainLogicManager.getInstance().getHistoryMessageList().add(h);

							}
						}
					}
					break;

				case 2:
					// Flag 2 uses optJSONArray, so a missing array simply leaves the motionData
					// key out of the map.
					JSONArray motionDataJsonArray = jsonObj.optJSONArray("motionData"); 
					if (motionDataJsonArray != null) {
						int length = motionDataJsonArray.length();
						List<MotionData> motionDataList = new ArrayList<MotionData>();
						for (int i = 0; i < length; i++) {
							MotionData motionData = new MotionData();
							JSONObject motionDataObject = motionDataJsonArray.getJSONObject(i);
							Log.e("hwp", "time-->"+motionDataObject.optString("time").toString());
							motionData.setTime(motionDataObject.optString("time")); // 时间
							Log.e("hwp", "data-->"+motionDataObject.optString("data").toString());
							motionData.setData(motionDataObject.optString("data")); 	// 卡路里步数
							motionDataList.add(motionData);
						}
						map.put("motionData", motionDataList);
					}
					break;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}

}
