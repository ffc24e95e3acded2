/*
 * Bottom sheet with save, give-up and cancel buttons that reports the user's choice to an
 * OperationListener. Every button cancels the dialog first and then calls the matching listener
 * method. The back key is routed to the listener's cancel as well, so back behaves like the cancel
 * button.
 */
package com.weltemex.health.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.weltemex.health.R;

public class RecordOperationDialog extends Dialog implements android.view.View.OnClickListener {

	public interface OperationListener {
		void save();
		void giveup();
		void cancel();
	}

	private OperationListener mOperationListener;

	public RecordOperationDialog(Context context,OperationListener listener) {
		super(context, R.style.Dialog);
		// Must come before the findViewById calls, since it sets the content view they search.
		initWindowAttributes(context);

		Button saveButton = (Button) findViewById(R.id.save_record_btn);
		Button giveupButton = (Button) findViewById(R.id.giveup_record_btn);
		Button cancelButton = (Button) findViewById(R.id.cancel_button);

		saveButton.setOnClickListener(this);
		giveupButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		mOperationListener = listener;
	}

	private void initWindowAttributes(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.record_operation_dialog,null);
		setContentView(layout);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		// A zero dim amount leaves the screen behind the sheet undimmed.
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_record_btn:
			cancel();
			mOperationListener.save();
			break;
		case R.id.giveup_record_btn:
			cancel();
			mOperationListener.giveup();
			break;
		case R.id.cancel_button:
			cancel();
			mOperationListener.cancel();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super dismisses the dialog, then the listener is told cancel, the same as for the cancel
		// button.
		super.onBackPressed();
		mOperationListener.cancel();
	}
}
