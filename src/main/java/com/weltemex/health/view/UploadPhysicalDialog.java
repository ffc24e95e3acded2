/*
 * A full-width dialog docked at the bottom offers album, camera and cancel buttons and reports the
 * choice as an int to OperationListener. With type 1, either action button reports and closes at
 * once. With type 0, the caller can call setButtonText to switch into a confirm state. In that
 * state, album reports 3 and closes, while the second button only restores the original labels.
 * The button labels themselves hold this state, so the onClick text comparisons must match the
 * strings set in setButtonText.
 */
package com.weltemex.health.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.weltemex.health.R;

public class UploadPhysicalDialog extends Dialog{

	private Context mContext;
	private OperationListener mOperation;
	private int type;//类型，0: 选择后可确定或重新选择; 1: 直接选择或拍照
	private Button selectBtn, takePhotoBtn;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	/**
	 * Handles all three buttons, despite its name, by switching on the view id.
	 */
	View.OnClickListener mOnCancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_from_photo:
				
				// In type 0, a label other than confirm reports 1 and leaves the dialog open for a
				// later confirm; the confirm label reports 3 and closes.
				if(type == 0 && !selectBtn.getText().equals(mContext.getString(R.string.confirm))){
					mOperation.operation(1);
				} else if(type == 0 && selectBtn.getText().equals(mContext.getString(R.string.confirm))){
					mOperation.operation(3);
					cancel();
				}
				if(type == 1){
					mOperation.operation(1);
					cancel();
				}
				break;
			case R.id.take_photo:
				
				if(type == 1){
					mOperation.operation(2);
					cancel();
				} else {
					// This label means the confirm state is active; resetting both labels returns
					// to the first state without calling the listener.
					if(takePhotoBtn.getText().equals("重新选择")){
						selectBtn.setText("从相册中选择");
						takePhotoBtn.setText("拍照");
					} else {
						mOperation.operation(2);
						cancel();
					}
				}
				break;
			case R.id.cancel_button:
				cancel();
				break;

			default:
				break;
			}
		}
	};
	
	public UploadPhysicalDialog(Context context, OperationListener operation, int type) {
		super(context, R.style.Dialog);
		
		mContext = context;
		mOperation = operation;
		this.type = type;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.upload_physical_dialog, null);
		setContentView(view);
		
		lp = getWindow().getAttributes();
		
		lp.width = WindowManager.LayoutParams.FILL_PARENT; // 设置宽度
		lp.gravity = Gravity.BOTTOM;
		// Zero dim leaves the screen behind undimmed; the fill-parent width and bottom gravity
		// dock the dialog edge to edge.
		lp.dimAmount = 0.0f; // 去背景遮盖
		lp.alpha = 1.0f;
		
		getWindow().setAttributes(lp);
		
		selectBtn = (Button)findViewById(R.id.select_from_photo);
		takePhotoBtn = (Button)findViewById(R.id.take_photo);
		Button cancelBtn = (Button)findViewById(R.id.cancel_button);
		
		selectBtn.setOnClickListener(mOnCancelListener);
		takePhotoBtn.setOnClickListener(mOnCancelListener);
		cancelBtn.setOnClickListener(mOnCancelListener);
		
		
	}
	
	/**
	 * Puts the buttons into the confirm state that onClick detects by label; onClick only acts on
	 * that state when type is 0.
	 */
	public void setButtonText(){
		selectBtn.setText(R.string.confirm);
		takePhotoBtn.setText("重新选择");
	}
	
	public interface OperationListener{
		
		/**1: 从相册选择; 2: 拍照; 3: 确定**/
		void operation(int which);
	}

	@Override
	protected void onStop() {
		Log.i("UploadPhysicalDialog", "onStop()");
		super.onStop();
	}

	
	
}
