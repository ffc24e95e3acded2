/*
 * Collects an after-sale service request for one order. The order id and the list of service types
 * arrive in the launching Intent, and the phone field is prefilled from the "contact" preference.
 * Tapping the type row opens a dropdown list built from that list, and picking an item stores its
 * id in typeId and its name in the label. Confirm checks the phone and the chosen type, then sends
 * SaveCustomService with reqFlag 0. An "ok" response shows a toast and closes the screen.
 */
package com.weltemex.health.uil.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.ServiceTypeAdapter;
import com.weltemex.health.bean.CustomServiceType;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.SaveCustomService;

import java.util.ArrayList;
import java.util.Map;

public class CustomerServiceActivity extends BaseActivity {

	private EditText phoneEdt, reasonEdt;
	private RelativeLayout typeLayout;
	private TextView serviceType;
	private PopupWindow mPop;
	private Button confirm, cancl;
	/**
	 * Read unchecked from the Intent; the popup adapter and item clicks index into it, so it must
	 * be present before the type row is tapped.
	 */
	private ArrayList<CustomServiceType> customServiceTypes;
	/**
	 * typeId stays empty until a popup item is picked.
	 */
	private String orderId, typeId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service_layout);
		customServiceTypes = (ArrayList<CustomServiceType>) getIntent().getSerializableExtra("customServiceTypes");
		initView();
	}

	private void initView() {
		initSecTitlebar(R.string.service_title);
		phoneEdt = (EditText) findViewById(R.id.phone_edt);
		typeLayout = (RelativeLayout)findViewById(R.id.type_spinner);
		serviceType = (TextView)findViewById(R.id.type_txt);
		reasonEdt = (EditText)findViewById(R.id.reason_txt);
		confirm = (Button)findViewById(R.id.confirm);
		cancl = (Button)findViewById(R.id.cancl);
		typeLayout.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancl.setOnClickListener(this);
		orderId = getIntent().getStringExtra("orderId");
		phoneEdt.setText(PreferenceUtils.getString(this, "contact"));
	}

	/**
	 * 弹出菜单
	 */
	private void showPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup takes the width of typeLayout so the list lines up under the row it drops
		// from.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.type_layout, null, true);
		mPop = new PopupWindow(rootView, typeLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView listView = (ListView) rootView.findViewById(R.id.type_lst);
		ServiceTypeAdapter adapter = new ServiceTypeAdapter(this, customServiceTypes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes customServiceTypes directly, so the adapter must show that list
				// in order.
				CustomerServiceActivity.this.typeId = customServiceTypes.get(position).getId();
				CustomerServiceActivity.this.serviceType.setText(customServiceTypes.get(position).getName());
				mPop.dismiss();
			}
		});
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setContentView(rootView);
		mPop.showAsDropDown(typeLayout, 0, 0);
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		// Only reqFlag 0 is handled; a response that is not "ok" leaves the screen open with no
		// message.
		int key = (Integer) map.get("reqFlag");
		switch (key) {
		case 0:
			if (map.get("status").equals("ok")) {
				Toast.makeText(CustomerServiceActivity.this, "申请已提交，请等待客服人员与您联系",  Toast.LENGTH_LONG).show();
				CustomerServiceActivity.this.finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.confirm:
			if(phoneEdt.getText().toString().equals("")||phoneEdt.getText().toString() == null){
				Toast.makeText(this, "联系电话不能为空",  Toast.LENGTH_LONG).show();
				return;
			}
			// Numbers shorter than 11 characters are rejected; longer ones are not limited here.
			if(phoneEdt.getText().toString().length()<11){
				Toast.makeText(this, "请输入正确的电话号码",  Toast.LENGTH_LONG).show();
				return;
			}
			// The check reads the label text, not typeId, so it passes whenever the label is
			// non-empty.
			if(serviceType.getText().toString().equals("")||serviceType.getText().toString() == null){
				Toast.makeText(this, "请选择售后类型",  Toast.LENGTH_LONG).show();
				return;
			}
			sendRequest(new SaveCustomService(),0, orderId, typeId, phoneEdt.getText()
					.toString(), reasonEdt.getText().toString());
			break;
		case R.id.type_spinner:
			// The popup is built on the first tap and reused after that; later taps only toggle
			// whether it shows.
			if (mPop == null) {
				showPopWindow();
			} else {
				if (mPop.isShowing()) {
					mPop.dismiss();
				} else {
					mPop.showAsDropDown(typeLayout, 0, 0);
				}
			}
			break;
		case R.id.cancl:
			CustomerServiceActivity.this.finish();
			break;
		}
	}
}
