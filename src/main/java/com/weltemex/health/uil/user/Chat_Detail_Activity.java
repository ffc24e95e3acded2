/*
 * Shows a doctor's profile: the "id" extra, which ChatActivity sets, is queried with reqFlag 0,
 * and the response fills the title, a round avatar, the introduction and up to three tag views.
 */
package com.weltemex.health.uil.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.common.OptionsUtil;
import com.weltemex.health.ctl.net.service.QueryDoctorInfoService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class Chat_Detail_Activity extends BaseActivity implements View.OnClickListener {
	private TextView detailTxt;//详细信息内容
	private TextView tag1Txt;//标签1
	private TextView tag2Txt;//标签2
	private TextView tag3Txt;//标签3
	private ImageView doctorIcon;//头像
	/**
	 * Doctor id taken from the launching intent and sent as the only argument of the profile
	 * query.
	 */
	private String id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_detail_layout);
		initView();
		id = getIntent().getStringExtra("id");
		sendRequest(new QueryDoctorInfoService(), 0, id);
	}
	
	private void initView(){
		initSecTitlebar("");
		doctorIcon = (ImageView) findViewById(R.id.user_icon);
		tag1Txt = (TextView) findViewById(R.id.tag1_txt);
		tag2Txt = (TextView) findViewById(R.id.tag2_txt);
		tag3Txt = (TextView) findViewById(R.id.tag3_txt);
		detailTxt = (TextView) findViewById(R.id.detail_txt);
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		int reqFlag = (Integer) map.get("reqFlag");
		switch (reqFlag) {
		case 0:
			String name = map.get("name").toString();
			initSecTitlebar(name);
			String iconUrl = map.get("image").toString();
			ImageLoader.getInstance().displayImage(iconUrl, doctorIcon, OptionsUtil.getCircleOption());
			String detail = map.get("introduction").toString();
			detailTxt.setText(detail);
			// Full-width commas are normalised before splitting: "A，B,C,D" gives four parts, and
			// only the first three are shown. An empty tag string still yields one empty element
			// and takes the one-tag branch; only a string of commas alone yields length 0.
			String[] tag = map.get("tag").toString().replace("，", ",").split(",");
			if(tag.length > 0){
				if(tag.length == 1){
					tag1Txt.setText(tag[0]);
					tag2Txt.setVisibility(View.GONE);
					tag3Txt.setVisibility(View.GONE);
				}else if(tag.length == 2){
					tag1Txt.setText(tag[0]);
					tag2Txt.setText(tag[1]);
					tag3Txt.setVisibility(View.GONE);
				}else if(tag.length >= 3){
					tag1Txt.setText(tag[0]);
					tag2Txt.setText(tag[1]);
					tag3Txt.setText(tag[2]);
				}
			}else{
				tag1Txt.setVisibility(View.GONE);
				tag2Txt.setVisibility(View.GONE);
				tag3Txt.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		super.onErrorResponse(map);
	}
}
