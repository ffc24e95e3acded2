/*
 * Lets the user capture or pick a face photo, uploads it, and then either opens payment
 * confirmation or reports the upload through a second request. The upload button shows a dialog
 * whose listener starts the gallery picker (request 1) or the camera (request 0), or uploads the
 * file at path. Both activity results store the chosen file in path and show it in faceImg.
 * onJsonResponse branches on reqFlag: 0 means the upload finished and 2 means the follow-up update
 * finished. path, healthCode and openType survive activity recreation through the saved instance
 * state.
 */
package com.weltemex.health.uil.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.common.pic.TestPicActivity;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.UpdateHealthTestService;
import com.weltemex.health.ctl.net.service.UploadPhotoService;
import com.weltemex.health.uil.pay.ConfirmPayActivity;
import com.weltemex.health.view.UploadPhysicalDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UploadFacePhotoActivity extends BaseActivity implements
		OnClickListener {

	private Button uploadBtn;
	private Button uploadError;

	private ImageView faceImg;
	private String path = null;
	private String healthCode;
	private int openType = 0;
	private UploadPhysicalDialog dialog;
	private RelativeLayout mLayoutPhotoList;
	private LinearLayout mLayoutDes;
	private TextView prompt;
	private TextView require;
	private String uid = "";
	/**
	 * Dialog callback: which 1 opens the picker, which 2 opens the camera, and any other value
	 * uploads whatever file path currently names.
	 */
	UploadPhysicalDialog.OperationListener mOperationListener = new UploadPhysicalDialog.OperationListener() {

		@Override
		public void operation(int which) {
			switch (which) {

			case 1:
				Intent intent = new Intent(UploadFacePhotoActivity.this,
						TestPicActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1);
				break;
			case 2:
				// The camera branch runs only when external storage is mounted, because the photo
				// is written to a physicalPhoto folder on that storage.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File photoDir = new File(Environment
							.getExternalStorageDirectory()
							+ "/physicalPhoto");
					if (!photoDir.exists()) {
						photoDir.mkdirs();
					}
					// File names have one-second resolution, so two captures within the same
					// second reuse one file name.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date();
					String str = formatter.format(date);
					// path is set before the camera starts so that onSaveInstanceState can keep it
					// if the activity is recreated while the camera is open. onActivityResult then
					// reads the file from path.
					path = Environment.getExternalStorageDirectory()
							+ "/physicalPhoto/" + str + "photo.jpg";
					Intent camera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(photoDir, str + "photo.jpg");
					Uri uri = Uri.fromFile(f);
					camera.putExtra("orientation", 0);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(camera, 0);
				} else {
					Toast.makeText(UploadFacePhotoActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
				}

				break;
			default:
				String token = PreferenceUtils.getString(
						UploadFacePhotoActivity.this, "token");
				// createFile returns null for a missing or oversized file, so nothing is sent in
				// those cases. The second call repeats the same check to get the File to send.
				if (createFile(path) != null) {
					// Request flag 0 routes the response to the first branch of onJsonResponse.
					sendRequestWithText(new UploadPhotoService(), "正在上传...", 0, token,
							"pic", createFile(path));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The restore keys match onSaveInstanceState, where "answer" holds healthCode. On a fresh
		// start openType comes from the intent key "opentype", spelled differently from the saved
		// key "openType".
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			openType = savedInstanceState.getInt("openType");
			healthCode = savedInstanceState.getString("answer");
			Log.i("UploadFacePhotoActivity",
					"onCreate get the savedInstanceState+IntTest=+path=" + path);
			Log.i("UploadFacePhotoActivity",
					"onCreate get the savedInstanceState+IntTest=+openType="
							+ openType);
			Log.i("UploadFacePhotoActivity",
					"onCreate get the savedInstanceState+IntTest=+healthCode="
							+ healthCode);

		} else {
			healthCode = getIntent().getStringExtra("answer");
			openType = getIntent().getIntExtra("opentype", 0);
		}
		setContentView(R.layout.upload_physical);
		initView();
	}

	private void initView() {
		initSecTitlebar(R.string.myhealth_title_b);
		faceImg = (ImageView) findViewById(R.id.face_img);
		faceImg.setImageResource(R.drawable.user_head_off);
		uploadBtn = (Button) findViewById(R.id.id_upload_btn);
		uploadBtn.setOnClickListener(this);
		uploadError = (Button) findViewById(R.id.cancel_test_btn);
		uploadError.setVisibility(View.GONE);
		mLayoutPhotoList = (RelativeLayout) findViewById(R.id.layout_photo_list);
		mLayoutPhotoList.setVisibility(View.GONE);
		mLayoutDes = (LinearLayout) findViewById(R.id.layout_des);
		mLayoutDes.setVisibility(View.VISIBLE);
		prompt = (TextView) this.findViewById(R.id.photo_prompt);
		prompt.setText(R.string.upload_face);
		require = (TextView) this.findViewById(R.id.photo_require);
		require.setText(R.string.face_photo_require);
		dialog = new UploadPhysicalDialog(
				UploadFacePhotoActivity.this, mOperationListener, 0);

		// A non-null path here means a photo was already chosen before recreation, so the dialog
		// and the preview are shown again and the user can upload it.
		if (path != null) {
			if (dialog != null) {
				dialog.show();
				dialog.setButtonText();
			}

			ImageLoader.getInstance().displayImage("file:///" + path, faceImg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_upload_btn:
			dialog.show();
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("path", path);
		savedInstanceState.putString("answer", healthCode);
		savedInstanceState.putInt("openType", openType);
		Log.i("UploadFacePhotoActivity", "onSaveInstanceState--path-->" + path);
		Log.i("UploadFacePhotoActivity", "onSaveInstanceState--healthCode-->"
				+ healthCode);
		Log.i("UploadFacePhotoActivity", "onSaveInstanceState--openType-->"
				+ openType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("UploadFacePhotoActivity", "onDestroy");
		// Cancelling the dialog keeps its window from outliving the activity.
		if (dialog != null) {
			dialog.cancel();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResult", "resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// Camera result: a thumbnail is shown from the "data" extra if one exists, then
			// ImageLoader replaces it with the full file written to path.
			if (requestCode == 0) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					// the camera may return an intent without extras when it wrote to EXTRA_OUTPUT
					if (bundle != null) {
						Bitmap bitmap = (Bitmap) bundle.get("data");
						faceImg.setImageBitmap(bitmap);
					}
				}
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					dialog.setButtonText();
				}
				ImageLoader.getInstance()
						.displayImage("file:///" + path, faceImg);
			} else if (requestCode == 1) {
				// Picker result: the first entry of "pathlist" becomes path, and the dialog
				// buttons are updated for upload.
				List<String> pathList = data.getStringArrayListExtra("pathlist");
				path = pathList.get(0);
				ImageLoader.getInstance().displayImage("file:///" + path,
						faceImg);
				dialog.setButtonText();
			}
		} else if (resultCode == 1007) {
			setResult(1006);
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		if (map != null && map.size() > 0) {
			// reqFlag tells which request answered: 0 for the photo upload and 2 for
			// UpdateHealthTestService.
			if (((Integer) map.get("reqFlag")).intValue() == 0) {
				// The upload response's msg is kept as uid. It is passed on to ConfirmPayActivity
				// or to the update request.
				uid = map.get("msg").toString();
				Log.e("hwp", "uid" + uid);
				if (openType == 0) {
					if (uid != null) {
						if (dialog != null || dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(UploadFacePhotoActivity.this, "上传成功",
								Toast.LENGTH_LONG).show();
						if (openType == 0) {
							Log.i("UploadFacePhotoActivity", "openType-->"
									+ openType);
							Intent confirmPayIntent = new Intent(
									UploadFacePhotoActivity.this,
									ConfirmPayActivity.class);
							confirmPayIntent.putExtra("entry_type", 0);
							confirmPayIntent.putExtra("healthCode", healthCode);

							confirmPayIntent.putExtra("uid", uid);
							startActivityForResult(confirmPayIntent, 107);
						}
					} else {
						Toast.makeText(UploadFacePhotoActivity.this, "上传失败",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// When openType is non-zero, the uid is reported through
					// UpdateHealthTestService with flag 2. Its response comes back through the
					// reqFlag 2 branch below.
					sendRequest(new UpdateHealthTestService(), 2, "upload",
							uid);
				}

			} else if (((Integer) map.get("reqFlag"))
					.intValue() == 2) {
				// The faceFlag preference is removed and a refreshMessage broadcast carries
				// faceFlag false, so receivers can update their state. The screen then closes with
				// result 1006.
				PreferenceUtils.delString(UploadFacePhotoActivity.this,
						"faceFlag");
				Intent mIntent = new Intent("com.weltemex.health.refreshMessage");
				mIntent.putExtra("faceFlag", false);
				sendBroadcast(mIntent);
				Log.i("UploadFacePhotoActivity", "UpdateHealthTestService-->" + "success");
				setResult(1006);
				finish();
			}
		}
	}

	/**
	 * Integer division by 1024 * 1024 rejects files of 4 MiB and above. For example, 4,194,304
	 * bytes gives 4 and is rejected, while 4,194,303 bytes gives 3 and is accepted.
	 */
	private File createFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			if (f.length() / (1024 * 1024) >= 4) {
				Toast.makeText(UploadFacePhotoActivity.this, "上传的文件太大,重新上传",
						Toast.LENGTH_LONG).show();
				f = null;
			}
		} else {
			f = null;
		}

		return f;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// StatService.onResume and StatService.onPause are called as a pair around the visible
		// period so page time is recorded.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {

		StatService.onPause(this);

		super.onPause();
	}
}
