/*
 * Acts as a hub screen whose five rows open the free Q&A, paid face test, report upload, health
 * record and goods screens. The "new" badges on the paid-test and report-upload rows start from
 * the intent extras faceNew and reportNew and are hidden once the preference flags faceFlag or
 * reportFlag are set. Each onResume sends IfDoFaceTestService: an "ok" reply shows the upload row
 * and keeps msg as testId for the upload screen, while an error hides that row. A receiver
 * registered in onCreate and unregistered in onDestroy replaces both flags from pushed refresh
 * broadcasts.
 */
package com.weltemex.health.uil.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.IfDoFaceTestService;

import java.util.Map;

/**
 * 我的健康
 *
 */
public class MyHealthActivity extends BaseActivity {
	private RelativeLayout freeTest;// 免费问答
	private RelativeLayout chargeTest;// 专业面诊
	private RelativeLayout uploadReport;// 上传体检报告
	private ImageView chargeNewIcon;//收费面诊new图标
	private ImageView reportNewIcon;//体检报告上传new图标
	private RelativeLayout healthRecord;//我的健康档案
	private RelativeLayout selfCultivation;//个人修养
	
	/**
	 * Filled from the reply's msg in either response callback and forwarded to the upload screen;
	 * null until a reply arrives.
	 */
	private String testId;
	/**
	 * Starts from the launching intent and is overwritten by each refresh broadcast, so later
	 * onResume calls use the pushed value.
	 */
	private boolean faceNew;
	private boolean reportNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhealth_layout);
		initView();
		registerBroadcastReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// Sent on every resume, so the upload row's visibility is refreshed whenever the user
		// comes back from another screen.
		sendRequest(new IfDoFaceTestService(), 0);
		// onResume only ever hides badges; showing them is left to initView and the receiver.
		if(!faceNew || PreferenceUtils.getBoolean(this, "faceFlag")){
			chargeNewIcon.setVisibility(View.GONE);
		}
		if(!reportNew || PreferenceUtils.getBoolean(this, "reportFlag")){
			reportNewIcon.setVisibility(View.GONE);
		}
		
	}
	
	private void initView() {
		faceNew = getIntent().getBooleanExtra("faceNew", false);
		reportNew = getIntent().getBooleanExtra("reportNew", false);
		freeTest = (RelativeLayout) findViewById(R.id.free_test);
		chargeTest = (RelativeLayout) findViewById(R.id.face_test);
		chargeNewIcon = (ImageView) findViewById(R.id.charge_new_icon);
		uploadReport = (RelativeLayout) findViewById(R.id.upload_report);
		reportNewIcon = (ImageView) findViewById(R.id.report_new_icon);
		healthRecord = (RelativeLayout) findViewById(R.id.health_record);
		selfCultivation = (RelativeLayout) findViewById(R.id.self_cultivation);
		freeTest.setOnClickListener(this);
		chargeTest.setOnClickListener(this);
		uploadReport.setOnClickListener(this);
		healthRecord.setOnClickListener(this);
		selfCultivation.setOnClickListener(this);
		this.initSecTitlebar(R.string.myhealth_activity_title);
		
		// Only one badge is made visible here, and the paid test wins. For example, faceNew true
		// with faceFlag unset shows the paid badge and hides the report badge even if reportNew is
		// true. With faceFlag set, reportNew true and reportFlag unset, the report badge shows
		// instead.
		if(faceNew){
			if(!PreferenceUtils.getBoolean(this, "faceFlag")){
				chargeNewIcon.setVisibility(View.VISIBLE);
				reportNewIcon.setVisibility(View.GONE);
			}else{
				if(reportNew){
					if(!PreferenceUtils.getBoolean(this, "reportFlag")){
						reportNewIcon.setVisibility(View.VISIBLE);
						chargeNewIcon.setVisibility(View.GONE);
					}
				}
			}
		}else{
			//如果收费面诊没有NEW提示，则查看报告上传是否有NEW提示
			if(reportNew){
				if(!PreferenceUtils.getBoolean(this, "reportFlag")){
					reportNewIcon.setVisibility(View.VISIBLE);
					chargeNewIcon.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Must stay paired with the unregisterReceiver call in onDestroy. Without it, the receiver
	 * would outlive the activity.
	 */
	public void registerBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.weltemex.health.refreshMessage");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	@Override
	protected void onJsonResponse(Map<String, Object> result) {
		super.onJsonResponse(result);
		// Only the reply tagged 0, which is the tag onResume passes to sendRequest, is handled
		// here.
		if((Integer)result.get("reqFlag")==0){
			if(result.get("status").equals("ok")){
				uploadReport.setVisibility(View.VISIBLE);
				testId = result.get("msg").toString();
			}
			
		}
	}
	
	@Override
	protected void onErrorResponse(Map<String, Object> result) {
		// On error the upload row is hidden, but msg is still copied into testId.
		uploadReport.setVisibility(View.GONE);
		testId = result.get("msg").toString();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.free_test:
			Intent freeTestIntent = new Intent(MyHealthActivity.this, FreeTestActivity.class);
			startActivity(freeTestIntent);
			break;
		case R.id.face_test:
			Intent chargeTestIntent = new Intent(MyHealthActivity.this, ChargeTestActivity.class);
			// The current badge flags are forwarded so the next screen sees the same "new" state.
			chargeTestIntent.putExtra("faceNew", faceNew);
			startActivity(chargeTestIntent);
			break;
		case R.id.upload_report:
			Intent uploadIntent = new Intent(MyHealthActivity.this, UploadPhysicalActivity.class);
			uploadIntent.putExtra("reportNew", reportNew);
			uploadIntent.putExtra("testId", testId);
			startActivity(uploadIntent);
			break;
		case R.id.self_cultivation:
			Intent goodsIntent = new Intent(this, AllGoodsActivity.class);
			// The goods list is opened with the fixed type "4".
			goodsIntent.putExtra("type", "4");
			startActivity(goodsIntent);
			break;
		case R.id.health_record:
			Intent recordIntent = new Intent(this,MyHealthRecordActivity.class);
			startActivity(recordIntent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver); 
	}
	
	/**
	 * 用于接收推送消息，用于刷新
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.weltemex.health.refreshMessage")){
				// Both fields are overwritten even when neither extra is true. If both come back
				// false, no badge changes now, but the next onResume hides both.
				faceNew = intent.getBooleanExtra("faceFlag", false);
				reportNew = intent.getBooleanExtra("reportFlag", false);
				if(faceNew || reportNew){
					Log.e("MyHealthActivity", "onReceive--faceNew-->"+faceNew+"--reportNew+-->"+reportNew);
					if(faceNew || reportNew){
						// When both flags are true, the paid-test badge is shown and the report
						// badge is hidden, as in initView.
						if(faceNew){
							chargeNewIcon.setVisibility(View.VISIBLE);
							reportNewIcon.setVisibility(View.GONE);
						}else{
							reportNewIcon.setVisibility(View.VISIBLE);
							chargeNewIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	};
}
