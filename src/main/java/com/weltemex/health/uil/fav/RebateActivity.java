/*
 * Menu screen for rebates with two text entries: one opens the rebate application screen and the
 * other the rebate record screen. Each click is first passed to the base class, then starts the
 * screen that matches the view id.
 */
package com.weltemex.health.uil.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;

/**
 * 返利
 */
public class RebateActivity extends BaseActivity {
	
	private TextView applyRebate;
	private TextView rebateRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_layout);
		initView();
	}
	
	private void initView() {
		initSecTitlebar(R.string.rebate_title);
		applyRebate = (TextView) findViewById(R.id.apply_rebate);
		applyRebate.setOnClickListener(this);
		rebateRecord = (TextView) findViewById(R.id.rebate_record);
		rebateRecord.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.apply_rebate:
			Intent intent = new Intent(RebateActivity.this, ApplyRebateActivity.class);
			startActivity(intent);
			break;
		case R.id.rebate_record:
			Intent it = new Intent(RebateActivity.this, RebateRecordActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

}
