/*
 * About screen showing the app name and the versionName from the application's PackageInfo. The
 * update button sends an UpdateService request under request flag 1. dataCallBack passes the reply
 * for that flag to UpdateClient's dialog, which decides what to show.
 */
package com.weltemex.health.uil.user;

import java.util.Map;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.common.UpdateClient;
import com.weltemex.health.ctl.net.service.UpdateService;

/**
 * 关于：应用名、版本号和检查更新
 */
public class AboutAppActivity extends BaseActivity {

	// 检查更新后仍留在本页，不需要处理消息
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initSecTitlebar(R.string.about);
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version_code)).setText("版本号："
				+ MyApplication.getInstance().getPackageInfo().versionName);
		// The click goes to this activity's onClick, which first lets BaseActivity handle its own
		// views.
		findViewById(R.id.about_update_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.about_update_btn) {
			PackageInfo info = MyApplication.getInstance().getPackageInfo();
			// The 1 is the request flag that dataCallBack checks. The version code, package name
			// and "official" are passed on to UpdateService.
			sendRequest(new UpdateService(), 1, info.versionCode, info.packageName, "official");
		}
	}

	@Override
	public void dataCallBack(Map<String, Object> map) {
		// 与启动页相同，不论状态都交给更新对话框判断
		if ((Integer) map.get("reqFlag") == 1) {
			// This activity is the dialog's context, so the dialog opens over the about screen.
			UpdateClient.getUpdateClient().showDialog(this, map, true, handler);
		}
	}
}
