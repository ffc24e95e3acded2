/*
 * Asks the server to price a one-product order for a delivery address and returns the fee
 * breakdown as a map. getDataFromNet reads its positional params: the request flag, the address
 * id, the product id and the quantity. It posts them as a JSON body and passes the raw reply to
 * parser. parser copies the inherited reqFlag, status, msg and the three fee strings into a new
 * HashMap.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单费用计算
 * 
 */
public class CalculateOrderService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
            throws AppException {
        JSONObject obj = new JSONObject();
        setReqFlag((Integer) params[0]);
        try {
            obj.put("addressId", params[1]);
            // The item field is always an array with exactly one entry, so each call prices only
            // one product.
            JSONArray objArray = new JSONArray();
            JSONObject objItem = new JSONObject();
            objItem.put("productId", params[2]);
            objItem.put("quantity", params[3]);
            objArray.put(objItem);
            obj.put("item", objArray);

        } catch (JSONException e) {
            // A JSONException here is only printed, and the post still goes out with whatever
            // fields were added before it.
            e.printStackTrace();
        }

        response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication
                .getInstance(), "http://" + URLs.HOST + "/api/order/calculate", obj.toString());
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
            // When msg equals the fixed logged-in-elsewhere text, the map holds only reqFlag and
            // status, and the msg and fee keys are absent. optString gives "" for missing keys, so
            // this comparison never sees null.
            if (!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
                map.put("msg", jsonObj.optString("msg"));
                map.put("productFee", jsonObj.optString("productFee"));
                map.put("shippingFee", jsonObj.optString("shippingFee"));
                map.put("totalFee", jsonObj.optString("totalFee"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }

}
