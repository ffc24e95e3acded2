/*
 * A health-test screen. It asks the server for the user's test state and then shows one of four
 * views: a question list, a waiting panel, a rejected-photo panel or the constitution result.
 * Server replies arrive through onJsonResponse, which branches on the "status" value and toggles
 * the visibility of testLayout, waitLayout, testResultLayout and uploadLayout. Questions come from
 * Question.getTestBQuestion and are shown by a TestAdapter. Answering the last question reveals a
 * footer button that sends the answers to UploadFacePhotoActivity. initData must run before
 * setPosition, because it sets questions, adapter and footerView, which setPosition reads.
 */
package com.weltemex.health.uil.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.adapter.TestAdapter;
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.common.BodyTypeInfo;
import com.weltemex.health.common.Question;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.service.QueryHealthTestService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ChargeTestActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Footer row holding the confirm button. It is hidden until the last question is reached.
	 */
	private View footerView;
	private String[] questions;
	
	private ListView  questionList;
	private ProgressBar progressBar;
	private TextView progressTxt;
	
	/**
	 * againButton restarts the questionnaire. Its enabled state follows the server's
	 * "canTestAgain" flag.
	 */
	private Button checkGoodsBtn,detailInfo,againButton;
	private TextView bodyType;
	private LinearLayout bodyDetail;
	private RelativeLayout testResultLayout;
	private LinearLayout testLayout,uploadLayout,waitLayout;
	private int type = 0;
	private boolean isNew = false;
	private String testId;
	private TextView doctorTip;
	
	private TestAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		
		initView();
		// A true "faceNew" extra is written to the "faceFlag" preference only when that flag is
		// not already true. A false extra never clears it.
		isNew = getIntent().getBooleanExtra("faceNew", false);
		if(isNew && !PreferenceUtils.getBoolean(this, "faceFlag")){
			PreferenceUtils.setBoolean(this, "faceFlag", isNew);
		}
		// The request flag 0 is the value onJsonResponse checks before it handles a reply.
		sendRequest(new QueryHealthTestService(), 0);
		
		
	}
	

	private void initView() {
		type = getIntent().getIntExtra("testresult", 0);
		
		waitLayout = (LinearLayout) findViewById(R.id.wait);
		testResultLayout = (RelativeLayout) findViewById(R.id.face_test_result);
		doctorTip = (TextView) findViewById(R.id.doctor_tip_txt);
		
		checkGoodsBtn = (Button) findViewById(R.id.check_btn);
		checkGoodsBtn.setOnClickListener(this);
		bodyType = (TextView) findViewById(R.id.your_body_txt);
		bodyDetail = (LinearLayout) findViewById(R.id.myhealth_body_detail);
		uploadLayout = (LinearLayout) findViewById(R.id.again_layout);
		againButton = (Button) findViewById(R.id.again_btn);
		againButton.setOnClickListener(this);
		
		testLayout = (LinearLayout) findViewById(R.id.test_question);
		progressTxt = (TextView) findViewById(R.id.progress_txt);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		detailInfo = (Button) findViewById(R.id.detail_bodyinfo);
		detailInfo.setOnClickListener(this);
		initSecTitlebar(R.string.chaarge_activity_title);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.check_btn:
			Intent toTypeIntent = new Intent(this, AllGoodsActivity.class);
			startActivity(toTypeIntent);
			break;
		case R.id.detail_bodyinfo:
			// The button label doubles as the toggle state. The first label expands bodyDetail and
			// switches to the second label, and the second collapses it. Any other label text does
			// nothing.
			if (detailInfo.getText().equals("详情")) {
				bodyDetail.setVisibility(View.VISIBLE);
				detailInfo.setText("收起");
			} else if (detailInfo.getText().equals("收起")) {
				bodyDetail.setVisibility(View.GONE);
				detailInfo.setText("详情");
			}
			break;
		case R.id.again_btn:
			uploadLayout.setVisibility(View.GONE);
			// Shows the question list again without asking the server first.
			initData();
			break;
		
		default:
			break;
		}
		
	}
	private void addFootView(){
		// Inflated against questionList with attachToRoot false, so the list's layout params apply
		// but addFooterView does the attaching.
		footerView =  getLayoutInflater().inflate(R.layout.footerbutton, questionList,false);
		footerView.setVisibility(View.GONE);
		Button confirm = (Button) footerView.findViewById(R.id.footer_btn);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(ChargeTestActivity.this, UploadFacePhotoActivity.class);
					intent.putExtra("opentype", 0);
					// The answers are collected at tap time from the adapter created in initData.
					intent.putExtra("answer", adapter.getTestBAnswer());
					startActivityForResult(intent, 106);
				
			}
		});
		questionList.addFooterView(footerView);
	}


	@Override
	protected void onJsonResponse(Map<String, Object> response) {
		super.onJsonResponse(response);
		// 0 marks the reply to the QueryHealthTestService request sent in onCreate.
		int reqFlag = (Integer) response.get("reqFlag");
		if (reqFlag == 0 && response!=null) {
			if(response.get("id")!=null){
				testId = response.get("id").toString();
			}
			// 体质为空时按"0"处理，否则后面的parseInt会抛出异常
			if("null".equals(response.get("constitution")) || "".equals(response.get("constitution"))){
				response.put("constitution", "0");
			}
			
			// "not_exist" starts a fresh questionnaire. "upload" and "censored" show the waiting
			// panel. "unqualified" shows the rejected photo.
			if(response.get("status").equals("not_exist")){
				initData();
			}else if(response.get("status").equals("upload")||"censored".equals(response.get("status"))){
				setTestWait();
			}else if(response.get("status").equals("unqualified")){
				PreferenceUtils.setBoolean(this, "faceFlag", true);
				setFailFacePic(response.get("photoUid").toString(),response.get("answers").toString());
			}else if(response.get("status").equals("answered")){
				PreferenceUtils.setBoolean(this, "faceFlag", true);
				testResultLayout.setVisibility(View.VISIBLE);
				uploadLayout.setVisibility(View.VISIBLE);
				if(response.get("canTestAgain").equals("no")){
					againButton.setEnabled(false);
				}else{
					againButton.setEnabled(true);
				}
				MyApplication.getInstance().getHealthMessage().setConstitution(Integer.parseInt(response.get("constitution").toString()));
				MyApplication.getInstance().getHealthMessage().setConsitution2(Integer.parseInt(response.get("constitution2").toString()));
				setTestResult(response.get("constitution").toString(),response.get("constitution2").toString(),response.get("notes").toString());
			}
			else if(response.get("status").equals("report_answered")||response.get("status").equals("report_upload")||"report_censored".equals(response.get("status"))){
				testResultLayout.setVisibility(View.VISIBLE);
				uploadLayout.setVisibility(View.VISIBLE);
				if(response.get("canTestAgain").equals("no")){
					againButton.setEnabled(false);
				}else{
					againButton.setEnabled(true);
				}
				MyApplication.getInstance().getHealthMessage().setConstitution(Integer.parseInt(response.get("constitution").toString()));
				MyApplication.getInstance().getHealthMessage().setConsitution2(Integer.parseInt(response.get("constitution2").toString()));
				if(MyApplication.getInstance().refreshData != null){
					MyApplication.getInstance().refreshData.tranmitStringData("");
				}
				setTestResult(response.get("constitution").toString(),response.get("constitution2").toString(),response.get("notes").toString());
			}
			else if(response.get("status").equals("report_unqualified")){
				testResultLayout.setVisibility(View.VISIBLE);
				uploadLayout.setVisibility(View.VISIBLE);
				if(response.get("canTestAgain").equals("no")){
					againButton.setEnabled(false);
				}else{
					againButton.setEnabled(true);
				}
				MyApplication.getInstance().getHealthMessage().setConstitution(Integer.parseInt(response.get("constitution").toString()));
				MyApplication.getInstance().getHealthMessage().setConsitution2(Integer.parseInt(response.get("constitution2").toString()));
				if(MyApplication.getInstance().refreshData != null){
					MyApplication.getInstance().refreshData.tranmitStringData("");
				}
				setTestResult(response.get("constitution").toString(),response.get("constitution2").toString(),response.get("notes").toString());
			}
			
		}
	}
	
	/**
	 * Takes a zero-based question index. Progress and the counter are one-based: with 10
	 * questions, pos 9 gives progress 10, text "10/10", and a visible footer. Any other index
	 * hides the footer again.
	 */
	@Override
	public void setPosition(int pos) {
		questionList.setSelection(pos);
		progressBar.setProgress(pos + 1);
		progressTxt.setText((pos + 1) + "/" + questions.length);
		if (pos  == questions.length - 1) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}		
				
	}
	
	/**
	 * Replaces the question and waiting views with the result views. The detail rows are added by
	 * initBodyDetail.
	 */
	private void setTestResult(String constitution,String constitution2,String notes){
		waitLayout.setVisibility(View.GONE);
		testResultLayout.setVisibility(View.VISIBLE);
		testLayout.setVisibility(View.GONE);
		uploadLayout.setVisibility(View.VISIBLE);
		initBodyDetail(constitution,constitution2,notes);
	}
	
	private void setTestWait(){
		waitLayout.setVisibility(View.VISIBLE);
		// Each call inflates and adds another copy of the waiting layout. onActivityResult clears
		// waitLayout first for that reason.
		View view = getPartView(R.layout.test_wait);
		waitLayout.addView(view);
		testResultLayout.setVisibility(View.GONE);
		testLayout.setVisibility(View.GONE);
	}
	
	private void setFailFacePic(String photoUid,final String ans){
		// The photo URL uses the first two characters of the uid as a subdirectory, so uid "ab123"
		// maps to /upload/ab/ab123 on URLs.SERVER. A uid shorter than two characters makes
		// substring throw.
		String url = "http://" + URLs.SERVER + "/upload/"+photoUid.substring(0, 2)+"/"+photoUid;
		Log.i("TestActivity", "photoUrl-->"+url);
		waitLayout.setVisibility(View.VISIBLE);
		View view = getPartView(R.layout.fail_facepic_layout);
		ImageView warn = (ImageView) view.findViewById(R.id.warn_img);
		ImageView facePic = (ImageView) view.findViewById(R.id.wait_img);
		
		TextView tip1 = (TextView) view.findViewById(R.id.txt_1);
		TextView tip2 = (TextView) view.findViewById(R.id.txt_2);
		Button uploadAgain = (Button) view.findViewById(R.id.upload_again);
		// The previous answers travel on the button's tag. The click handler resends them with
		// opentype 1, whereas the footer button uses opentype 0.
		uploadAgain.setTag(ans);
		uploadAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChargeTestActivity.this, UploadFacePhotoActivity.class);
				intent.putExtra("opentype", 1);
				intent.putExtra("answer", v.getTag().toString());
				startActivityForResult(intent, 106);
			}
		});
		Button notTest = (Button) view.findViewById(R.id.not_test);
		notTest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChargeTestActivity.this.finish();
			}
		});
		warn.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(url, facePic);
		tip1.setText("对不起，您上传的面部照片不符合要求");
		tip2.setText("照片要求：面部清楚，素颜");
		uploadAgain.setVisibility(View.VISIBLE);
		notTest.setVisibility(View.VISIBLE);
		waitLayout.addView(view);
		testResultLayout.setVisibility(View.GONE);
		testLayout.setVisibility(View.GONE);
	}
	
	/**
	 * A constitution2 value of "0" means one body type, shown as a single panel without its own
	 * title. Any other value shows "A  兼向于  B" and adds two titled panels: index 0 for the primary
	 * type and index 1 for the secondary type.
	 */
	private void initBodyDetail(String constitution,String constitution2,String notes){
		Log.i("TestActivity", "initBodyDetail-->constitution="+constitution);
		if(constitution == null||constitution.equals("null")||constitution.equals("")){
			constitution = "0";
		}
		doctorTip.setText(notes);
		// constitution2 is not null-checked here, unlike constitution, so callers must pass a
		// non-null value.
		if (constitution2.equals("0")) {
			Map<String, String> info = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
			bodyType.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
			View view = getPartView(R.layout.bodytest_detail);
			TextView bodyInfoTitle = (TextView) view
					.findViewById(R.id.myhealth_bodytype_title);
			TextView bodyInfoDetail = (TextView) view
					.findViewById(R.id.body_info_detail);
			bodyInfoTitle.setVisibility(View.GONE);
			// Each panel's text is the "info" entry of the map that BodyTypeInfo returns for the
			// parsed code.
			bodyInfoDetail.setText(info.get("info"));
			bodyDetail.addView(view);
		}else {
			bodyType.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution))+"  兼向于  "+ AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
			for (int i=0 ;i < 2; i++) {
				View view = getPartView(R.layout.bodytest_detail);
				TextView bodyInfoTitle = (TextView) view
						.findViewById(R.id.myhealth_bodytype_title);
				TextView bodyInfoDetail = (TextView) view
						.findViewById(R.id.body_info_detail);
				Map<String, String> info = null;
				if (i==0) {
					info = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
					bodyInfoTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
				}else {
					info = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution2));
					bodyInfoTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
				}
				bodyInfoDetail.setText(info.get("info"));
				bodyDetail.addView(view);
			}
		}
	}
	/**
	 * 加载布局
	 * 
	 * @param layoutID
	 */
	public View getPartView(int layoutID) {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must add the returned view to a container itself.
		View view = layoutInflater.inflate(layoutID, null);
		return view;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are reported to StatService after the base resume, and before the base
		// pause in onPause.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code 1006 is handled. The request code is not checked, so any child
		// activity returning 1006 switches the screen to the waiting panel, after old panels are
		// removed.
		if(resultCode == 1006){
			waitLayout.removeAllViews();
			setTestWait();
		}
	}

	private void initData(){
		testResultLayout.setVisibility(View.GONE);
		testLayout.setVisibility(View.VISIBLE);
		
		// The progress bar max equals the question count and the counter starts at "1".
		// setPosition updates both as the user moves through the list.
		questions = Question.getTestBQuestion();
		progressBar.setMax(questions.length);
		progressTxt.setText("1" + "/" + questions.length);
		questionList = (ListView) findViewById(R.id.test_list);
		
		adapter = new TestAdapter(ChargeTestActivity.this, questions);
		// The footer is added before setAdapter. Each call of initData builds a new adapter and
		// footer over the same ListView.
		addFootView();
		questionList.setAdapter(adapter);
	}
}
