/*
 * Bottom-anchored, full-width confirmation sheet built on upload_physical_dialog. Its photo-picker
 * button is relabelled as confirm, the take-photo button is hidden, and the mark passed to the
 * constructor rides on the confirm button's tag. Confirming opens ChargeTestActivity with that
 * mark, finishes the host activity and cancels the dialog; cancel only closes it.
 */
package com.weltemex.health.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.uil.health.ChargeTestActivity;

public class ConfirmDialog extends Dialog{

	private LayoutInflater inflater;
	private Activity mContext;
	private WindowManager.LayoutParams lp;

	public ConfirmDialog(Activity context,String mark) {
		super(context, R.style.Dialog);
		
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.upload_physical_dialog,null);
		setContentView(layout);
		// The window attributes are read, changed and written back; MATCH_PARENT width with BOTTOM
		// gravity makes the sheet span the bottom of the screen.
		lp = getWindow().getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		lp.alpha=1.0f;
		getWindow().setAttributes(lp);

		TextView title = (TextView)findViewById(R.id.dialog_title);
		title.setVisibility(View.VISIBLE);
		Button confirm = (Button)findViewById(R.id.select_from_photo);
		confirm.setText(R.string.confirm);
		// Stored on the button so the shared click listener can read it back.
		confirm.setTag(mark);
		Button photoBtn = (Button)findViewById(R.id.take_photo);
		photoBtn.setVisibility(View.GONE);
		Button cancelBtn = (Button)findViewById(R.id.cancel_button);
		cancelBtn.setText(R.string.cancle);
		confirm.setOnClickListener(mOnCancelListener);
		cancelBtn.setOnClickListener(mOnCancelListener);
	}
	
	View.OnClickListener mOnCancelListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_button:
					cancel();
					break;
			case R.id.select_from_photo:
				// Only "A" takes the first branch, with request code 3; any other mark, "B"
				// included, launches with mark "B" and request code 4.
				if(v.getTag().equals("A")){
					Intent intent = new Intent(mContext,ChargeTestActivity.class);
					intent.putExtra("mark", "A");
					mContext.startActivityForResult(intent, 3);
					mContext.finish();
				}else{
					Intent intent = new Intent(mContext,ChargeTestActivity.class);
					intent.putExtra("mark", "B");
					mContext.startActivityForResult(intent, 4);
					mContext.finish();
				}
				cancel();
				break;
			default:
				break;
			}		
			
		}	
		
	};
}
