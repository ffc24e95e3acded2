/*
 * Loads the product list for one type with a GET whose query string is built by
 * ApiClient.appendURL. getDataFromNet stores the request flag and raw body, then parser fills the
 * map with "reqFlag", "status", "msg" and, when present, "productsList" of RecommendProduct beans
 * holding id, title, image and price.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.RecommendProduct;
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

public class QueryProductService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		Map<String, Object> param = new HashMap<String, Object>();
		// params[0] is the Integer request flag and params[1] the product type sent as the "type"
		// query parameter.
		setReqFlag(((Integer) params[0]).intValue());
		param.put("type", params[1]);
		response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/order/queryProductListByType" ,param));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// When "msg" is exactly the server text saying the account has logged in elsewhere,
			// the products are skipped and only status and message are returned.
			if(!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")){
			JSONArray productsJsonArray=jsonObj.optJSONArray("products");
				if(productsJsonArray !=null){
					int length=productsJsonArray.length();
					List<RecommendProduct> recommendList=new ArrayList<RecommendProduct>();
					for(int i=0;i<length;i++){
						RecommendProduct recommendProduct=new RecommendProduct();
						// A non-object element throws JSONException, which is rethrown through
						// AppException.http.
						JSONObject productsObject=productsJsonArray.getJSONObject(i);
						recommendProduct.setId(productsObject.optString("id"));
						recommendProduct.setTitle(productsObject.optString("title"));
						recommendProduct.setImageL(productsObject.optString("imageL"));
						// The price stays the server's string, or "" when missing.
						recommendProduct.setPrice(productsObject.optString("price"));
						recommendList.add(recommendProduct);
					}
					
					map.put("productsList", recommendList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.http(e);
		}
		return map;
	}

}
