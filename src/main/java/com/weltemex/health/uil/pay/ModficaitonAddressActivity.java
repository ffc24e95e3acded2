/*
 * Edits one delivery address passed in as the "goodsAddress" extra, then saves it to the server or
 * deletes it there. onCreate runs iniView before iniData because iniData fills the views that
 * iniView looks up. The region codes live in provinceCode, cityCode and districtCode: they are
 * seeded from the address and replaced by the region picker's result. Save copies the form and
 * these codes into the same GoodsAddress object and sends it with flag 0, while delete sends the
 * id with flag 1. On an "ok" reply the screen finishes with result 1003 (saved, carrying the
 * address) or 1004 (deleted, carrying its id).
 */
package com.weltemex.health.uil.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.BaseRegions;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.ctl.ToastUtil;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.net.service.ModifyAddressService;
import com.weltemex.health.ctl.net.service.RemoveAddressService;

import java.util.Map;

/**
 * 修改地址界面
 */
public class ModficaitonAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText nameEt;
	private EditText phoneEt;
	private EditText addressEt;// 显示 省市区
	private EditText detailAddressEt;
	private CheckBox defaultCB;
	private Button delBt;
	private Button saveBt;

	/**
	 * These are the codes that save writes back. They start empty and are overwritten by iniData
	 * and by the picker's result.
	 */
	private String provinceCode = "";
	private String cityCode = "";
	private String districtCode = "";

	private GoodsAddress goodsAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_address);
		iniView();
		iniData();

	}

	private void iniData() {
		goodsAddress = (GoodsAddress) getIntent().getSerializableExtra(
				"goodsAddress");
		// Without the extra, every field stays blank and the codes stay empty.
		if (goodsAddress != null) {
			provinceCode = goodsAddress.getProvinceCode();
			cityCode = goodsAddress.getCityCode();
			districtCode = goodsAddress.getDistrictCode();
			nameEt.setText(goodsAddress.getName());
			phoneEt.setText(goodsAddress.getPhoneNumber());
			addressEt.setText(goodsAddress.getPreAddress());
			detailAddressEt.setText(goodsAddress.getDetailAddress());
			// "1" marks the default address, and any other value leaves the box unchecked.
			if (goodsAddress.getDefault().equals("1")) {
				defaultCB.setChecked(true);
			} else {
				defaultCB.setChecked(false);
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void iniView() {

		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.sec_title_txt)).setText(R.string.modification_address_str);
		nameEt = (EditText) findViewById(R.id.name_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		addressEt = (EditText) findViewById(R.id.address_et);
		detailAddressEt = (EditText) findViewById(R.id.address_detail_et);
		defaultCB = (CheckBox) findViewById(R.id.is_set_default);
		delBt = (Button) findViewById(R.id.del_bt);
		delBt.setOnClickListener(this);
		saveBt = (Button) findViewById(R.id.save_bt);
		saveBt.setOnClickListener(this);

		// Tapping the region field hides the keyboard and opens ProvinceActivity with request
		// 1000. Returning false lets the EditText still handle the touch itself.
		addressEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on the finger lift opens one picker per tap, not one per move event.
				if (event.getAction() == event.ACTION_UP) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							addressEt.getWindowToken(), 0);
					Intent it = new Intent(ModficaitonAddressActivity.this,
							ProvinceActivity.class);
					startActivityForResult(it, 1000);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_bt:
			// Nothing is sent unless every check passes. checkInfo has already shown the reason
			// for the first failure.
			if (checkInfo()) {
				String userNameStr = nameEt.getText().toString().trim();
				String phoneNumStr = phoneEt.getText().toString().trim();
				String addressDetailStr = detailAddressEt.getText().toString()
						.trim();
				// The object received in the intent is changed in place, and that same object is
				// returned on success.
				goodsAddress.setName(userNameStr);
				goodsAddress.setDetailAddress(addressDetailStr);
				goodsAddress.setPhoneNumber(phoneNumStr);
				goodsAddress.setProvinceCode(provinceCode);
				goodsAddress.setCityCode(cityCode);
				goodsAddress.setDistrictCode(districtCode);

				if (defaultCB.isChecked()) {
					goodsAddress.setDefault("1");
				} else {
					goodsAddress.setDefault("0");
				}

				ModifyAddressService service = new ModifyAddressService();
				service.setGd(goodsAddress);
				sendRequest(service, 0);

			}
			break;
		case R.id.del_bt:
			// Delete sends the id at once, with no confirmation step.
			sendRequest(new RemoveAddressService(), 1, goodsAddress.getId());
			break;
		}
	}

	/**
	 * 检查信息是否正确
	 */
	private boolean checkInfo() {
		// The checks run in a fixed order and stop at the first failure: name, phone present,
		// phone format via Util.checkPhone, region text, detail. For example, an empty name
		// together with a bad phone shows only the name hint. The region check looks at the
		// displayed text, not at the codes.
		boolean flag = true;
		String userNameStr = nameEt.getText().toString().trim();
		String phoneNumStr = phoneEt.getText().toString().trim();
		String addressStr = addressEt.getText().toString().trim();
		String addressDetailStr = detailAddressEt.getText().toString().trim();
		if (TextUtils.isEmpty(userNameStr)) {
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_name_hint);
		} else if (TextUtils.isEmpty(phoneNumStr)) {
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_phone_hint);
		} else if (!Util.checkPhone(phoneNumStr)) {
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_phone_error_hint);
		} else if (TextUtils.isEmpty(addressStr)) {
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_sheng_shi);
		} else if (TextUtils.isEmpty(addressDetailStr)) {
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_detail_address_str);
		}
		return flag;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> paramMap) {
		if (paramMap.size() > 0) {
			int flag = (Integer) paramMap.get("reqFlag");
			switch (flag) {
			case 0:
				// Any status other than "ok" keeps the screen open, and the base handler still
				// runs below.
				if (paramMap.get("status").equals("ok")) {
					Toast.makeText(ModficaitonAddressActivity.this, "修改成功",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					// ManagerAddressActivity only looks at the result code and reloads, whatever
					// the extra holds.
					intent.putExtra("goodsAddress", goodsAddress);
					setResult(1003, intent);
					finish();
				}
				break;
			case 1:
				if (paramMap.get("status").equals("ok")) {
					Toast.makeText(ModficaitonAddressActivity.this, "删除成功",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("addressId", goodsAddress.getId());
					setResult(1004, intent);
					finish();
				}
				break;
			}
		}
		super.onJsonResponse(paramMap);
	}

	/**
	 * Kept as fields so the last picked regions outlive the onActivityResult call.
	 */
	private BaseRegions provinceBean;
	private BaseRegions cityBean;
	private BaseRegions countyBean;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Result 1001 carries province "p", city "c" and county "co". A partial pick clears
			// the codes it lacks. For example, picking just a province clears the earlier city
			// and district codes. With no province, nothing changes.
			if (resultCode == 1001) {
				provinceBean = (BaseRegions) data.getSerializableExtra("p");
				cityBean = (BaseRegions) data.getSerializableExtra("c");
				countyBean = (BaseRegions) data.getSerializableExtra("co");
				if (provinceBean != null && cityBean != null
						&& countyBean != null) {
					provinceCode = provinceBean.getRegionCode();
					cityCode = cityBean.getRegionCode();
					districtCode = countyBean.getRegionCode();
					// The names are joined with no separator, so the field shows them run
					// together.
					addressEt.setText(provinceBean.getRegionName()
							+ cityBean.getRegionName()
							+ countyBean.getRegionName());
				} else if (provinceBean != null && cityBean != null) {
					provinceCode = provinceBean.getRegionCode();
					cityCode = cityBean.getRegionCode();
					districtCode = "";
					addressEt.setText(provinceBean.getRegionName()
							+ cityBean.getRegionName());
				} else if (provinceBean != null && cityBean == null
						&& countyBean == null) {
					provinceCode = provinceBean.getRegionCode();
					cityCode = "";
					districtCode = "";
					addressEt.setText(provinceBean.getRegionName());
				}
			}
			// The base handler is reached only when the result carries an intent.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
