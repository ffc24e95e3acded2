/*
 * Confirmation dialog with two modes. setCardNum shows a card number for approval, while
 * setUnBindCardDialog hides that row and puts its text in the title. Both store an
 * UploadPhysicalDialog.OperationListener: confirm reports operation(0) to it, while cancel and
 * close only cancel the dialog.
 */
package com.weltemex.health.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.health.R;

public class ConfirmAddCardDialog extends Dialog implements android.view.View.OnClickListener {

	/**内容显示*/
	private LinearLayout textContent;
	/** 标题*/
	private TextView titleTxt;
	/** 卡号*/
	private TextView cardNumberTxt;
	/**确定*/
	private Button confirmBtn;
	/** 取消*/
	private Button cancleBtn;
	/** 关闭*/
	private Button closeBtn;
	
	public ConfirmAddCardDialog(Context context, int theme){
		super(context,theme);
		setContentView(R.layout.confirm_dialog_layout);
		initView();
	}

	private void initView() {
		textContent = (LinearLayout)findViewById(R.id.text_content);
		titleTxt = (TextView)findViewById(R.id.dialog_title);
		cardNumberTxt = (TextView)findViewById(R.id.text2);
		confirmBtn = (Button)findViewById(R.id.confirm_btn);
		cancleBtn = (Button)findViewById(R.id.cancl_btn);
		closeBtn= (Button)findViewById(R.id.close);
		confirmBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}
	
	/**
	 * Shared by both setters, so the last call wins. One of them must run before confirm is
	 * tapped, because onClick calls the listener without a check.
	 */
	UploadPhysicalDialog.OperationListener callBack;
	public void setCardNum(String number,UploadPhysicalDialog.OperationListener  callBack){
		this.callBack = callBack;
		cardNumberTxt.setText(number);
	}
	public void setUnBindCardDialog(String text,UploadPhysicalDialog.OperationListener callBack){
		this.callBack = callBack;
		textContent.setVisibility(View.GONE);		
		titleTxt.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn://确定
			// Confirm does not cancel the dialog itself.
			callBack.operation(0);
			break;
		case R.id.close:
		case R.id.cancl_btn://取消
			cancel();
			break;
		}
	}
	

}
