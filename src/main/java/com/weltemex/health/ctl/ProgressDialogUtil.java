/*
 * Shows one progress dialog at a time through a lazily created shared instance. It shows either a
 * platform ProgressDialog with the caller's message or a LoadingDialog with the text last set by
 * setProgressDialogText. Each show call first closes whatever either field holds, so the two kinds
 * are not left open together. closeProgressDialog dismisses and clears both fields.
 */
package com.weltemex.health.ctl;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import com.weltemex.health.uil.myview.LoadingDialog;

public class ProgressDialogUtil {
	
	private static ProgressDialogUtil instance;
	
	private LoadingDialog dialog;
	/**
	 * This field is public, so callers can reach the platform dialog directly; closeProgressDialog
	 * sets it back to null.
	 */
	public ProgressDialog pdialog;

	/**
	 * It is read only when a LoadingDialog is built, so setProgressDialogText affects the next
	 * show and not a dialog already visible.
	 */
	private String showStr = "正在加载...";

	public static ProgressDialogUtil getInstance() {
		if (instance == null) {
			instance = new ProgressDialogUtil();
		}
		return instance;
	}

	public void showProgressDialog(Context context, String message, boolean cancelable) {
		closeProgressDialog();
		pdialog = new ProgressDialog(context);
		pdialog.setCancelable(cancelable);
		pdialog.setMessage(message);
		pdialog.setCanceledOnTouchOutside(false);
		if (!pdialog.isShowing()) {
			pdialog.show();
		}
	}

	/**
	 * 显示加载中
	 * 
	 * @param context
	 */
	public void showProgressDialog(Context context) {
		try {
			closeProgressDialog();

			dialog = new LoadingDialog(context);
			dialog.setLoadText(showStr);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			if (!dialog.isShowing()) {

				dialog.show();

			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
			dialog = null;
		}

	}

	/**
	 * 设置加载中提示字符
	 * 
	 * @param text
	 */
	public void setProgressDialogText(String text) {
		this.showStr = text;
	}

	/**
	 * 关闭弹出框
	 */
	public void closeProgressDialog() {
		try {
			if (pdialog != null) {
				pdialog.dismiss();
				pdialog = null;
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			dialog = null;
		}
	}

}
