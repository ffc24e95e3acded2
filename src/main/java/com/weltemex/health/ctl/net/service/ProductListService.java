/*
 * Loads the product list with a GET that takes no query parameters and maps each entry of the
 * products array to a RecommendProduct. Only id, title, imageL and price are read from each entry.
 * getDataFromNet sets reqFlag before calling parser, because parser copies it into the returned
 * map alongside status, msg and productsList.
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

public class ProductListService extends Service {
	/**
	 * 商品列表从后台获取数据
	 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		// Only params[0] is read and it must be an Integer; any further arguments are ignored.
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(dataCallBack, reqFlag,MyApplication.getInstance(),
				"http://" + URLs.HOST + "/api/order/productlist");
		return parser(response);
	}

	// 商品列表接口返回的 products 数组中每项读取：id, title, imageL, price
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// 账号已在其他地方登录时不解析数据
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				// This early return leaves productsList out of the map, the same as when the reply
				// has no products array.
				return map;
			}
			JSONArray productsJsonArray = jsonObj
					.optJSONArray("products");
			// An empty products array still produces an empty productsList entry.
			if (productsJsonArray != null) {
				int length = productsJsonArray.length();
				List<RecommendProduct> recommendList = new ArrayList<RecommendProduct>();
				RecommendProduct recommendProduct = null;
				JSONObject productsObject = null;
				for (int i = 0; i < length; i++) {
					recommendProduct = new RecommendProduct();
					// A non-object element throws JSONException, which becomes AppException.http
					// below and discards every item already read.
					productsObject = productsJsonArray.getJSONObject(i);
					recommendProduct.setId(productsObject.optString("id"));
					recommendProduct.setTitle(productsObject.optString("title"));
					recommendProduct.setImageL(productsObject
							.optString("imageL"));
					// Any other fields in an entry are not copied.
					recommendProduct.setPrice(productsObject.optString("price"));
					recommendList.add(recommendProduct);
				}
				map.put("productsList", recommendList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.http(e);
		}
		return map;
	}

}
