/*
 * Shows alert dialogs through one lazily created shared instance, and the alertDialog field keeps
 * at most one of them open at a time. Both show methods build a new dialog only when none is held
 * or the held one is no longer showing, so a call made while one is visible does nothing. Button
 * handlers dismiss the dialog and clear the field, and the positive buttons also send message 0 to
 * the caller's Handler.
 */
package com.weltemex.health.ctl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class DialogUtil {
	
	private static DialogUtil instance = null;
	
	private DialogUtil() {
		
	}
	
	public static DialogUtil getInstance() {
		if(instance==null) {
			instance = new DialogUtil();
		}
		return instance;
	}
	
	/**
	 * Both show methods share this field; when it is null or holds a dialog that is not showing,
	 * the next call may create a new dialog.
	 */
	private AlertDialog alertDialog;
	
	public void showDoubleBtnDialog(int tip, int title, int btnOK, int btnExit, final Handler handler, Activity act) {
		
		if(alertDialog==null||!alertDialog.isShowing()) {
			// tip is used as the title resource and title as the message resource.
			alertDialog = new AlertDialog.Builder(act).setTitle(tip)
					.setMessage(title).setPositiveButton(btnOK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler.sendEmptyMessage(0);
							alertDialog = null;
						}
					}).setNegativeButton(btnExit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							alertDialog = null;

						}
					}).create();
			// Touching outside closes the dialog without running either listener, so the field
			// keeps a dialog that is not showing, and the isShowing check treats that as free.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
		
	}
	
	public void showSingleBtnDialog(int title,int btnOK,Context act,final Handler handler) {
		if(alertDialog==null||!alertDialog.isShowing()) {
			alertDialog = new AlertDialog.Builder(act).setMessage(title)
					.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(0);
							dialog.dismiss();
							alertDialog = null;
						}
					}).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}
	

}
