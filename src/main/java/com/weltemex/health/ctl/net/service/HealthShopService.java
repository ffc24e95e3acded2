/*
 * Fetches one page of health-mall products with a GET and turns the reply into page metadata plus
 * a list of HealthShopBean. getDataFromNet stores the request flag from params[0], sends pageNo
 * and pageSize, and hands the stored body to parser, which reads that same flag.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.HealthShopBean;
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
 * 我的健康商城
 */
public class HealthShopService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		setReqFlag((Integer) params[0]);
		Map<String, Object> map = new HashMap<String, Object>();
		// params[1] and params[2] become pageNo and pageSize. For example (2, 1, 10) asks for page
		// 1 with ten items under request flag 2.
		map.put("pageNo", params[1]); 	   	// 每页显示页码 
		map.put("pageSize", params[2]);    	// 每页显示条数

		response = ApiClient.httpGet(
				dataCallBack,
				reqFlag,
				MyApplication.getInstance(),
				ApiClient.appendURL(
						"http://" + URLs.HOST + "/api/doctor/account/healthMAll", map));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status")); 	 // 状态码：ok成功，error错误
			map.put("msg", jsonObj.optString("msg"));			 // 错误提示
			// 账号在别的地方登录时不再解析
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				// Returning here leaves out pages, pretionId, flg and the product list, so callers
				// cannot assume those keys exist.
				return map;
			}
			
			// 产品列表对象集合
			map.put("pages", jsonObj.optString("pages"));  				// 页数
			map.put("pretionId", jsonObj.optString("pretionId"));  		// 子商品FormatId
			map.put("flg", jsonObj.optString("flg"));  					// 是否有更多产品
			// healthShopList is added only when product is an array. A missing array means no
			// healthShopList key at all, while an empty array gives an empty list.
			JSONArray productsJsonArray = jsonObj.optJSONArray("product"); 
			if (productsJsonArray != null) {
				int length = productsJsonArray.length();
				List<HealthShopBean> healthShopList = new ArrayList<HealthShopBean>();
				for (int i = 0; i < length; i++) {
					HealthShopBean healthShopBean = new HealthShopBean();
					// getJSONObject throws if an element is not an object, which aborts the whole
					// page through the catch below. Fields inside each product use optString and
					// default to empty strings.
					JSONObject productsObject = productsJsonArray.getJSONObject(i);
					healthShopBean.setId(productsObject.optString("id")); // 产品id
					healthShopBean.setTitle(productsObject.optString("title")); // 标题
					healthShopBean.setImageL(productsObject.optString("imageL"));// 首页商品图片
					healthShopBean.setPrice(productsObject.optString("price")); // 商城价
					healthShopList.add(healthShopBean);
				}
				map.put("healthShopList", healthShopList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures here are wrapped as AppException.http rather than json.
			throw AppException.http(e);
		}
		return map;
	}
}
