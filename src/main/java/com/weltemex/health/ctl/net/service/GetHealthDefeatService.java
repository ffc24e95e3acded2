/*
 * Issues a GET to the server's health defeat endpoint with no query parameters. It reduces the
 * reply to reqFlag, status and msg, and reads no other field.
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

public class GetHealthDefeatService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
            throws AppException {
    	// params[0] is applied only when it is neither null nor an empty string. Otherwise the
    	// instance keeps its previous reqFlag, which parser then reports.
    	if(null != params[0] && !params[0].equals("")){
    		setReqFlag((Integer) params[0]);
    	}

        response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication
                .getInstance(), "http://" + URLs.HOST + "/api/health/defeat");
        return parser(response);
    }

    @Override
    protected Map<String, Object> parser(String object)
            throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
        	map.put("reqFlag", reqFlag);
            JSONObject jsonObj = new JSONObject(object);
            // status and msg come through optString, so missing keys give empty strings. This
            // parser has no logged-in-elsewhere check.
            map.put("status", jsonObj.optString("status"));
            map.put("msg", jsonObj.optString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }

        return map;
    }

}
