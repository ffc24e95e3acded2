/*
 * Loads the chat history of one online consultation and turns each message into a ChatMessageInfo.
 * getDataFromNet sends a GET with the request flag and the woid argument and hands the raw body to
 * parser. parser fills the map only when a status is present, and it adds msg and the message list
 * only when msg is not the logged-in-elsewhere text.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.ChatMessageInfo;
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
 * 在线咨询查询聊天内容列表
 */
public class QueryChatListService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
                                              Object... arguments) throws AppException {
        Map<String, Object> param = new HashMap<String, Object>();
        // The flag must be set before parser runs, because parser copies reqFlag into the result
        // map.
        setReqFlag((Integer) arguments[0]);
        param.put("woid", arguments[1]);
        response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/doctor/account/userGoToChartPage", param));
        return parser(response);
    }

    @Override
    protected Map<String, Object> parser(String object) throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reqFlag", reqFlag);
        try {
            JSONObject jsonObj = new JSONObject(object);
            // A reply whose status is the literal text "null" produces a map that holds only
            // reqFlag.
            if (jsonObj.optString("status") != null && !jsonObj.optString("status").equals("null")) {
                map.put("status", jsonObj.optString("status"));
                if(!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")){
                    map.put("msg", jsonObj.optString("msg"));
                    // If chartMessage is absent, infoList is left out of the map. If it is present
                    // but not an array, getJSONArray throws, which ends as an AppException.
                    if(jsonObj.has("chartMessage")) {
                        JSONArray chatMessageJsonArray = jsonObj.getJSONArray("chartMessage");
                        int length = chatMessageJsonArray.length();
                        List<ChatMessageInfo> infoList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            ChatMessageInfo messageInfo = new ChatMessageInfo();
                            messageInfo.setName(chatMessageJsonArray.getJSONObject(i).optString("fromName"));
                            messageInfo.setImageIcon(chatMessageJsonArray.getJSONObject(i).optString("imageDoctor"));
                            messageInfo.setCreatTime(chatMessageJsonArray.getJSONObject(i).optString("createTime"));
                            messageInfo.setContent(chatMessageJsonArray.getJSONObject(i).optString("content"));
                            messageInfo.setDirection(chatMessageJsonArray.getJSONObject(i).optString("direction"));
                            messageInfo.setProductId(chatMessageJsonArray.getJSONObject(i).optString("productId"));
                            // The JSON key msgType maps to type, and fromName and imageDoctor map
                            // to name and image icon, so the JSON names and the bean fields
                            // differ.
                            messageInfo.setType(chatMessageJsonArray.getJSONObject(i).optString("msgType"));
                            // Every entry loaded from the server gets send set to false.
                            messageInfo.setSend(false);
                            infoList.add(messageInfo);
                        }
                        // Messages keep the order of the server array.
                        map.put("infoList", infoList);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }

}
