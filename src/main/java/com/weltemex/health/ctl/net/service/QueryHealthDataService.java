/*
 * Loads the user's basic health profile by posting the stored token and copying the userHealth
 * fields into a map. getDataFromNet builds a JSON body, sends a POST and passes the reply to
 * parser. parser fills the map only for an "ok" status that comes with userHealth, and then hands
 * the filled map to AnalysisUtil.setHealthMessage.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取基础信息
 */
public class QueryHealthDataService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
                                              Object... arguments) throws AppException {
        setReqFlag((Integer) arguments[0]);
        JSONObject obj = new JSONObject();
        try {
            // The token is read from preferences under "token" and sent in the body as TOKEN. This
            // is the only service here that uses POST with a JSON body instead of query
            // parameters.
            obj.put("TOKEN", PreferenceUtils.getString(context, "token"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/health/queryHealth", obj.toString());
        return parser(response);
    }
    @Override
    protected Map<String, Object> parser(String object) throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reqFlag",reqFlag);
        try {
            JSONObject jsonObj = new JSONObject(object);
            // Any other status, or an "ok" reply without userHealth, returns a map with only
            // reqFlag and no status key, so callers must handle a missing status.
            if (jsonObj.has("status") && jsonObj.getString("status") != null
                    && jsonObj.getString("status").equals("ok") && jsonObj.has("userHealth")) {

                // status is written as the literal "ok" only on this path.
                map.put("status", "ok");
                JSONObject tempOb = jsonObj.getJSONObject("userHealth");
                map.put("userId", tempOb.optString("userId"));
                map.put("gender", tempOb.optString("gender"));
                map.put("birthday", tempOb.optString("birthday"));
                map.put("weight", tempOb.optString("weight"));
                map.put("height", tempOb.optString("height"));
                map.put("scale", tempOb.optString("scale"));
                map.put("target", tempOb.optString("target"));
                map.put("constitution", tempOb.optString("constitution"));
                map.put("constitution2", tempOb.optString("constitution2"));
                map.put("testMethod", tempOb.optString("testMethod"));
                map.put("healthAge", tempOb.optString("healthAge"));
                // The map is passed on only after every userHealth field has been put into it.
                AnalysisUtil.setHealthMessage( map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }
}
