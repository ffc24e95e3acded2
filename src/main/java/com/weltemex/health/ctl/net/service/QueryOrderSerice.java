/*
 * Lists the user's mall orders with a parameterless GET and maps them into OrderBean objects with
 * their items. getDataFromNet stores the request flag and raw body, then parser adds "reqFlag",
 * "status" and "msg". It adds "orderInfoList" only when status is "ok" and an "order" array is
 * present. Every order and item field is read with getString, so one missing field turns the whole
 * reply into AppException.json.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.bean.OrderItem;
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
 * 商城订单列表
 *
 */
public class QueryOrderSerice extends Service{

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		// params[0] must be an Integer request flag.
		setReqFlag(((Integer) params[0]).intValue());
		this.response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(), "http://" + URLs.HOST + "/api/order/list");
		return parser(this.response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			
			JSONArray ja=null;
			// Any status other than "ok" leaves out "orderInfoList" even if the body carries
			// orders.
			if(jsonObj.optString("status").equals("ok")&&jsonObj.has("order")){
				ja = jsonObj.optJSONArray("order");
				if (ja !=null) {
						List<OrderBean> orderInfoList = new ArrayList<OrderBean>();
						int leng = ja.length();
						JSONObject orderBeanJO;
						// An empty array still writes an empty "orderInfoList", unlike a missing
						// array, which writes no key.
						if (leng > 0) {

							for (int i = 0; i < leng; i++) {
								orderBeanJO = ja.getJSONObject(i);
								OrderBean orderBean = new OrderBean();
								orderBean.setId(orderBeanJO.getString("id"));
								orderBean.setTotalFee(orderBeanJO.getString("totalFee"));
								orderBean.setShippingFee(orderBeanJO.getString("shippingFee"));
								orderBean.setStatus(orderBeanJO.getString("status"));
								orderBean.setUserId(orderBeanJO.getString("userId"));
								orderBean.setOrderType(orderBeanJO.getString("orderType"));
								orderBean.setPayMethod(orderBeanJO.getString("payMethod"));
								orderBean.setShippingAddress(orderBeanJO.getString("shippingAddress"));
								orderBean.setCreateTime(orderBeanJO.getString("createTime"));
								orderBean.setModifiedTime(orderBeanJO.getString("modifiedTime"));
								// The address is read as a plain string here, not as a nested
								// address object.
								orderBean.setAddress(orderBeanJO.getString("address"));
								if(orderBeanJO.has("orderItems")){
									// getJSONArray throws on a null or non-array value, so an
									// order with "orderItems": null fails the parse.
									JSONArray itemJa = orderBeanJO.getJSONArray("orderItems");
									if(itemJa != null){
										JSONObject orderItemObj;
										List<OrderItem> orderItemList=new ArrayList<OrderItem>();
										for (int j = 0; j < itemJa.length(); j++) {
											OrderItem orderItem=new OrderItem();
											orderItemObj = itemJa.getJSONObject(j);
											orderItem.setId(orderItemObj.getString("id"));
											orderItem.setOrderId(orderItemObj.getString("orderId"));
											orderItem.setProductId(orderItemObj.getString("productId"));
											orderItem.setImageL(orderItemObj.getString("imageL"));
											orderItem.setMobile(orderItemObj.getString("mobile"));
											orderItem.setProductTitle(orderItemObj.getString("productTitle"));
											orderItem.setProductStatus(orderItemObj.getString("productStatus"));
											// Overwritten on each item, so the order's goods name
											// is the last item's title.
											orderBean.setGoodsName(orderItemObj.getString("productTitle"));
											orderItem.setQuantity(orderItemObj.getString("quantity"));
											orderItemList.add(orderItem);
										}
										orderBean.setOrderItems(orderItemList);
									}
								}
								orderInfoList.add(orderBean);
							}
						}
						
						map.put("orderInfoList", orderInfoList);
						}
				}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}

}
