/*
 * Submits health self-test answers and returns the result type. params[1] is posted as the answers
 * field and params[0] becomes the request flag. parser returns reqFlag and status, plus msg and
 * type unless the reply is the logged-in-elsewhere message.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康自测
 * 
 */
public class FreeTestService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
            throws AppException {
        JSONObject obj = new JSONObject();
        setReqFlag((Integer) params[0]);
        try {
            // answers is stored as the given object. A JSONArray is embedded as an array, while a
            // String holding JSON text is sent as a plain string.
            obj.put("answers", params[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication
                .getInstance(), "http://" + URLs.HOST + "/api/health/freeTest", obj.toString());
        return parser(response);
    }

    @Override
    protected Map<String, Object> parser(String object)
            throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reqFlag", reqFlag);
        try {
            JSONObject jsonObj = new JSONObject(object);
            map.put("status", jsonObj.optString("status"));
            if (!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
                map.put("msg", jsonObj.optString("msg"));
                // type is read with optString, so an absent result shows as an empty string.
                map.put("type", jsonObj.optString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }

}
