/*
 * Asks for a contact number, prefilled from the saved contact preference, and submits it with the
 * photoUid extra through ConfirmContactService. A confirm click checks the input first, and
 * onJsonResponse closes the screen once the request tagged 0 reports status ok.
 */
package com.weltemex.health.uil.fav;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.ConfirmContactService;

import java.util.Map;

public class ConfirmPhoneActivity extends BaseActivity {
	
	private EditText phoneEdt;
	private String photoUid;
	private Button confirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_phone_layout);
		initView();
	}
	
	private void initView() {
		initSecTitlebar(R.string.confirm_contact_title);
		photoUid = getIntent().getStringExtra("photoUid");
		phoneEdt = (EditText) findViewById(R.id.phone_edt);
		phoneEdt.setText(PreferenceUtils.getString(this, "contact"));
		confirmBtn = (Button) findViewById(R.id.confirm);
		// Passing this works because BaseActivity is a click listener; onClick below calls its
		// handler first.
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.confirm:
			if(phoneEdt.getText().toString() == null || phoneEdt.getText().toString().equals("")) {
				Toast.makeText(ConfirmPhoneActivity.this, "联系方式不能为空", Toast.LENGTH_LONG).show();
			} else if(phoneEdt.getText().toString().length() != 11) {
				Toast.makeText(ConfirmPhoneActivity.this, "请输入正确的联系方式", Toast.LENGTH_LONG).show();
			} else if(photoUid == null || photoUid.equals("")) {
				Toast.makeText(ConfirmPhoneActivity.this, "照片uid不能为空", Toast.LENGTH_LONG).show();
			} else {
				// Tag 0 is the value onJsonResponse compares against reqFlag to recognize this
				// reply.
				sendRequest(new ConfirmContactService(),0, 
						phoneEdt.getText().toString(),
						photoUid);
			}
			break;
		}
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> obj) {
		super.onJsonResponse(obj);
		// 获取请求类型
		int reqTag = (Integer) obj.get("reqFlag");
		if (reqTag == 0) {
			// Any other status leaves the screen open with no message shown here.
			if (((String) obj.get("status")).equals("ok")) {
				Toast.makeText(ConfirmPhoneActivity.this, "已提交", Toast.LENGTH_LONG).show();
				ConfirmPhoneActivity.this.finish();
			}
		}
	}

}
