/*
 * Lets a user choose or photograph report pictures, uploads them one at a time, and then either
 * opens the payment screen with the returned photo ids or marks the test record as report_upload.
 * On a fresh start it queries the test record, and the status in the reply selects which view goes
 * into contentLayout: the pre-test description, a waiting screen, the constitution result, or the
 * list of rejected pictures. photoPathList, path, position, photoUid, testId and isFromFail are
 * shared between the click handlers, the activity results and onJsonResponse. onJsonResponse
 * dispatches on reqFlag: 0 is a photo upload, 1 is a record update, 2 is the record query and 3 is
 * a doctor contact.
 */
package com.weltemex.health.uil.health;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.FailReportPicAdapter;
import com.weltemex.health.adapter.PhotoListAdapter;
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.common.BodyTypeInfo;
import com.weltemex.health.common.pic.TestPicActivity;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.ContactDoctorService;
import com.weltemex.health.ctl.net.service.QueryHealthTestService;
import com.weltemex.health.ctl.net.service.UpdateHealthTestService;
import com.weltemex.health.ctl.net.service.UploadPhotoService;
import com.weltemex.health.uil.pay.ConfirmPayActivity;
import com.weltemex.health.view.ContactDoctorDialog;
import com.weltemex.health.view.UploadPhysicalDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that one switch in onClick serves every button registered with
 * this.
 */
