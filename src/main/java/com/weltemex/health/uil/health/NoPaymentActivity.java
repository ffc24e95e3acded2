/*
 * Shows the no_payment layout under the upload-physical title bar and holds no logic or state of
 * its own.
 */
package com.weltemex.health.uil.health;

import android.os.Bundle;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;

/**
 * 未缴费界面
 *
 */
public class NoPaymentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_payment);
		this.initSecTitlebar(R.string.title_upload_physical);
	}
	
}
