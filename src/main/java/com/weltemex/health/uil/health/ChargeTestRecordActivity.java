/*
 * Shows the result of one paid constitution test, identified by the "id" extra. onCreate binds the
 * views, sets the title bar, then requests the record through QueryChargeTestRecordService.
 * onJsonResponse reads the returned map's "status" and either shows a waiting panel (photo under
 * review or rejected) or fills the result panel with constitution text and doctor notes. In every
 * handled status it also loads the face photo into facePhotoImg and lists the submitted answers
 * through AnswerDetailAdapter against Question.getTestBQuestion(). onClick toggles three
 * collapsible sections, and initBodyDetail builds the constitution detail views.
 */
package com.weltemex.health.uil.health;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.common.BodyTypeInfo;
import com.weltemex.health.common.Question;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.service.QueryChargeTestRecordService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class ChargeTestRecordActivity extends BaseActivity{
	

	private LinearLayout resultLayout;//结果布局
	private LinearLayout waitLayout;//请稍后布局
	private TextView waitTip;//tipTxt
	
	
	private TextView doctorTipTxt;//医生 提示语
	private LinearLayout bodyDetailLayout;//体质详情布局
	
	private TextView bodyTypeTxt;//体质信息
	
	private Button  detailBtn;//详情按钮
	
	/**
	 * Read from the intent in initView and used as the request argument in onCreate, so it must be
	 * set before sendRequest runs; it is null if the extra is absent.
	 */
	private String testId;//体质鉴定id
	private RelativeLayout faceTitleLayout;
	private ImageView faceRightImg;
	private LinearLayout facePhotoLayout;
	private ImageView facePhotoImg;
	private RelativeLayout answerTitleLayout;
	private ImageView answerPhotoImg;
	private ListView answerListView;
	/**
	 * Rebuilt on every handled response, each branch making a fresh adapter from the comma-split
	 * answers.
	 */
	private AnswerDetailAdapter answerDetailAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.facetest_record_layout);
		
		// initView must run first: it fills testId and every view field that onJsonResponse later
		// writes to.
		initView();
		
		initData();
		

		// The 0 passed here is the same value onJsonResponse checks in "reqFlag" before handling a
		// response.
		sendRequest(new QueryChargeTestRecordService(), 0, testId);
	}
	
	
	private void initView(){
		
		testId = getIntent().getStringExtra("id");

			waitTip = (TextView)findViewById(R.id.txt_2);
			resultLayout = (LinearLayout)findViewById(R.id.body_content);
			doctorTipTxt = (TextView)findViewById(R.id.doctor_tip_txt);
			bodyTypeTxt = (TextView)findViewById(R.id.your_body_txt);
			bodyDetailLayout = (LinearLayout)findViewById(R.id.myhealth_body_detail);
			
			waitLayout = (LinearLayout)findViewById(R.id.wait_layout);

			
			faceTitleLayout = (RelativeLayout)findViewById(R.id.face_photo);
			faceRightImg = (ImageView)findViewById(R.id.face_right_flag);
			facePhotoLayout = (LinearLayout)findViewById(R.id.face_layout);
			facePhotoImg = (ImageView)findViewById(R.id.face_img);
			
			answerTitleLayout = (RelativeLayout)findViewById(R.id.answer_detail);
			answerPhotoImg = (ImageView)findViewById(R.id.answer_right_flag);
			answerListView = (ListView)findViewById(R.id.answer_detail_list);
		
		
		detailBtn = (Button)findViewById(R.id.detail_bodyinfo);
		//添加监听器到元素对象
		detailBtn.setOnClickListener(this);
		faceTitleLayout.setOnClickListener(this);
		answerTitleLayout.setOnClickListener(this);
	}
	
	private void initData(){
		initSecTitlebar(R.string.chaarge_activity_title);
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.detail_bodyinfo://详情按钮
			// The label text doubles as the toggle state: "详情" expands the detail layout and
			// relabels the button, "收起" collapses it again, and any other text leaves both
			// unchanged.
			if(detailBtn.getText().equals("详情")){
				bodyDetailLayout.setVisibility(View.VISIBLE);
				detailBtn.setText("收起");
			}else if(detailBtn.getText().equals("收起")){
				bodyDetailLayout.setVisibility(View.GONE);
				detailBtn.setText("详情");
			}
			break;
		case R.id.face_photo://面像详情按钮
			// isShown() is true only when the view and all its ancestors are visible, so a hidden
			// parent sends this toggle into the expand branch.
			if(facePhotoLayout.isShown()){
				facePhotoLayout.setVisibility(View.GONE);
				faceRightImg.setBackgroundResource(R.drawable.pack_down);
			}else{
				facePhotoLayout.setVisibility(View.VISIBLE);
				faceRightImg.setBackgroundResource(R.drawable.pack_up);
			}
			break;
		case R.id.answer_detail://答案详情按钮
			if(answerListView.isShown()){
				answerListView.setVisibility(View.GONE);
				answerPhotoImg.setBackgroundResource(R.drawable.pack_down);
			}else{
				answerListView.setVisibility(View.VISIBLE);
				answerPhotoImg.setBackgroundResource(R.drawable.pack_up);
			}
			break;
		default:
			break;
		}
		
	}
	

    @Override
    protected void onJsonResponse(Map<String,Object> map){
        super.onJsonResponse(map);
        // Only responses carrying request flag 0, the one sent from onCreate, are handled here.
        if(((Integer)map.get("reqFlag")==0)){
        	if(map!=null){
	        	map.get("id");
	        	// "not_exist" skips everything and leaves the layout as inflated. Other statuses
	        	// go through two separate if-chains, the first for waiting states and the second
	        	// for finished reports; a status can match at most one branch.
	        	if(!map.get("status").equals("not_exist")){//已检测
	        		// "upload" and "censored" put the diagnosing tip in place of the result panel,
	        		// while the photo and answers are still loaded for viewing.
	        		if(map.get("status").equals("upload")||"censored".equals(map.get("status"))){
	        			waitTip.setText("医生正在诊断，请耐心等待");
	        			waitLayout.setVisibility(View.VISIBLE);
	        			resultLayout.setVisibility(View.GONE);
	        			// Answers arrive as one comma-joined string; for example "A,C,B" gives
	        			// three entries, one per row in the answer list.
	        			String[] answers   =  map.get("answers").toString().split(",");
	        			String photoUrl = map.get("photoUid").toString();
	        			
            			if(photoUrl!=null&&!photoUrl.equals("")){
                			// The first two characters of photoUid name the upload subfolder: a
                			// photoUid of "ab12.jpg" becomes /upload/ab/ab12.jpg on URLs.SERVER.
                			String fileName = photoUrl.substring(0, 2);
                			String imgUrl = "http://" + URLs.SERVER + "/upload/"+fileName+"/"+photoUrl;
                			ImageLoader.getInstance().displayImage(imgUrl, facePhotoImg,
                					new ImageLoadingListener(){

										@Override
										public void onLoadingStarted( String imageUri, View view) {
											
										}

										@Override
										public void onLoadingFailed( String imageUri, View view, FailReason failReason) {
											
										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											// Scaling switches to FIT_XY only once the bitmap has
											// arrived, so the view keeps its default scale type
											// while loading or after a failure.
											facePhotoImg.setScaleType(ImageView.ScaleType.FIT_XY);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											
										}});
                			
                		
                			
                		}
	        			answerDetailAdapter = new AnswerDetailAdapter(ChargeTestRecordActivity.this, answers);
	        			answerDetailAdapter.setQuestions(Question.getTestBQuestion());
	                	answerListView.setAdapter(answerDetailAdapter);
	        			
	        		}else if(map.get("status").equals("unqualified")){//上传信息不合格  
	        			// "unqualified" reuses the waiting panel with a rejected-photo tip instead
	        			// of the diagnosing tip.
	        			waitLayout.setVisibility(View.VISIBLE);
	        			waitTip.setText("照片审核未通过");
	        			resultLayout.setVisibility(View.GONE);
	        			String[] answers   =  map.get("answers").toString().split(",");
	        			String photoUrl = map.get("photoUid").toString();
	        			
            			if(photoUrl!=null&&!photoUrl.equals("")){
                			String fileName = photoUrl.substring(0, 2);
                			String imgUrl = "http://" + URLs.SERVER + "/upload/"+fileName+"/"+photoUrl;
                			ImageLoader.getInstance().displayImage(imgUrl, facePhotoImg,
                					new ImageLoadingListener(){

										@Override
										public void onLoadingStarted( String imageUri, View view) {
											
										}

										@Override
										public void onLoadingFailed( String imageUri, View view, FailReason failReason) {
											
										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											facePhotoImg.setScaleType(ImageView.ScaleType.FIT_XY);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											
										}});
                			
                		}
	        			answerDetailAdapter = new AnswerDetailAdapter(ChargeTestRecordActivity.this, answers);
	        			answerDetailAdapter.setQuestions(Question.getTestBQuestion());
	                	answerListView.setAdapter(answerDetailAdapter);
	        			
	        		}
	        		// Finished states hide the waiting panel; resultLayout is not touched in this
	        		// chain, so it keeps the visibility set by the layout file.
	        		if(map.get("status").equals("answered")||"report_censored".equals(map.get("status"))||map.get("status").equals("report_upload")){
	        			waitLayout.setVisibility(View.GONE);
	        			// Both values go to Integer.parseInt inside initBodyDetail; a
	        			// constitution2 of "0" selects the single-type display.
	        			initBodyDetail(map.get("constitution").toString(),map.get("constitution2").toString());
	        			doctorTipTxt.setText(map.get("notes").toString());
	        			String[] answers   =  map.get("answers").toString().split(",");
	        			answerDetailAdapter = new AnswerDetailAdapter(ChargeTestRecordActivity.this, answers);
	        			answerDetailAdapter.setQuestions(Question.getTestBQuestion());
	                	answerListView.setAdapter(answerDetailAdapter);
	                	
	        			String photoUrl = map.get("photoUid").toString();
	        			
            			if(photoUrl!=null&&!photoUrl.equals("")){
                			String fileName = photoUrl.substring(0, 2);
                			String imgUrl = "http://" + URLs.SERVER + "/upload/"+fileName+"/"+photoUrl;
                			ImageLoader.getInstance().displayImage(imgUrl, facePhotoImg,
                					new ImageLoadingListener(){

										@Override
										public void onLoadingStarted( String imageUri, View view) {
											
										}

										@Override
										public void onLoadingFailed( String imageUri, View view, FailReason failReason) {
											
										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											facePhotoImg.setScaleType(ImageView.ScaleType.FIT_XY);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											
										}});
                		}
	        			
	        		}else if(map.get("status").equals("report_answered")||map.get("status").equals("report_unqualified")){
	        			  
	        			// "report_answered" and "report_unqualified" fill the same content as the
	        			// branch above.
	        			waitLayout.setVisibility(View.GONE);
	        			initBodyDetail(map.get("constitution").toString(),map.get("constitution2").toString());
	        			doctorTipTxt.setText(map.get("notes").toString());
	        			String[] answers   =  map.get("answers").toString().split(",");
        				answerDetailAdapter = new AnswerDetailAdapter(ChargeTestRecordActivity.this, answers);
        				answerDetailAdapter.setQuestions(Question.getTestBQuestion());
	                	answerListView.setAdapter(answerDetailAdapter);  
	                	String photoUrl = map.get("photoUid").toString();
	        			
            			if(photoUrl!=null&&!photoUrl.equals("")){
                			String fileName = photoUrl.substring(0, 2);
                			String imgUrl = "http://" + URLs.SERVER + "/upload/"+fileName+"/"+photoUrl;
                			ImageLoader.getInstance().displayImage(imgUrl, facePhotoImg,
                					new ImageLoadingListener(){

										@Override
										public void onLoadingStarted( String imageUri, View view) {
											
										}

										@Override
										public void onLoadingFailed( String imageUri, View view, FailReason failReason) {
											
										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											facePhotoImg.setScaleType(ImageView.ScaleType.FIT_XY);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											
										}});
                		}
	        			
	        		}
	        	}
        	}

        }
    }
	
	

	/**
	 * An empty, null or "null" primary code becomes "0", while constitution2 is compared as given;
	 * both must be decimal strings. Each call appends views to bodyDetailLayout and never removes
	 * any.
	 */
	private void initBodyDetail(String constitution,String constitution2){
		Log.i("TestActivity", "initBodyDetail-->constitution="+constitution);
		if(constitution==null||constitution.equals("null")||constitution.equals("")){
			constitution="0";
		}
		// Single-type path: one detail view with its title hidden, since bodyTypeTxt already names
		// the type.
		if(constitution2.equals("0")){
			Map<String,String> bodyInfo = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
        	bodyTypeTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
        	View view = getPartView(R.layout.bodytest_detail);
        	TextView titleTxt = (TextView)view.findViewById(R.id.myhealth_bodytype_title);
        	TextView bodyInfoTxt = (TextView)view.findViewById(R.id.body_info_detail);
        	titleTxt.setVisibility(View.GONE);
    		bodyInfoTxt.setText(bodyInfo.get("info"));
    		bodyDetailLayout.addView(view);
			
		}else{
			Map<String,String> bodyInfo;
	    	// Combined label: for codes 2 and 5, the type name for 2, then the joining text, then
	    	// the type name for 5.
	    	bodyTypeTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution))+"  兼向于  "+AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
			
			// Two passes, i = 0 for the primary code and i = 1 for the secondary, each view
			// keeping its own visible title.
			for(int i=0;i<2;i++){
				View view = getPartView(R.layout.bodytest_detail);
				TextView titleTxt = (TextView)view.findViewById(R.id.myhealth_bodytype_title);//获取体质信息title
				TextView bodyInfoTxt = (TextView)view.findViewById(R.id.body_info_detail);
				if(i==0){
	        		bodyInfo = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
					titleTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
					
				}else{
					bodyInfo = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution2));
					
					titleTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
				}
				bodyInfoTxt.setText(bodyInfo.get("info"));
				bodyDetailLayout.addView(view);
			}
		}
	
	}

	/**
	 * Inflates with no parent, so the root element's layout_ attributes are dropped and the
	 * container's default layout params apply when the view is added.
	 */
	public View getPartView(int id){
    	View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
        return view;
    }
}
