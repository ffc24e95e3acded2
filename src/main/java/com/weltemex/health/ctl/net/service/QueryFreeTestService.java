/*
 * Queries the free test for an id through a GET, with the request flag in arguments[0] and the id
 * in arguments[1]. parser returns reqFlag, status, msg, answers and type as strings.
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

/***
 * 查询免费测试
 */
public class QueryFreeTestService extends Service {
    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
                                              Object... arguments) throws AppException {
        setReqFlag((Integer) arguments[0]);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", arguments[1]);
        // The raw body is kept in response before it is parsed, so it stays on the service even
        // when parser throws.
        response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/health/myhealth/freeTest", param));
        return parser(response);
    }

    @Override
    protected Map<String, Object> parser(String object) throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reqFlag",reqFlag);
        try {
            JSONObject jsonObj = new JSONObject(object);
            map.put("status", jsonObj.optString("status"));
            map.put("msg", jsonObj.optString("msg"));
            // answers is kept as its raw string and is not parsed further. A missing key yields
            // "".
            map.put("answers", jsonObj.optString("answers"));
            map.put("type", jsonObj.optString("type"));

        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }
}
