/*
 * Shows one merchant activity. onCreate sends an ActivityDetailService request for the "id" extra,
 * and onJsonResponse fills the image and text views from the map that service builds.
 */
package com.weltemex.health.uil.fav;

import java.util.Map;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.ctl.net.service.ActivityDetailService;

/**
 * 商户优惠活动详情，extra "id"为活动id
 */
public class GoodsDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsdetail);
		initSecTitlebar(R.string.activity_detail);
		sendRequest(new ActivityDetailService(), 0, getIntent().getStringExtra("id"));
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		// Every value read here is a String from optString, possibly empty, so the casts hold. The
		// logo URL goes to the shared ImageLoader instance.
		ImageLoader.getInstance().displayImage((String) map.get("logo"), (ImageView) findViewById(R.id.goods_img));
		((TextView) findViewById(R.id.explain_title)).setText((String) map.get("title"));
		((TextView) findViewById(R.id.introduction)).setText((String) map.get("summary"));
		((TextView) findViewById(R.id.explain_txt)).setText((String) map.get("content"));
		((TextView) findViewById(R.id.store_name)).setText((String) map.get("name"));
		((TextView) findViewById(R.id.store_address)).setText((String) map.get("address"));
		((TextView) findViewById(R.id.store_phone)).setText((String) map.get("phone"));
	}
}
