/*
 * Fetches the cities of one province and turns them into CityInfo beans. getDataFromNet sends
 * params[1] as the provinceCode query parameter with a GET. parser then builds a map with reqFlag,
 * status and msg, and adds a cityInfoList when a cities array is present.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.CityInfo;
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
 * 城市列表服务
 * 
 */
public class CityListService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
            throws AppException {
    	Map<String, Object> param = new HashMap<String, Object>();
    	// The flag is set only when params[0] is neither null nor an empty string; otherwise
    	// reqFlag keeps the value the instance already held. Any other non-Integer value fails the
    	// cast.
    	if(null != params[0] && !params[0].equals("")){
    		setReqFlag((Integer) params[0]);
    	}
        param.put("provinceCode", params[1]);

        response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication
                .getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/baseinfo/cities", param));
        return parser(response);
    }

    @Override
    protected Map<String, Object> parser(String object)
            throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
        	map.put("reqFlag", reqFlag);
            JSONObject jsonObj = new JSONObject(object);
            map.put("status", jsonObj.optString("status"));
            // Unlike the order services, msg is stored before the logged-in-elsewhere check, so it
            // is in the map in both cases.
            map.put("msg", jsonObj.optString("msg"));
            if (!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
            	JSONArray citiesJsonArray = jsonObj.optJSONArray("cities");
            	// Without a cities array, cityInfoList is left out of the map entirely rather than
            	// set to an empty list.
            	if(citiesJsonArray != null){
            		int length = citiesJsonArray.length();
            		List<CityInfo> cityInfoList = new ArrayList<CityInfo>();
            		
            		for (int i = 0; i < length; i++) {
            			CityInfo cityInfo = new CityInfo();
            			// getJSONObject throws if any element is not an object, which aborts the
            			// whole list and surfaces as AppException.json.
            			JSONObject cityObject = citiesJsonArray.getJSONObject(i);
            			cityInfo.setId(cityObject.optString("id"));//城市ID
            			cityInfo.setName(cityObject.optString("name")); //城市名
            			cityInfo.setPinyin(cityObject.optString("pinyin"));//城市名拼音
                        cityInfo.setLongitude(cityObject.optString("longitude")); //坐标经
                        cityInfo.setLatitude(cityObject.optString("latitude")); //坐标纬
                        cityInfo.setProvinceCode(cityObject.optString("provinceCode")); //所属省
                        cityInfo.setCityCode(cityObject.optString("cityCode")); //所属市
            			cityInfoList.add(cityInfo);
                    }
					map.put("cityInfoList", cityInfoList);
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }

        return map;
    }

}
