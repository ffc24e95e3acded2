/*
 * Shows an update prompt built from a map of server fields and, if the user accepts, downloads and
 * opens the package installer. showDialog decides from status, versionCode and flags. download
 * runs the transfer on a plain thread and posts progress and the outcome back through a
 * main-looper Handler held by the singleton. Every path ends by sending message 0 to the caller's
 * Handler, except a successful forced update and a failed forced download. The failed forced
 * download loops back into showDialog, so the forced prompt keeps returning until a download
 * succeeds.
 */
package com.weltemex.health.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.MyApplication;
import com.weltemex.health.R;

/**
 * 版本更新：服务器版本号(versionCode)大于本机时提示更新，下载安装包后打开安装界面。
 * 没有新版本、或用户放弃非强制更新时，给next发送消息0，调用方继续（启动页由此进入自动登录）。
 * flags为"1"表示强制更新：对话框不可取消，也没有"以后再说"按钮；其他值为可选更新。
 * manualCheck为true（关于页面"检查更新"）时，没有新版本会提示已是最新版本。
 */
public class UpdateClient {

	private static UpdateClient updateClient;

	/**
	 * Bound to the main looper so the download thread can touch views created on the main thread
	 * only through posted Runnables.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static UpdateClient getUpdateClient() {
		if (updateClient == null) {
			updateClient = new UpdateClient();
		}
		return updateClient;
	}

	public void showDialog(final Context context, final Map<String, Object> updateMap, final boolean manualCheck,
			final Handler next) {
		// A missing key becomes the text "null", and that or any other non-numeric value throws
		// NumberFormatException. Either way versionCode stays 0, which lands in the no-update
		// branch for any non-negative installed versionCode.
		int versionCode = 0;
		try {
			versionCode = Integer.parseInt(String.valueOf(updateMap.get("versionCode")));
		} catch (NumberFormatException e) {
		}
		// 查询失败或服务器版本不比本机新，都按没有新版本处理
		if (!"ok".equals(updateMap.get("status"))
				|| versionCode <= MyApplication.getInstance().getPackageInfo().versionCode) {
			if (manualCheck) {
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			// Returns right after signalling, so no dialog is shown and the caller proceeds on
			// message 0.
			next.sendEmptyMessage(0);
			return;
		}
		// Only the exact String "1" forces the update; null, an Integer 1 or any other value gives
		// an optional update.
		final boolean force = "1".equals(updateMap.get("flags"));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本" + updateMap.get("versionName"));
		// String.valueOf keeps a missing info key from throwing and shows the text null instead.
		builder.setMessage(String.valueOf(updateMap.get("info")));
		// A forced dialog ignores back and outside taps, which leaves only the update button.
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No message is sent here; download signals next later, depending on the outcome.
				download(context, updateMap, manualCheck, next, force);
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					next.sendEmptyMessage(0);
				}
			});
			// Dismissing with the back key counts as declining too, so the caller is still
			// released; this is registered only when the dialog is cancelable.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					next.sendEmptyMessage(0);
				}
			});
		}
		builder.show();
	}

	/**
	 * 后台下载安装包并显示进度，完成后打开安装界面；失败时强制更新重新提示，否则继续
	 */
	private void download(final Context context, final Map<String, Object> updateMap, final boolean manualCheck,
			final Handler next, final boolean force) {
		View view = LayoutInflater.from(context).inflate(R.layout.update_download, null);
		((TextView) view.findViewById(R.id.update_project_name)).setText(context.getString(R.string.app_name)
				+ updateMap.get("versionName"));
		final TextView progressTxt = (TextView) view.findViewById(R.id.update_progress_txt);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		progressBar.setMax(100);
		progressTxt.setText("0%");
		// Non-cancelable, so the progress dialog closes only through dismiss in the final posted
		// Runnable.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("正在下载").setView(view)
				.setCancelable(false).show();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used then.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// The name is fixed, so each download overwrites the previous package file.
		final File apk = new File(dir, "health.apk");
		final String url = String.valueOf(updateMap.get("url"));
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length; progress is then never posted
					// and stays at 0%.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int count = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// count * 100L keeps the product in long: 30,000,000 bytes times 100
							// would overflow int. With 1,500,000 of 3,000,000 bytes read, the
							// result is 50.
							final int percent = (int) (count * 100L / length);
							// One post is queued per read chunk of up to 4096 bytes.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(percent);
									progressTxt.setText(percent + "%");
								}
							});
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// ok is set only after every close has returned, so an exception anywhere,
					// including in close, counts as failure.
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local because the anonymous Runnable can capture only final
				// variables.
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (success) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK lets startActivity work even when context is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							// After a forced update the caller is not released, so the flow stops
							// at the installer.
							if (!force) {
								next.sendEmptyMessage(0);
							}
						} else {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
							if (force) {
								// Re-shows the prompt with the same map and flags, so the user can
								// retry until a download succeeds.
								showDialog(context, updateMap, manualCheck, next);
							} else {
								next.sendEmptyMessage(0);
							}
						}
					}
				});
			}
		}.start();
	}
}
