/*
 * Collects the user's sex, birth year, weight and height and sends them to the server. The
 * "mytype" extra picks the mode. With 0, the skip button is shown and saving goes through
 * SaveHealthService. Otherwise the stored values are queried first to fill the form, and saving
 * goes through UploadHealthTestA. Each sendRequest flag (0 query, 1 save, 5 upload) comes back as
 * "reqFlag" in onJsonResponse, which then fills the form, opens the main screen, or finishes. The
 * selected sex is kept in a field that the radio group updates.
 */
package com.weltemex.health.uil.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.QueryHealthDataService;
import com.weltemex.health.ctl.net.service.SaveHealthService;
import com.weltemex.health.ctl.net.service.UploadHealthTestA;
import com.weltemex.health.uil.MainActivity;

import java.util.Calendar;
import java.util.Map;

public class MyInfoActivity extends BaseActivity{
	
	private static final String TAG = "MyInfoActivity";
	private RadioGroup mSexRG;
	private EditText mBirthdayET;
	private EditText mWeightET;
	private EditText mHeightET;
	private Button mSaveButton;
	private Button skipBtn;
	
	private ImageView birthdayLine;
	private ImageView weightLine;
	private ImageView heightLine;
	private String userName;
	
	private int type=-1;//0，显示跳过按钮并保存健康档案；其他，先查询已有信息
	/**
	 * Stays "male" until the radio group reports another choice, and is sent as-is when saving.
	 */
	private String gender="male";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		mSexRG = (RadioGroup)findViewById(R.id.id_sex_rg);
		mBirthdayET = (EditText)findViewById(R.id.id_birthday_ET);
		mWeightET = (EditText)findViewById(R.id.id_weight_ET);
		mHeightET = (EditText)findViewById(R.id.id_height_ET);
		mSaveButton = (Button)findViewById(R.id.id_save_bn);
		birthdayLine = (ImageView)findViewById(R.id.id_birthday_line);
		weightLine = (ImageView)findViewById(R.id.id_weight_line);
		heightLine = (ImageView)findViewById(R.id.id_height_line);
		
		 skipBtn= (Button) this.findViewById(R.id.skip_bn);
		skipBtn.setOnClickListener(mOnClickListener);
	 
 
		mBirthdayET.setOnFocusChangeListener(mOnFocusChangeListener);
		mWeightET.setOnFocusChangeListener(mOnFocusChangeListener);
		mHeightET.setOnFocusChangeListener(mOnFocusChangeListener);
		mSaveButton.setOnClickListener(mOnClickListener);
		
		// A missing extra gives -1, which takes the query branch below.
		type = this.getIntent().getIntExtra("mytype", -1);
		
		if(type==0){
			skipBtn.setVisibility(View.VISIBLE);
		}else{
			// Flag 0 routes the reply to setInfo, which fills the form with the stored values.
			sendRequest(new QueryHealthDataService(), 0,PreferenceUtils.getString(this, "token"));
		}
		
