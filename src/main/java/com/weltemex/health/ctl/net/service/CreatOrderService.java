/*
 * Creates an order on the server and returns the created order's id and fees. getDataFromNet reads
 * a fixed positional layout from params: flag, type, payMethod, addressId and favourableCode, then
 * productId and quantity for the single item. It posts these as JSON and passes the reply to
 * parser. parser always sets reqFlag, status and msg, and adds orderInfoList only when the reply
 * carries an order object.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.OrderBean;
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
 * 订单创建
 * 
 */
public class CreatOrderService extends Service {

    @Override
    public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
            throws AppException {
        JSONObject obj = new JSONObject();
        setReqFlag((Integer) params[0]);
        try {
            obj.put("type", params[1]);
            obj.put("payMethod", params[2]);
            obj.put("addressId", params[3]);
            // A null favourableCode is dropped from the body by JSONObject.put instead of being
            // sent as null.
            obj.put("favourableCode", params[4]);
            JSONArray objArray = new JSONArray();
            JSONObject objItem = new JSONObject();
            objItem.put("productId", params[5]);
            objItem.put("quantity", params[6]);
            objArray.put(objItem);
            obj.put("item", objArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication
                .getInstance(), "http://" + URLs.HOST + "/api/order/create", obj.toString());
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
            map.put("msg", jsonObj.optString("msg"));
            if (!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
                // has alone is not enough. optJSONObject returns null when order is present but is
                // not an object, for example a JSON null, and then nothing is added.
                if (jsonObj.has("order")) {// 仅当返回结果中包含订单时解析
                    JSONObject orderObject = jsonObj.optJSONObject("order");
                    if (orderObject != null) {
                        // The list always holds a single OrderBean, wrapping the one order the
                        // reply describes.
                        List<OrderBean> orderInfoList = new ArrayList<OrderBean>();
                        OrderBean orderBean = new OrderBean();
                        // Each field is set only when its key exists. A missing key leaves that
                        // setter uncalled rather than storing an empty string.
                        if (orderObject.has("id")) {
                            orderBean.setId(orderObject.optString("id"));
                        }
                        if (orderObject.has("totalFee")) {
                            orderBean.setTotalFee(orderObject.optString("totalFee"));
                        }
                        if (orderObject.has("shippingFee")) {
                            orderBean.setShippingFee(orderObject.optString("shippingFee"));
                        }
                        orderInfoList.add(orderBean);
                        map.put("orderInfoList", orderInfoList);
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
