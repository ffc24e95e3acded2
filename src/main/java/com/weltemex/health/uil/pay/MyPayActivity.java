/*
 * Entry screen that links to the bank cards, orders and delivery addresses. onResume shows a red
 * marker on the card row until the "cardRed" preference is true. MyCardActivity sets that
 * preference when it opens, so the marker goes once the card screen has been visited.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.ctl.PreferenceUtils;

/**
 * 我的支付
 */
public class MyPayActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout myCardLayout;
	private RelativeLayout myOrderLayout;
	private RelativeLayout receiveAddressLayout;
	private ImageView redIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_pay);
		initView();
	}

	@Override
	protected void onResume() {
		// This runs on every resume, including the return from MyCardActivity, so the marker
		// updates without a restart.
		super.onResume();
		if (PreferenceUtils.getBoolean(this, "cardRed")) {
			redIcon.setVisibility(View.GONE);
		} else {
			redIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		myCardLayout = (RelativeLayout) findViewById(R.id.mycard_layout);
		myOrderLayout = (RelativeLayout) findViewById(R.id.myorder_layout);
		receiveAddressLayout = (RelativeLayout) findViewById(R.id.receive_address_layout);
		redIcon = (ImageView) findViewById(R.id.red_icon);
		myCardLayout.setOnClickListener(this);
		myOrderLayout.setOnClickListener(this);
		receiveAddressLayout.setOnClickListener(this);

		initSecTitlebar(R.string.my_pay_title_str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycard_layout:
			Intent intent = new Intent(MyPayActivity.this, MyCardActivity.class);
			startActivity(intent);
			break;
		case R.id.myorder_layout:
			Intent myOrderIntent = new Intent(MyPayActivity.this,
					OrderListActivity.class);
			startActivity(myOrderIntent);
			break;
		case R.id.receive_address_layout:

			Intent addressIntent = new Intent(MyPayActivity.this,
					ManagerAddressActivity.class);
			// Passing false opens the address list in manage mode, where a tap opens the editor
			// instead of returning a choice.
			addressIntent.putExtra("isFromBuy", false);
			startActivity(addressIntent);
			break;
		default:
			break;
		}
	}
}