		initSecTitlebar(R.string.my_info);
		// RadioGroup.check fires this listener too, so a sex loaded by setInfo also updates
		// gender.
		setRGFunction();
	}
	
	private void setRGFunction(){
		mSexRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.id_radio_male:
					gender = "male";
					break;
					
				case R.id.id_radio_female:
					gender = "female";
					break;

				default:
					break;
				}
				
			}
		});
	}
	/**
	 * Colours the underline of the focused field with the title bar colour and greys the other
	 * two. Losing focus does nothing, because the field that gains focus repaints all three lines.
	 */
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				switch (v.getId()) {
				case R.id.id_birthday_ET:
					birthdayLine.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
					weightLine.setBackgroundColor(Color.GRAY);
					heightLine.setBackgroundColor(Color.GRAY);
					break;
					
				case R.id.id_weight_ET:
					birthdayLine.setBackgroundColor(Color.GRAY);
					weightLine.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
					heightLine.setBackgroundColor(Color.GRAY);
					break;
					
				case R.id.id_height_ET:
					birthdayLine.setBackgroundColor(Color.GRAY);
					weightLine.setBackgroundColor(Color.GRAY);
					heightLine.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
					break;
				default:
					break;
				}
			}
			
		}
	};
	/**
	 * Checks birth year, weight and height in that order and stops at the first failure, showing
	 * that field's toast. For example, weight "9.5" parses to 9, which is below 10, so it is
	 * rejected.
	 */
	private void saveMyInfo(){
		final Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(System.currentTimeMillis());
		String birth = mBirthdayET.getText().toString();
		String weight = mWeightET.getText().toString();
		String height = mHeightET.getText().toString();
		
		// Empty or non-numeric fields parse to 0, which falls below every lower bound below, so such a
		// field is rejected with its toast.
		int birthday = parseInt(birth);
		int weightInt = parseInt(weight);
		int heightInt = parseInt(height);
		
		// The year is accepted from 1900 up to the current calendar year, both ends inclusive.
		if(birthday>calendar.get(Calendar.YEAR) || birthday <1900){
			Toast.makeText(this, "请输入正确年份！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// Weight must be 10 to 150 and height 20 to 230, both ends inclusive.
		if(weightInt >150 || weightInt<10){
			Toast.makeText(this, "请输入正确体重！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		if(heightInt>230 || heightInt< 20){
			Toast.makeText(this, "请输入正确身高！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		
		// The raw field text is sent, not the truncated number, so "172.9" passes the check as 172
		// but goes out as "172.9".
		if(type==0){
			sendRequest(new SaveHealthService(),1,mWeightET.getText(),gender,mHeightET.getText(),mBirthdayET.getText());
		}else{
			// Flag 5 makes the reply finish this screen. The constitution is taken from the
			// application's current health message.
			sendRequest(new UploadHealthTestA(),5,mWeightET.getText(),gender,mHeightET.getText(),mBirthdayET.getText(),MyApplication.getInstance().getHealthMessage().getConstitution());
		}
		
	}
	
	/**
	 * Null, empty or non-numeric text (such as a lone ".") gives 0; decimals truncate toward zero,
	 * so "172.9" becomes 172.
	 */
	private int parseInt(String intStr){
		if(intStr==null || intStr.equals(""))
			return 0;
		else
			try{
				return (int)Float.parseFloat(intStr);
			}catch(NumberFormatException e){
				return 0;
			}
	}
	
	
	/**
	 * Empty values leave their field unchanged. Any gender other than "male" checks the female
	 * button. Weight and height are shown truncated, so "65.8" becomes "65".
	 */
	private void setInfo(Map<String, Object> values){
		if(values.get("gender").toString() != null && !values.get("gender").toString().equals("")){
			if(values.get("gender").toString().equals("male")){
				mSexRG.check(R.id.id_radio_male);
			}else{
				mSexRG.check(R.id.id_radio_female);
			}
		}
		if(values.get("birthday").toString() != null && !values.get("birthday").toString().equals(""))
			mBirthdayET.setText(values.get("birthday").toString());
		if(values.get("weight").toString() != null && !values.get("weight").toString().equals(""))
			mWeightET.setText((int)(Float.parseFloat(values.get("weight").toString()))+"");
		if(values.get("height").toString() != null && !values.get("height").toString().equals(""))
			mHeightET.setText((int)(Float.parseFloat(values.get("height").toString()))+"");
		
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> values) {
		super.onJsonResponse(values);
		if(values!=null){
			Log.i(TAG, "weight="+values.get("weight"));
			// The flag passed to sendRequest comes back here and selects the branch.
			switch((Integer)values.get("reqFlag")){
			case 0:
				setInfo(values);
				break;
			case 1:
				// After a save, clears the cached health message and queries it again. It then
				// opens the main screen and finishes the activities tracked by AppManager.
				MyApplication.getInstance().setHealthMessage(null);
				sendRequestShowing(new QueryHealthDataService(), false,0,PreferenceUtils.getString(this, "token"));
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();;
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case 5:
				finish();
				break;
				
			}
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//	保存健康档案
			case R.id.id_save_bn:
				saveMyInfo();
				break;
			// Skip follows the same route as a successful save (flag 1), but without sending
			// anything.
			case R.id.skip_bn:
				MyApplication.getInstance().setHealthMessage(null);
				sendRequestShowing(new QueryHealthDataService(), false,0,PreferenceUtils.getString(MyInfoActivity.this, "token"));
				Intent intent = new Intent(MyInfoActivity.this, MainActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();;
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
				
			 
			default:
				break;
			}
			
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Statistics tracking is paired: started on resume and stopped on pause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
