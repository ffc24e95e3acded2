/*
 * Fetches the child regions for a region code and converts each one into a BaseRegions bean.
 * getDataFromNet sends a GET with the flag and regionCode and passes the body to parser. parser
 * always records reqFlag, status and msg, and it adds baseRegionsInfoList only when the reply
 * contains a baseRegions array.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.BaseRegions;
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

public class QueryCityOrDistrictService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
                                              Object... arguments) throws AppException {

        setReqFlag((Integer) arguments[0]);
        Map<String, Object> param = new HashMap<String, Object>();
        // arguments[1] is sent as the regionCode query parameter.
        param.put("regionCode", arguments[1]);
        response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/baseRegion/cityOrDistrict", param));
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
            // optJSONArray returns null when the key is missing or is not an array, and in that
            // case baseRegionsInfoList is left out of the map.
            JSONArray baseRegionsJsonArray = jsonObj.optJSONArray("baseRegions");
            if(baseRegionsJsonArray!=null){
                int length = baseRegionsJsonArray.length();
                List<BaseRegions> baseRegionsInfoList = new ArrayList<>();
                for(int i=0;i<length;i++){
                    BaseRegions baseRegions = new BaseRegions();
                    // getJSONObject throws if an element is not an object, so one bad entry fails
                    // the whole parse with an AppException.
                    JSONObject baseRegionsObject = baseRegionsJsonArray.getJSONObject(i);
                    // Missing fields become empty strings through optString, so callers never see
                    // null here.
                    baseRegions.setRegionId(baseRegionsObject.optString("regionId"));
                    baseRegions.setParentId(baseRegionsObject.optString("parentId"));
                    baseRegions.setRegionName(baseRegionsObject.optString("regionName"));
                    baseRegions.setRegionCode(baseRegionsObject.optString("regionCode"));
                    baseRegions.setAbbr(baseRegionsObject.optString("abbr"));
                    baseRegions.setSpell(baseRegionsObject.optString("spell"));
                    baseRegionsInfoList.add(baseRegions);
                }
                map.put("baseRegionsInfoList",baseRegionsInfoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }
}
