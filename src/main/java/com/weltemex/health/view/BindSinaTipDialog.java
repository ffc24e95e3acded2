/*
 * Tip dialog with a title and a single confirm button; the constructor inflates
 * bind3rd_tip_dialog, and tapping confirm simply cancels the dialog.
 */
package com.weltemex.health.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltemex.health.R;

public class BindSinaTipDialog extends Dialog implements android.view.View.OnClickListener {

	/** 标题*/
	private TextView titleTxt;
	/**确定*/
	private Button confirmBtn;

	
	/**
	 * The content view must be set before initView, because findViewById only finds views once
	 * content exists.
	 */
	public BindSinaTipDialog(Context context, int theme){
		super(context,theme);
		setContentView(R.layout.bind3rd_tip_dialog);
		initView();
	}

	private void initView() {
		titleTxt = (TextView)findViewById(R.id.dialog_title);
		confirmBtn = (Button)findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn://确定
			cancel();
			break;
		}
	}
}
