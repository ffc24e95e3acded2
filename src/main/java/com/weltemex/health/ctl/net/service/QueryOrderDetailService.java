/*
 * Fetches one order by id and builds an OrderBean with its items, shipping address and discount
 * codes. getDataFromNet puts params[1] into a query string via ApiClient.appendURL and issues a
 * blocking GET. parser then fills the map: "reqFlag", "status" and "msg" are always present, and
 * "orderBean" is present only when the reply has an "order" object. Top-level order and address
 * fields use lenient optString, while item and code fields use getString. A single missing item or
 * code field therefore fails the whole parse.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.bean.OrderItem;
import com.weltemex.health.bean.SaleCode;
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
 * 商品详细订单详细信息查询
 *
 */
public class QueryOrderDetailService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		// params[0] is the Integer request flag and params[1] the order id; fewer arguments throw
		// ArrayIndexOutOfBoundsException.
		setReqFlag(((Integer) params[0]).intValue());
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("orderId", params[1]);
		
		this.response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/order/queryOrderDetail",param));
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
			
			JSONObject orderObject;
			
			if(jsonObj.has("order")){
				// optJSONObject returns null when "order" is JSON null or not an object, so the
				// bean is skipped in that case.
				orderObject=jsonObj.optJSONObject("order");
			
				if (orderObject !=null) {
					OrderBean orderBean=new OrderBean();
					orderBean.setId(orderObject.optString("id"));
					orderBean.setTotalFee(orderObject.optString("totalFee"));
					orderBean.setShippingFee(orderObject.optString("shippingFee"));
					orderBean.setStatus(orderObject.optString("status"));
					orderBean.setUserId(orderObject.optString("userId"));
					orderBean.setOrderType(orderObject.optString("orderType"));
					orderBean.setPayMethod(orderObject.optString("payMethod"));
					orderBean.setShippingAddress(orderObject.optString("shippingAddress"));
					orderBean.setCreateTime(orderObject.optString("createTime"));
					orderBean.setModifiedTime(orderObject.optString("modifiedTime"));
					
					if(orderObject.has("orderItems")){
						// getJSONArray throws when "orderItems" is null or not an array, turning
						// the reply into AppException.json.
						JSONArray itemJa = orderObject.getJSONArray("orderItems");
						if(itemJa != null){
							JSONObject orderItemObj;
							List<OrderItem> orderItemList=new ArrayList<OrderItem>();
							for (int j = 0; j < itemJa.length(); j++) {
								OrderItem orderItem=new OrderItem();
								orderItemObj = itemJa.getJSONObject(j);
								orderItem.setId(orderItemObj.getString("id"));
								orderItem.setOrderId(orderItemObj.getString("orderId"));
								orderItem.setProductId(orderItemObj.getString("productId"));
								// The item's price is taken from its "totalFee" field.
								orderItem.setPrice(orderItemObj.getString("totalFee"));
								orderItem.setImageL(orderItemObj.getString("imageL"));
								orderItem.setMobile(orderItemObj.getString("mobile"));
								orderItem.setProductTitle(orderItemObj.getString("productTitle"));
								// Runs for every item, so the order's goods name ends up as the
								// last item's title; for items titled "A" then "B" it is "B".
								orderBean.setGoodsName(orderItemObj.getString("productTitle"));
								orderItem.setQuantity(orderItemObj.getString("quantity"));
								orderItem.setProductStatus(orderItemObj.getString("productStatus"));
								orderItemList.add(orderItem);
							}
							orderBean.setOrderItems(orderItemList);
						}
					}
					if(orderObject.has("address")){
						// A non-object address, including JSON null, yields null here and leaves
						// the bean's address unset.
						JSONObject addressObject=orderObject.optJSONObject("address");
						if (addressObject !=null&&!addressObject.equals("")&&!addressObject.equals("")) {
							GoodsAddress goodsAddress=new GoodsAddress();
							goodsAddress.setId(addressObject.optString("id"));
							goodsAddress.setName(addressObject.optString("name"));
							goodsAddress.setPhoneNumber(addressObject.optString("phoneNumber"));
							goodsAddress.setProvinceCode(addressObject.optString("provinceCode"));
							goodsAddress.setCityCode(addressObject.optString("cityCode"));
							goodsAddress.setDistrictCode(addressObject.optString("districtCode"));
							goodsAddress.setPreAddress(addressObject.optString("preAddress"));
							goodsAddress.setDetailAddress(addressObject.optString("detailAddress"));
							goodsAddress.setDefault(addressObject.optString("isDefault"));
							orderBean.setGoodsAddress(goodsAddress);
						}
					}
					
					// optString renders a JSON null as "null", so the last two checks keep a null
					// or empty "favourableCodes" from reaching getJSONArray, which would throw.
					if(orderObject.has("favourableCodes")&&!orderObject.optString("favourableCodes").equals("")&&!orderObject.optString("favourableCodes").equals("null")){
						JSONArray codeJa = orderObject.getJSONArray("favourableCodes");
						if(codeJa != null){
							JSONObject codeObj;
							List<SaleCode> codeList=new ArrayList<SaleCode>();
							for (int j = 0; j < codeJa.length(); j++) {
								SaleCode saleCode=new SaleCode();
								codeObj = codeJa.getJSONObject(j);
								saleCode.setCode(codeObj.getString("code"));
								// The code's own "status" field is stored as its code status,
								// separate from the order status.
								saleCode.setCodeStatus(codeObj.getString("status"));
								saleCode.setAmount(codeObj.getString("amount"));
								saleCode.setValidTime(codeObj.getString("validTime"));
								saleCode.setUseTime(codeObj.getString("useTime"));
								codeList.add(saleCode);
							}
							orderBean.setSaleCodes(codeList);
						}
					}
					
					// Written only after items, address and codes are attached, so callers never
					// see a half-filled bean under this key.
					map.put("orderBean", orderBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
