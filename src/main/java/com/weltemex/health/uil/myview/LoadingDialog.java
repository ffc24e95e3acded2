/*
 * Shows a centered dialog built from the loadingdialog layout, with one line of text that
 * setLoadText can change after construction. The window is set to leave the screen behind it
 * undimmed and to stay fully opaque.
 */
package com.weltemex.health.uil.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltemex.health.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private TextView loadtext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater
				.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);
		setContentView(layout);

		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;

		// A dim amount of zero leaves the screen behind the dialog at full brightness.
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);

	}

	public void setLoadText(String content) {
		loadtext.setText(content);
	}

}