public class UploadPhysicalActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Adapter over photoPathList; it is notified after each change to that list so the rows stay
	 * current.
	 */
	private PhotoListAdapter mAdapter;
	private ListView mPhotoListView;
	private RelativeLayout mLayoutPhotoList;
	private LinearLayout mLayoutDes;
	/**
	 * Test record id from the intent or from saved state; it is sent with every photo upload and
	 * passed to the payment screen.
	 */
	private String testId = "";
	private ImageView img;
	private boolean isOpenNew = false;
	private LinearLayout contentLayout;
	private TextView doctorTip;
	private Button visitDoctor,checkGoods,bodyDetail,againBtn;
	private TextView bodyType;
	private LinearLayout bodyContent;
	/**
	 * Holds the camera output path while the camera is open, then the path of the photo being
	 * uploaded; it is saved with the instance state so the camera result can still be added after
	 * recreation.
	 */
	private String path = "";
	/**
	 * Set when the rejected-pictures view is built; it decides whether a finished upload updates
	 * the record directly or goes to payment.
	 */
	private boolean isFromFail = false;
	private boolean isNew = false;
	private LinearLayout btnLayout;
	/**
	 * Ids returned in "msg" for each uploaded photo, joined by commas, for example "a,b,c" after
	 * three uploads.
	 */
	private String photoUid = "";
	/**
	 * Index in photoPathList of the photo whose upload is in progress.
	 */
	private int position = 0;
	private ArrayList<String> photoPathList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.upload_physical);
		initSecTitlebar(R.string.title_upload_physical);
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		
		photoPathList = new ArrayList<String>();
		// After recreation the saved values are restored and no query is sent, so the screen comes
		// back to the photo list rather than to a status-driven view.
		if (savedInstanceState != null) {
			Log.i("UploadPhysicalActivity", "onCreate-->savedInstanceState != null");
			testId = savedInstanceState.getString("testId");
			path = savedInstanceState.getString("path");
			isNew = savedInstanceState.getBoolean("");
			photoPathList = savedInstanceState.getStringArrayList("photoPathList");
			isFromFail = savedInstanceState.getBoolean("isFromFail");
		}else {
			//从查询检测记录
			testId = getIntent().getStringExtra("testId");
			// The reply arrives in onJsonResponse under reqFlag 2 and chooses the view to show.
			sendRequest(new QueryHealthTestService(), 2);
			isNew =	getIntent().getBooleanExtra("reportNew", false);
			//如果没有隐藏上传报告的提示,则隐藏
			if(isNew && !PreferenceUtils.getBoolean(this, "reportFlag")){
				PreferenceUtils.setBoolean(this, "reportFlag", isNew);
			}
		}
		
		// Runs after the restore above, so the adapter is built over the restored photoPathList.
		initUploadReport();
		Log.i("UploadPhysicalActivity", "onCreate");
	}
	
	/**
	 * Resets to the description view with the photo list hidden; onJsonResponse calls it again for
	 * the not_exist and answered statuses, which rebinds the views and creates a new adapter.
	 */
	private void initUploadReport(){
		
		mLayoutDes = (LinearLayout) findViewById(R.id.layout_des);
		mLayoutPhotoList = (RelativeLayout) findViewById(R.id.layout_photo_list);
		btnLayout = (LinearLayout)findViewById(R.id.layout_bottom_button);
		img = (ImageView)findViewById(R.id.face_img);
		img.setImageResource(R.drawable.user_report_off);
		mLayoutPhotoList.setVisibility(View.GONE);
		
		Button uploadButton = (Button) findViewById(R.id.id_upload_btn);
		initListView();
		
		uploadButton.setOnClickListener(this);
		
	}
	
	private void initListView() {
		//初始化listview
		mPhotoListView = (ListView)findViewById(R.id.photo_listview);
		mPhotoListView.setVisibility(View.VISIBLE);
		Button upLoadPhotoBtn = (Button)findViewById(R.id.upload_photo_btn);
		Button selectPhotoBtn = (Button)findViewById(R.id.select_photo_btn);
		upLoadPhotoBtn.setOnClickListener(this);
		selectPhotoBtn.setOnClickListener(this);
		mAdapter = new PhotoListAdapter(UploadPhysicalActivity.this,photoPathList,mListener);
		mPhotoListView.setAdapter(mAdapter);
		Log.i("initListView", "size()="+photoPathList.size());
		// A non-empty list only happens after a restore, and in that case the list view is shown
		// instead of the description.
		if (photoPathList.size() > 0) {
			Log.i("initListView", "View.GONE="+View.GONE);
			mLayoutDes.setVisibility(View.GONE);
			mLayoutPhotoList.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Builds the result view for the report_answered status, wires its four buttons to onClick,
	 * and hides the upload views behind it.
	 */
	private void setReportResult(String constitution, String constitution2, String notes2){
		contentLayout.setVisibility(View.VISIBLE);
		View reportView = getPartView(R.layout.report_health_content);
		doctorTip = (TextView)reportView.findViewById(R.id.doctor_tip_txt);
		visitDoctor = (Button)reportView.findViewById(R.id.visit_doctor);
		visitDoctor.setOnClickListener(this);
		checkGoods = (Button)reportView.findViewById(R.id.check_btn);
		checkGoods.setOnClickListener(this);
		bodyType = (TextView)reportView.findViewById(R.id.your_body_txt);
		bodyDetail = (Button)reportView.findViewById(R.id.detail_bodyinfo);
		bodyDetail.setOnClickListener(this);
		bodyContent = (LinearLayout)reportView.findViewById(R.id.myhealth_body_detail);
		againBtn = (Button)reportView.findViewById(R.id.again_btn);
		againBtn.setOnClickListener(this);
		initBodyDetail(constitution, constitution2, notes2);
		contentLayout.addView(reportView);
		//把原界面隐藏
		mLayoutDes.setVisibility(View.GONE);
		mLayoutPhotoList.setVisibility(View.GONE);
	}
	
	/**
	 * 报告页面点的
	 * 初始化体质检测详情
	 * @param constitution
	 */
	private void initBodyDetail(String constitution, String constitution2, String notes2){
		Log.i("TestActivity", "initBodyDetail-->constitution="+constitution);
		// A missing constitution, or the text "null", becomes "0" before it is parsed as an int.
		if(constitution == null || constitution.equals("null") || constitution.equals("")){
			constitution = "0";
		}
		doctorTip.setText(notes2);
		// "0" in constitution2 means a single type: one detail block is added with its title
		// hidden. Otherwise the label joins both types and two titled blocks are added,
		// constitution first and then constitution2.
		if (constitution2.equals("0")) {
			Map<String, String> healthInfo = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
			bodyType.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
			View view = getPartView(R.layout.bodytest_detail);
			TextView bodyTypeTitle = (TextView)view.findViewById(R.id.myhealth_bodytype_title);
			TextView bodyInfoDetail = (TextView)view.findViewById(
					R.id.body_info_detail);
			bodyTypeTitle.setVisibility(View.GONE);//隐藏体质类型内容
			bodyInfoDetail.setText(healthInfo.get("info"));
			bodyContent.addView(view);
		}else{
			bodyType.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution))+"  兼向于  "+
					AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
		  // i == 0 fills the block for the primary type and i == 1 fills the block for the
		  // secondary type.
		  for (int i = 0; i < 2; i++) {
				View view = getPartView(R.layout.bodytest_detail);
				TextView bodyTypeTitle = (TextView)view.findViewById(R.id.myhealth_bodytype_title);
				TextView bodyInfoDetail = (TextView)view.findViewById(
						R.id.body_info_detail);
				Map<String, String> healthInfo;
				if (i==0) {
					healthInfo = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
					bodyTypeTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
				}else{
					healthInfo = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution2));
					bodyTypeTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution2)));
				}
				bodyInfoDetail.setText(healthInfo.get("info"));
				bodyContent.addView(view);
			}
		}
		
		
	}
	//联系医生
    private void setContact(){
        ContactDoctorDialog contactDoctorDlg = new ContactDoctorDialog(this, new ContactDoctorDialog.DialogListener() {
            @Override
            public void confirm(String contact) {
                // Sends the entered contact with reqFlag 3; onJsonResponse answers it with a
                // toast.
                sendRequest(new ContactDoctorService(), 3, contact);
            }
        });
        contactDoctorDlg.show();
    }
    
    //	检测等待界面
	private void setTestWait(){
		mLayoutDes.setVisibility(View.GONE);
		mLayoutPhotoList.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		View view = getPartView(R.layout.test_wait);
		contentLayout.addView(view);
	}

	private void setFailReportPic(List<String> list){
		// Setting this flag here sends the next finished upload to UpdateHealthTestService instead
		// of the payment screen.
		isFromFail = true;
		contentLayout.setVisibility(View.VISIBLE);
		View view = getPartView(R.layout.fail_reportpic_layout);
		ListView reportListView = (ListView)view.findViewById(R.id.photo_listview);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		// The adapter receives the display width minus 40 pixels.
		int width = wm.getDefaultDisplay().getWidth()-40;
		FailReportPicAdapter failAdapter = new FailReportPicAdapter(this,list,width);
		//listview footer
		View footerView = getLayoutInflater().inflate(R.layout.fail_upload_pic, reportListView, false);
		Button uploadAgain = (Button)footerView.findViewById(R.id.upload_again);
		uploadAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//弹出框
				UploadPhysicalDialog dialog = new UploadPhysicalDialog(UploadPhysicalActivity.this,mOperationListener,1);
				dialog.show();
			}
		});
		Button dontTest = (Button)footerView.findViewById(R.id.not_test);
		dontTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The footer is added before setAdapter, which older Android versions require.
		reportListView.addFooterView(footerView);
		reportListView.setAdapter(failAdapter);
		contentLayout.addView(view);
		//把原界面隐藏
		mLayoutDes.setVisibility(View.GONE);
		mLayoutPhotoList.setVisibility(View.GONE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		 //保存状态   
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("path", path);
		savedInstanceState.putStringArrayList("photoPathList", photoPathList);
		savedInstanceState.putString("testId", testId);
		savedInstanceState.putBoolean("isFromFail", isFromFail);
		Log.i("UploadPhysicalActivity","onSaveInstanceState-->"+path);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_upload_btn:
			UploadPhysicalDialog dialog = new UploadPhysicalDialog(UploadPhysicalActivity.this,mOperationListener,1);
			dialog.show();
			break;//上传报告结束
			
		case R.id.check_btn:
			Intent intent = new Intent(this, AllGoodsActivity.class);
			startActivity(intent);
			break;
			
		case R.id.detail_bodyinfo:
			// The button's own text carries the state: "详情" expands the detail panel and "收起"
			// collapses it.
			if (bodyDetail.getText().equals("详情")){
				//展开
				bodyContent.setVisibility(View.VISIBLE);
				bodyDetail.setText("收起");
			}else if (bodyDetail.getText().equals("收起")) {
				bodyContent.setVisibility(View.GONE);
				bodyDetail.setText("详情");
			}
			break;//检测详情
			
		case R.id.visit_doctor://联系医生
			setContact();
			break;
			
		case R.id.again_btn://重新上传
			// Clears the result views and returns to the description, so the user can start a new
			// upload.
			bodyContent.removeAllViews();
			contentLayout.removeAllViews();
			contentLayout.setVisibility(View.GONE);
			mLayoutDes.setVisibility(View.VISIBLE);
			mLayoutPhotoList.setVisibility(View.GONE);
			break;
			
		case R.id.upload_photo_btn:
			// Starts the upload chain by resetting position and photoUid and sending the first
			// photo with reqFlag 0; each reply in onJsonResponse sends the next photo.
			if (photoPathList.size()>0) {
				position = 0;
				photoUid = "";
				path = photoPathList.get(position);
				String token = PreferenceUtils.getString(this, "token");
				// createFile returns null for a missing file or one of 4 MB or more; no request is
				// sent then, so the chain does not start.
				if (createFile(path) != null) {
					sendRequestWithText(new UploadPhotoService(), "正在上传...", 0, token,"report",createFile(path),testId);
				}
			}
			break;//上传照片
			
		case R.id.select_photo_btn:
			// The 30-picture cap is checked only when the dialog opens; the picker is told the
			// current count through its "count" extra.
			if (photoPathList.size() < 30) {
				UploadPhysicalDialog selectPhotoDlg = new UploadPhysicalDialog(UploadPhysicalActivity.this,mOperationListener,1);
				selectPhotoDlg.show();
			}else{
				Toast.makeText(this, "最多选择30张图片", Toast.LENGTH_LONG).show();
			}
			
			break;//选择照片
		}
	}
	
	PhotoListAdapter.DelectPhotoListener mListener = new PhotoListAdapter.DelectPhotoListener() {
		
		@Override
		public void delect(int position) {
			// The size check ignores an index beyond the list. When the last picture is removed,
			// the view goes back to the description.
			if (photoPathList.size() > position) {
				photoPathList.remove(position);
			}
			mAdapter.notifyDataSetChanged();
			
			if (photoPathList.size() <= 0) {
				mLayoutDes.setVisibility(View.VISIBLE);
				mLayoutPhotoList.setVisibility(View.GONE);
			}
		}
	};
	
	UploadPhysicalDialog.OperationListener mOperationListener = new UploadPhysicalDialog.OperationListener() {
		
		@Override
		public void operation(int which) {
			switch (which) {
			// Gallery: TestPicActivity returns its picks under "pathlist" to request code 1.
			case 1://gallery
				Intent intent = new Intent(UploadPhysicalActivity.this, TestPicActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("count", photoPathList.size());
				startActivityForResult(intent, 1);
				
				break;
				
			case 2://camera
				String status = Environment.getExternalStorageState();  
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					// The camera output goes into a physicalPhoto folder on external storage,
					// which is created on first use.
					File filedir = new File(Environment.getExternalStorageDirectory() + "/physicalPhoto" );
					if (!filedir.exists()) {  
						filedir.mkdirs();  
					}
					// The 14-digit timestamp followed by "photo.jpg" gives each shot its own file
					// name.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date();
					String str = format.format(date);
					// path is set before the camera starts so that the request 0 result can add
					// it; it names the same file as fileTemp.
					path = Environment.getExternalStorageDirectory()+ "/physicalPhoto/"  + str + "photo.jpg";
					Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					File fileTemp = new File(filedir,str + "photo.jpg");
					
					Uri imageUri = Uri.fromFile(fileTemp);
					cameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					// EXTRA_OUTPUT makes the camera write the image to this file, so the request 0
					// result reads path and ignores the returned intent.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(cameraIntent, 0);
				} else {
					Toast.makeText(UploadPhysicalActivity.this, "存储卡不可用", Toast.LENGTH_LONG).show();
				}
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// A camera result clears any status view and shows the list with the new path
				// added.
				contentLayout.removeAllViews();
				contentLayout.setVisibility(View.GONE);
				mLayoutDes.setVisibility(View.GONE);
				mLayoutPhotoList.setVisibility(View.VISIBLE);
				photoPathList.add(path);
				mAdapter.notifyDataSetChanged();
				Log.i("onActivityResult", "UploadUtil.mPhotoList.size="+photoPathList.size());
			}else if (requestCode == 1) {
				ArrayList<String> pathList = data.getStringArrayListExtra("pathlist");
				Log.i("UploadPhysicalActivity", "UploadPhysicalActivity-->pathList-->"+pathList.size());
				// Every returned gallery path is appended, after any pictures already chosen.
				for (int i = 0; i < pathList.size(); i++) {
					photoPathList.add(pathList.get(i));
				}
				// Coming from the rejected-pictures view, contentLayout is cleared first so that
				// the list is visible again.
				if (isFromFail) {
					contentLayout.removeAllViews();
					contentLayout.setVisibility(View.GONE);
					mLayoutDes.setVisibility(View.GONE);
					mLayoutPhotoList.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				}else{
					mLayoutDes.setVisibility(View.GONE);
					mLayoutPhotoList.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				}
				
			}
		}else if (resultCode == 1008) {
			Log.i("UploadPhysicalActivity", "resultCode == 1008");
			setTestWait();
		}
	};

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		if((Integer)map.get("reqFlag")==0){
			Log.d("UploadPhysicalActivity", "onJsonResponse-->size="+photoPathList.size());
			map.get("msg").toString();
			// Example with three photos and server ids a, b and c: the first reply moves position
			// to 1 and uploads index 1, leaving photoUid "a,"; the second uploads index 2, leaving
			// "a,b,"; the third takes position to 3, past the last index 2, so "c" is appended
			// without a comma.
			position ++;
			if (position <= photoPathList.size()-1) {
				path = photoPathList.get(position);
				String token = PreferenceUtils.getString(this, "token");
				if (createFile(path) != null) {
					sendRequestWithText(new UploadPhotoService(), "正在上传...", 0, token,"report",createFile(path),testId);
				}
				// The id appended here belongs to the photo whose reply just arrived, not to the
				// one just sent.
				photoUid += map.get("msg").toString()+",";
			}else{
				photoUid += map.get("msg").toString();
				// With all photos sent, the joined ids either go with status "report_upload" under
				// reqFlag 1 or go to ConfirmPayActivity with request code 108.
				if (isFromFail) {
					sendRequest(new UpdateHealthTestService(), 1, "report_upload",photoUid);
				}else {
					Intent payIntent = new Intent(this, ConfirmPayActivity.class);
					payIntent.putExtra("entry_type", 1);
					payIntent.putExtra("testId", testId);
					payIntent.putExtra("photoUid", photoUid);
					startActivityForResult(payIntent, 108);
					Toast.makeText(UploadPhysicalActivity.this, "上传成功", Toast.LENGTH_LONG).show();
				}
				
				// In both branches, the end of the chain is broadcast with reportFlag false.
				Intent mIntent = new Intent("com.weltemex.health.refreshMessage");
				mIntent.putExtra("reportFlag", false);
				sendBroadcast(mIntent);
			}
			
		}else if ((Integer)map.get("reqFlag")==1) {
			//更新状态为用户已经上传图片
			if (isFromFail) {
				//删除sp中的值
				PreferenceUtils.delString(this, "reportFlag");
				Toast.makeText(UploadPhysicalActivity.this, "上传成功", Toast.LENGTH_LONG).show();
				setTestWait();
			}
			
		}else if ((Integer)map.get("reqFlag")==2) {
			//查询测试记录
			if (map.get("status").equals("not_exist")) {
				//测试前界面
				mLayoutDes.setVisibility(View.VISIBLE);
				initUploadReport();
			}else if (map.get("status").equals("upload")||
					map.get("status").equals("report_upload")||
					"censored".equals(map.get("status"))||
					"report_censored".equals(map.get("status"))) {
				//检测前的等待界面
				setTestWait();
			}else if (map.get("status").equals("unqualified")) {
				// nothing to show for this status
			}else if(map.get("status").equals("answered")){
				mLayoutDes.setVisibility(View.VISIBLE);
				initUploadReport();
			}else if(map.get("status").equals("report_answered")){
				// Both report statuses set reportFlag to true before building their view.
				PreferenceUtils.setBoolean(this, "reportFlag", true);
				setReportResult(map.get("constitution").toString(), map.get("constitution2").toString(), map.get("notes2").toString());
			}else if(map.get("status").equals("report_unqualified")){
				PreferenceUtils.setBoolean(this, "reportFlag", true);
				// unqualifiedList is cast to a list of picture strings for FailReportPicAdapter.
				setFailReportPic((List<String>)map.get("unqualifiedList"));
			}
			
		}else if ((Integer)map.get("reqFlag")==3) {
			//联系医生
			Toast.makeText(UploadPhysicalActivity.this, "已提交", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns the file only if it exists and is under 4 MB. The size is whole megabytes by integer
	 * division, so 4,194,303 bytes gives 3 and passes, while 4,194,304 bytes gives 4 and is
	 * rejected with a toast.
	 */
	private File createFile(String path){
		File file = new File(path);
		if (file.exists()) {
			long size =file.length()/(1024*1024);
			if (size>=4) {
				Toast.makeText(UploadPhysicalActivity.this, "上传的文件太大，重新上传", Toast.LENGTH_LONG).show();
				file = null;
			}
		}else{
			file = null;
		}
		return file;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // StatService calls are paired with onPause so that page time is recorded.
        StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	/**
	 * Inflates with a null parent, so the root layout attributes are not applied; callers add the
	 * view to contentLayout or bodyContent themselves.
	 */
	public View getPartView(int layout){
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(layout,null);
		return view;
	}		

}
