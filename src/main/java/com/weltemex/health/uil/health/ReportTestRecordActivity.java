/*
 * Shows one uploaded checkup report record. It reads id and orderId from the intent and sends
 * QueryReportTestService with tag 2 and both ids. onJsonResponse then switches on the reply's
 * status to show a waiting note, the doctor's result with constitution details, or a
 * rejected-photos note, each with its photo list where one is built. A button toggles the
 * constitution detail panel, and a header row collapses or expands the photo list.
 */
package com.weltemex.health.uil.health;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.AnswerDetailAdapter;
import com.weltemex.health.adapter.ReportPhotoRecordAdapter;
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.common.BodyTypeInfo;
import com.weltemex.health.ctl.net.service.QueryReportTestService;

import java.util.List;
import java.util.Map;

/**
 * 体检报告记录
 *
 */
public class ReportTestRecordActivity extends BaseActivity {

	private LinearLayout resultLayout;//结果view
	private LinearLayout bodyDetailLayout;//体质详情
	private TextView doctorTipTxt;//医生建议
	private TextView bodyTypeTxt;//体质信息
	private LinearLayout waitLayout;//等候布局
	private AnswerDetailAdapter answerDetailAdapter;
	private RelativeLayout reportTitleLayout;
	private ReportPhotoRecordAdapter photoAdapter;
	private ImageView reportRightImg;
	private ListView reportListView;
	private TextView waitTip;//等候提示
	private ImageView rightFlagImg;
	private String testId;
	/**
	 * This may be null when the record list chose not to attach it.
	 */
	private String orderId;
	private Button detailBtn;
	private View line;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporttest_record_layout);
		initView();
		initData();
		// This relies on initView having already read testId and orderId from the intent.
		sendRequest(new QueryReportTestService(), 2, testId, orderId);
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		testId = getIntent().getStringExtra("id");
		orderId = getIntent().getStringExtra("orderId");
		resultLayout = (LinearLayout) findViewById(R.id.body_content);
		doctorTipTxt = (TextView) findViewById(R.id.doctor_tip_txt);
		bodyTypeTxt = (TextView) findViewById(R.id.your_body_txt);
		bodyDetailLayout = (LinearLayout)findViewById(R.id.myhealth_body_detail);
		waitLayout = (LinearLayout)findViewById(R.id.wait_layout);
		
		reportTitleLayout = (RelativeLayout) findViewById(R.id.report_photo);
		reportRightImg = (ImageView) findViewById(R.id.face_right_flag);
		reportListView = (ListView) findViewById(R.id.repot_photo_listview);
		waitTip = (TextView) findViewById(R.id.txt_2);
		rightFlagImg = (ImageView) findViewById(R.id.report_right_flag);
		detailBtn = (Button) findViewById(R.id.detail_bodyinfo);
		line = findViewById(R.id.report_line);
		detailBtn.setOnClickListener(this);
		reportTitleLayout.setOnClickListener(this);
	}

	/**
	 *  初始化标题栏
	 */
	private void initData() {
		this.initSecTitlebar(R.string.title_upload_physical);
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.detail_bodyinfo:
			// The expanded or collapsed state lives only in the button label. A label matching
			// neither string makes the tap do nothing.
			if (detailBtn.getText().equals("详情")) {
				bodyDetailLayout.setVisibility(View.VISIBLE);
				detailBtn.setText("收起");
			} else if (detailBtn.getText().equals("收起")) {
				bodyDetailLayout.setVisibility(View.GONE);
				detailBtn.setText("详情");
			}
			break;
		case R.id.report_photo:
			// The list's current visibility drives the toggle, and the arrow icon and divider line
			// follow it.
			if(reportListView.isShown()){
				rightFlagImg.setBackgroundResource(R.drawable.pack_down);
				line.setVisibility(View.GONE);
				reportListView.setVisibility(View.GONE);
			}else{
				rightFlagImg.setBackgroundResource(R.drawable.pack_up);
				line.setVisibility(View.VISIBLE);
				reportListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> result) {
		super.onJsonResponse(result);
		// A status of "not_exist" leaves the screen as it is. The four pending statuses ("upload",
		// "report_upload", "censored", "report_censored") all show the same waiting note.
		if((Integer)result.get("reqFlag")==2){
			if(!result.get("status").equals("not_exist")){
				if(result.get("status").equals("upload")||result.get("status").equals("report_upload")
						||"censored".equals(result.get("status"))||"report_censored".equals(result.get("status"))){
					waitTip.setText("医生正在诊断，请耐心等待");
					waitLayout.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					//得到照片数据
					String [] photoUids = result.get("photoUid").toString().split(",");
					photoAdapter = new ReportPhotoRecordAdapter(this, photoUids);
					reportListView.setAdapter(photoAdapter);
				}else if(result.get("status").equals("unqualified")||result.get("status").equals("answered")){
					// 这两种状态不更新界面
				}else if(result.get("status").equals("report_answered")){
					resultLayout.setVisibility(View.VISIBLE);
					// Detail panels are built only for the answered report, from the two
					// constitution codes.
					initBodyDetail(result.get("constitution").toString(), result.get("constitution2").toString());
					doctorTipTxt.setText(result.get("notes2").toString());
					//得到照片数据
					String [] photoUids = result.get("photoUid").toString().split(",");
					photoAdapter = new ReportPhotoRecordAdapter(this, photoUids);
					reportListView.setAdapter(photoAdapter);
				}else if(result.get("status").equals("report_unqualified")){
					waitLayout.setVisibility(View.VISIBLE);
					waitTip.setText("照片审核未通过");
					resultLayout.setVisibility(View.GONE);
					// For rejected photos, the list comes from unqualifiedList instead of photoUid
					// and is copied into an array for the adapter.
					List<String> photoList = (List<String>) result.get("unqualifiedList");
					String [] photoUids = new String[photoList.size()];
					photoUids = photoList.toArray(photoUids);
					photoAdapter = new ReportPhotoRecordAdapter(this, photoUids);
					reportListView.setAdapter(photoAdapter);
				}
			}
			
		}
	}
	
	/**
	 * Each call appends panels to bodyDetailLayout without clearing it. A missing constitution
	 * ("null", empty or null) becomes "0". With constitution "3" and constitution2 "0", one
	 * untitled panel is added. With constitution2 "5", the label reads both types joined by 兼向于,
	 * and two titled panels are added.
	 */
	private void initBodyDetail(String constitution, String constitution2) {
		Log.i("TestActivity", "initBodyDetail-->constitution="+constitution);
		
		if(constitution == null || constitution.equals("null") || constitution.equals(""))
			constitution = "0";
		if(constitution2.equals("0")){
			Map<String,String> map	=BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
			bodyTypeTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
			View view=getPartView(R.layout.bodytest_detail);
			TextView bodyTypeTitle =(TextView)view.findViewById(R.id.myhealth_bodytype_title);
			TextView bodyInfoDetail=(TextView)view.findViewById(R.id.body_info_detail);
			bodyTypeTitle.setVisibility(View.GONE);
			bodyInfoDetail.setText(map.get("info"));
			bodyDetailLayout.addView(view);
			
		}else{
			bodyTypeTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution))+"  "+"兼向于  "+AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
			for(int i=0;i<2;i++){
				View view=getPartView(R.layout.bodytest_detail);
				TextView bodyTypeTitle =(TextView)view.findViewById(R.id.myhealth_bodytype_title);
				TextView bodyInfoDetail=(TextView)view.findViewById(R.id.body_info_detail);
				Map<String,String> map;
				if(i==0){
					map=BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
					bodyTypeTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
				}else{
					map=BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution2));
					bodyTypeTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
				}
				bodyInfoDetail.setText(map.get("info"));
				bodyDetailLayout.addView(view);
				
			}
		}
		
	}
	
	
	
	/**
	 * Inflating with a null parent means the XML root's layout params are not applied. The caller
	 * attaches the view itself with addView.
	 */
	public View getPartView(int layoutID){
		  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   return inflater.inflate(layoutID, null);   	
	 }
}
