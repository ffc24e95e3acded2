/*
 * Fetches the profile of one doctor by id. getDataFromNet sends a GET with the flag and id and
 * passes the body to parser. parser reads the profile fields from the top level of the reply. It
 * fills status whenever a status is present, and it adds the profile fields only when msg is not
 * the logged-in-elsewhere text.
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

public class QueryDoctorInfoService extends Service {
    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
                                              Object... arguments) throws AppException {
        Map<String, Object> param = new HashMap<String, Object>();
        setReqFlag((Integer) arguments[0]);
        // arguments[1] is sent as the id query parameter.
        param.put("id", arguments[1]);
        response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/doctor/account/dortorInfo", param));
        return parser(response);
    }

    @Override
    protected Map<String, Object> parser(String object) throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reqFlag", reqFlag);
        try {
            JSONObject jsonObj = new JSONObject(object);
            // A reply whose status is the literal text "null" yields a map holding only reqFlag.
            if (jsonObj.optString("status") != null && !jsonObj.optString("status").equals("null")) {
                map.put("status", jsonObj.optString("status"));
                if(!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")){
                    map.put("status", jsonObj.optString("status"));
                    map.put("msg", jsonObj.optString("msg"));
                    // The profile fields sit at the top level of the reply, not in a nested
                    // object. Any missing field becomes "".
                    map.put("name", jsonObj.optString("name"));
                    map.put("id", jsonObj.optString("id"));
                    map.put("image", jsonObj.optString("image"));
                    map.put("tag", jsonObj.optString("tag"));
                    map.put("introduction", jsonObj.optString("introduction"));
                    map.put("showStatus", jsonObj.optString("showStatus"));
                    // typeName and typeId come back beside the profile and are stored as strings.
                    map.put("typeName",jsonObj.optString("typeName"));
                    map.put("typeId",jsonObj.optString("typeId"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }
}
