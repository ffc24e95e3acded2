/*
 * Collects a delivery address from the form, validates it and sends it to the server through
 * AddAddressService. On an "ok" reply it hands the saved GoodsAddress back to the calling screen.
 * The region field is not typed into: lifting a finger off it hides the keyboard and opens
 * ProvinceActivity, whose result fills the province, city and district codes and the region text.
 * The one GoodsAddress instance gd runs through all of this. The region result sets its
 * pre-address, the save click sets the other fields, and the response handler adds the
 * server-assigned id before returning it with result code 1002.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.BaseRegions;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.ToastUtil;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.net.service.AddAddressService;

import java.util.Map;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener
{
	private EditText userName;
	private EditText userPhoneNum;
	private EditText addressDetail;
	private EditText addressSheng;
	private Button saveButton;
	private GoodsAddress gd;
	/**
	 * Filled from the region picker's result. The city and district codes start empty, while the
	 * province code starts null.
	 */
	private String cityCode = "";
	private String districtCode = "";
	private String provinceCode;
	private BaseRegions provinceBean;
	private BaseRegions cityBean;
	private BaseRegions countyBean;
	private CheckBox isSetDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_address);
		iniView();
	}

	private void iniView()
	{
		gd = new GoodsAddress();
		initSecTitlebar(R.string.add_good_address_str);
		isSetDefault = (CheckBox) findViewById(R.id.is_set_default);
		saveButton = (Button) findViewById(R.id.save_button);
		userName = (EditText) findViewById(R.id.user_name);
		userPhoneNum = (EditText) findViewById(R.id.user_phoneNum);
		addressSheng = (EditText) findViewById(R.id.address_sheng);
		addressDetail = (EditText) findViewById(R.id.address_detail);
		saveButton.setOnClickListener(this);
		addressSheng.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_UP acts, so one tap opens the picker once. Returning false still
				// lets the EditText handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(addressSheng.getWindowToken(), 0);
						
					Intent it = new Intent(AddAddressActivity.this, ProvinceActivity.class);
					startActivityForResult(it, 1000);
				}
				return false;
			}
		});

		// A non-empty stored contact value pre-fills the phone field.
		String contact = PreferenceUtils.getString(this, "contact");
		if (!contact.equals(""))
		{
			userPhoneNum.setText(contact);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_button:
			// Validation stops at the first failing field and shows its toast. Nothing is sent in
			// that case.
			if (checkInfo())
			{
				String userNameStr = userName.getText().toString().trim();
				String phoneNumStr = userPhoneNum.getText().toString().trim();
				String addressDetailStr = addressDetail.getText().toString().trim();
				gd.setName(userNameStr);
				gd.setDetailAddress(addressDetailStr);
				gd.setPhoneNumber(phoneNumStr);
				gd.setProvinceCode(provinceCode);
				gd.setCityCode(cityCode);
				gd.setDistrictCode(districtCode);
				// The default flag is sent as the string "1" or "0".
				if (isSetDefault.isChecked())
				{
					gd.setDefault("1");
				} else
				{
					gd.setDefault("0");
				}
				AddAddressService service = new AddAddressService();
				service.setGoodsAddress(gd);
				// Flag 1 comes back as reqFlag in onJsonResponse and selects the save branch
				// there.
				sendRequest(service,1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map)
	{
		// An empty map skips the handling below but is still passed to the base class.
		if (map.size() > 0)
		{
			int key = (Integer) map.get("reqFlag");
			switch (key)
			{
			case 1:
				// Any status other than "ok" leaves the screen open. On "ok", the msg value
				// becomes the new address id.
				if (map.get("status").equals("ok"))
				{
					gd.setId(map.get("msg").toString());
					Intent intent = new Intent();
					intent.putExtra("goodsAddress", gd);
					// The caller reads result code 1002, with the filled GoodsAddress stored under
					// "goodsAddress".
					setResult(1002, intent);
					finish();
				}
				break;

			default:
				break;
			}
		}
		super.onJsonResponse(map);
	}

	/**
	 * Checks in order: name present, phone present, phone format via Util.checkPhone, region text
	 * present, detail present. All values are trimmed, so input made only of spaces counts as
	 * empty.
	 */
	private boolean checkInfo()
	{
		boolean flag = true;
		String userNameStr = userName.getText().toString().trim();
		String phoneNumStr = userPhoneNum.getText().toString().trim();
		String addressStr = addressSheng.getText().toString().trim();
		String addressDetailStr = addressDetail.getText().toString().trim();
		if (TextUtils.isEmpty(userNameStr))
		{
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_name_hint);
		} else if (TextUtils.isEmpty(phoneNumStr))
		{
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_phone_hint);
		} else if (!Util.checkPhone(phoneNumStr))
		{
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_phone_error_hint);
		} else if (TextUtils.isEmpty(addressStr))
		{
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_sheng_shi);
		} else if (TextUtils.isEmpty(addressDetailStr))
		{
			flag = false;
			ToastUtil.getInstance().showShortToast(R.string.input_detail_address_str);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result 1001 is read, and the request code is not checked. A deeper region level is
		// used only when every shallower level came back. Codes for levels that were not returned
		// are cleared.
		if (data != null)
		{
			if (resultCode == 1001)
			{
				provinceBean = (BaseRegions) data.getSerializableExtra("p");
				cityBean = (BaseRegions) data.getSerializableExtra("c");
				countyBean = (BaseRegions) data.getSerializableExtra("co");
				if (provinceBean != null && cityBean != null && countyBean != null)
				{
					provinceCode = provinceBean.getRegionCode();
					cityCode = cityBean.getRegionCode();
					districtCode = countyBean.getRegionCode();
					// Names are joined with no separator, so province "A", city "B" and county "C"
					// give "ABC".
					gd.setPreAddress(provinceBean.getRegionName() + cityBean.getRegionName() + countyBean.getRegionName());
					addressSheng.setText(provinceBean.getRegionName() + cityBean.getRegionName() + countyBean.getRegionName());
				} else if (provinceBean != null && cityBean != null && countyBean == null)
				{
					provinceCode = provinceBean.getRegionCode();
					cityCode = cityBean.getRegionCode();
					districtCode = "";
					addressSheng.setText(provinceBean.getRegionName() + cityBean.getRegionName());
					gd.setPreAddress(provinceBean.getRegionName() + cityBean.getRegionName());
				} else if (provinceBean != null && cityBean == null && countyBean == null)
				{
					provinceCode = provinceBean.getRegionCode();
					cityCode = "";
					districtCode = "";
					addressSheng.setText(provinceBean.getRegionName());
					gd.setPreAddress(provinceBean.getRegionName());
				}
			}
			// The base class is called only when data is non-null.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
}
