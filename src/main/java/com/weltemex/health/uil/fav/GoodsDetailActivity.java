package com.weltemex.health.uil.fav;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

/**
 * 商户优惠活动详情，extra "id"为活动id
 */
public class GoodsDetailActivity extends BaseActivity {

	private static final String[] KEYS = { "title", "summary", "content", "logo", "name", "address", "phone" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsdetail);
		initSecTitlebar(R.string.activity_detail);
		sendRequest(new ActivityDetailService(), 0, getIntent().getStringExtra("id"));
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		ImageLoader.getInstance().displayImage((String) map.get("logo"), (ImageView) findViewById(R.id.goods_img));
		((TextView) findViewById(R.id.explain_title)).setText((String) map.get("title"));
		((TextView) findViewById(R.id.introduction)).setText((String) map.get("summary"));
		((TextView) findViewById(R.id.explain_txt)).setText((String) map.get("content"));
		((TextView) findViewById(R.id.store_name)).setText((String) map.get("name"));
		((TextView) findViewById(R.id.store_address)).setText((String) map.get("address"));
		((TextView) findViewById(R.id.store_phone)).setText((String) map.get("phone"));
	}

	/**
	 * 查询一个活动：GET /api/message/content/{id}，
	 * 回复{status,msg,title,summary,content,logo,name,address,phone}，字段同活动列表中的一项
	 */
	private static class ActivityDetailService extends Service {

		@Override
		public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
				throws AppException {
			setReqFlag((Integer) args[0]);
			response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(),
					URLs.ACTIVITY_DETAIL_URL + args[1]);
			return parser(response);
		}

		@Override
		protected Map<String, Object> parser(String object) throws AppException {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("reqFlag", reqFlag);
			try {
				JSONObject jsonObj = new JSONObject(object);
				map.put("status", jsonObj.optString("status"));
				map.put("msg", jsonObj.optString("msg"));
				for (String key : KEYS) {
					map.put(key, jsonObj.optString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw AppException.json(e);
			}
			return map;
		}
	}
}
