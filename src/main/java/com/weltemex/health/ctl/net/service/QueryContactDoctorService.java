/*
 * Loads one page of the user's contacted doctors together with the list of manager categories.
 * getDataFromNet reads the flag, type, pageNo and pageSize from arguments in that order and sends
 * a GET. parser fills status, and unless msg is the logged-in-elsewhere text it also fills msg,
 * pages, doctorsInfos and doctorTypeInfo.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.DoctorsInfo;
import com.weltemex.health.bean.ManagerDoctorInfo;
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

/***
 *　查询联系的医生
 */
public class QueryContactDoctorService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
                                              Object... arguments) throws AppException {

        Map<String, Object> param = new HashMap<String, Object>();
        // Arguments are positional: [0] flag, [1] type, [2] pageNo and [3] pageSize. Fewer than
        // four throws ArrayIndexOutOfBoundsException.
        setReqFlag((Integer) arguments[0]);
        param.put("type", arguments[1]);
        param.put("pageNo", arguments[2]);
        param.put("pageSize", arguments[3]);
        response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/doctor/account/getContactDoctors", param));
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
                    map.put("msg", jsonObj.optString("msg"));
                    // pages is stored as a string, so a value of 3 becomes "3".
                    map.put("pages", jsonObj.optString("pages"));
                    // getJSONArray is strict, so a reply without chartContactDoctor fails the
                    // whole parse with an AppException and returns no partial data.
                    JSONArray doctorInfoJsonArray = jsonObj.getJSONArray("chartContactDoctor");
                    int doctorInfoLength = doctorInfoJsonArray.length();
                    List<DoctorsInfo> infoList = new ArrayList<>();
                    // The counter i is shared by both loops and is reset to 0 by the second loop
                    // header.
                    int i;
                    for(i=0;i<doctorInfoLength;i++){
                        DoctorsInfo doctorsInfo = new DoctorsInfo();
                        doctorsInfo.setId(doctorInfoJsonArray.getJSONObject(i).optString("id"));
                        doctorsInfo.setBindId(doctorInfoJsonArray.getJSONObject(i).optString("bindId"));
                        doctorsInfo.setName(doctorInfoJsonArray.getJSONObject(i).optString("name"));
                        doctorsInfo.setImageUrl(doctorInfoJsonArray.getJSONObject(i).optString("image"));
                        doctorsInfo.setTag(doctorInfoJsonArray.getJSONObject(i).optString("tag"));
                        doctorsInfo.setIntroduction(doctorInfoJsonArray.getJSONObject(i).optString("introduction"));
                        doctorsInfo.setNum(doctorInfoJsonArray.getJSONObject(i).optString("num"));
                        doctorsInfo.setWoid(doctorInfoJsonArray.getJSONObject(i).optString("woid"));
                        infoList.add(doctorsInfo);
                    }
                    map.put("doctorsInfos",infoList);

                    // This array is also required, so a reply that has doctors but no
                    // peopleClassificationManager still throws.
                    JSONArray managerDoctorJsonArray = jsonObj.getJSONArray("peopleClassificationManager");
                    int length =managerDoctorJsonArray.length();
                    List<ManagerDoctorInfo> doctorTypeInfos = new ArrayList<>();
                    for(i=0;i<length;i++){
                        ManagerDoctorInfo managerDoctorInfo = new ManagerDoctorInfo();
                        // Each category keeps only id and typeName.
                        managerDoctorInfo.setId(managerDoctorJsonArray.getJSONObject(i).optString("id"));
                        managerDoctorInfo.setTypeName(managerDoctorJsonArray.getJSONObject(i).optString("typeName"));
                        doctorTypeInfos.add(managerDoctorInfo);
                    }
                    map.put("doctorTypeInfo",doctorTypeInfos);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }
}
