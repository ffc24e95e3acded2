/*
 * Centered dialog that asks for a contact number, prefilled from the "contact" preference when one
 * is stored. Commit passes the entered text to the DialogListener given to the constructor and
 * then closes. An empty entry shows a toast and keeps the dialog open, and cancel closes without
 * calling the listener.
 */
package com.weltemex.health.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltemex.health.R;
import com.weltemex.health.ctl.PreferenceUtils;

/**
 * 联系医生
 */
public class ContactDoctorDialog extends Dialog {
	
	private LayoutInflater inflater;
	private Activity mActivity;
	private WindowManager.LayoutParams lp;
	private EditText contact;
	/**
	 * Must not be null, since commit calls it without a check.
	 */
	private DialogListener mDialogListener;
	
	public interface DialogListener {
		void confirm(String contact);
	}
	
	public ContactDoctorDialog(Activity context,DialogListener dialogListener) {
		super(context, R.style.Dialog);
		
		mActivity = context;
		this.mDialogListener = dialogListener;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.contact_doctor_dialog,null);
		setContentView(layout);
		setDialogWindow();
		initView();
	}
	
	private void setDialogWindow() {
		lp = getWindow().getAttributes();		
		// Only gravity and alpha change; the width is left as it is.
		lp.gravity=Gravity.CENTER;
		lp.alpha=1.0f;
		getWindow().setAttributes(lp);		
	}
	
	private void initView() {
		contact = (EditText) findViewById(R.id.id_contact_et);
		String number = PreferenceUtils.getString(mActivity, "contact");
		// A null or empty stored value skips the prefill.
		if (null != number && !number.equals("")) {
			contact.setText(number);
		}
		Button confirm = (Button)findViewById(R.id.commit_btn);
		Button cancelBtn = (Button)findViewById(R.id.cancel_btn);
		confirm.setOnClickListener(mOnCancelListener);
		cancelBtn.setOnClickListener(mOnCancelListener);
	}
	
	View.OnClickListener mOnCancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_btn:
					cancel();
					break;
			
			case R.id.commit_btn:
				String number = contact.getText().toString();
				// Only emptiness is checked; any non-empty text, digits or not, is passed on.
				if (null == number || number.equals("")) {
					Toast.makeText(mActivity, "您输入的号码格式有误，请输入正确的电话号码", Toast.LENGTH_LONG).show();
				}else {
					// The listener is notified first, and only then is the dialog cancelled.
					mDialogListener.confirm(number);
					cancel();
				}
				
				break;
				
			default:
				break;
			}		
			
		}	
		
	};
}
