package com.weltemex.health.uil.fav;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.common.OptionsUtil;
import com.weltemex.health.common.pic.TestPicActivity;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.UploadPhotoService;
import com.weltemex.health.view.UploadPhysicalDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ApplyRebateActivity extends BaseActivity {
    private ImageView posImg;
    private Button uploadBtn;
    private UploadPhysicalDialog dialog;
    private String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Path must be restored before initView, because initView uses it to decide whether to
        // reopen the dialog.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            Log.i("ApplyRebateActivity", "onCreate get the savedInstanceState+IntTest=+StrTest=" + path);
        }
        setContentView(R.layout.apply_rebate_layout);
        initView();
    }

    private void initView() {
        initSecTitlebar(R.string.myhealth_title_b);
        posImg = (ImageView) findViewById(R.id.pos_img);
        uploadBtn = (Button) findViewById(R.id.id_upload_btn);
        uploadBtn.setOnClickListener(this);
        // mOperationListener is an instance field initializer, so it is already set when onCreate
        // builds the dialog.
        dialog = new UploadPhysicalDialog(this, mOperationListener, 0);
        // A non-null path here means the activity was recreated after a photo was picked or a
        // capture started. The dialog is shown again and the file at path is previewed.
        if (path != null) {
            if (dialog != null) {
                dialog.show();
                dialog.setButtonText();
            }
            ImageLoader.getInstance().displayImage("file:///" + path, posImg,
                    OptionsUtil.getReportOption());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ApplyRebateActivity", "onDestroy");
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("path", path);
        Log.i("ApplyRebateActivity", "onSaveInstanceState--path-->" + path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "requestCode=" + requestCode);
        if (resultCode == RESULT_OK) {
            Bitmap bmp = null;
            // Camera result. The "data" thumbnail is shown only if the camera returns one. Then
            // the full image written to path, which was set before the camera started, is loaded
            // into the same view.
            if (requestCode == 0) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bmp = (Bitmap) extras.get("data");
                        posImg.setImageBitmap(bmp);
                    }
                }
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                    dialog.setButtonText();
                }
                ImageLoader.getInstance().displayImage("file:///" + path, posImg,
                        OptionsUtil.getReportOption());
            } else if (requestCode == 1) {
                // Gallery result. Only the first returned path is used. Unlike request 0, data is
                // not checked for null here.
                ArrayList<String> pathlist = data.getStringArrayListExtra("pathlist");
                path = pathlist.get(0);
                ImageLoader.getInstance().displayImage("file:///" + path, posImg,
                        OptionsUtil.getReportOption());
                dialog.setButtonText();
            }


        }
    }

    @Override
    protected void onJsonResponse(Map<String, Object> reportMap) {
        super.onJsonResponse(reportMap);
        // reqFlag 0 matches the request code passed to sendRequestWithText. "msg" carries the uploaded
        // photo's id.
        if (((Integer) reportMap.get("reqFlag")).intValue() == 0 && ((String) reportMap.get("status")).equals("ok")) {
            // toString is used rather than a cast, so any value type under "msg" works.
            String photoUid = reportMap.get("msg").toString();
            Toast.makeText(this, "上传返利照片成功", Toast.LENGTH_LONG).show();
            Intent i = new Intent(ApplyRebateActivity.this, ConfirmPhoneActivity.class);
            i.putExtra("photoUid", photoUid);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_upload_btn:
                dialog.show();

                break;
            default:
                break;
        }
    }

    UploadPhysicalDialog.OperationListener mOperationListener = new UploadPhysicalDialog.OperationListener() {

        @Override
        public void operation(int which) {
            // Any value other than 1 or 2 falls through to default, which uploads.
            switch (which) {
                case 1:
                    Intent intent = new Intent(ApplyRebateActivity.this, TestPicActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                    break;
                case 2:

                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(ApplyRebateActivity.this, "存储卡不可用",
                                Toast.LENGTH_LONG).show();
                    } else {
                        File file = new File(Environment.getExternalStorageDirectory()
                                + "/physicalPhoto");
                        // The directory is created before the camera is asked to write into it.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        Intent intentFromCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture name uses a timestamp to the second plus "photo.jpg".
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        Date date = new Date();
                        String time = dateFormat.format(date);
                        // 保存路径
                        path = Environment.getExternalStorageDirectory()
                                + "/physicalPhoto/" + time + "photo.jpg";
                        File filephoto = new File(file, time + "photo.jpg");
                        Uri uri = Uri.fromFile(filephoto);
                        intentFromCamera.putExtra("orientation", 0);
                        intentFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intentFromCamera, 0);
                    }

                    break;
                default:
                    String token = PreferenceUtils.getString(ApplyRebateActivity.this, "token");
                    // createFile checks the file's existence and size. It runs once in this test
                    // and again for the argument. Nothing is sent when path is null, the file is
                    // missing, or it is too large.
                    if (path != null && createFile(path) != null) {
                        sendRequestWithText(new UploadPhotoService(), "正在上传...", 0, token, "pos", createFile(path));
                    }
                    break;
            }
        }
    };

    /**
     * Returns the file, or null when it does not exist or is too large. Only the size case shows a
     * toast.
     */
    private File createFile(String path) {
        File file = new File(path);
        if (file.exists()) {

            long fileSize = file.length();
            long bytesPerMb = 1024 * 1024;
            // Integer division means 4,194,303 bytes gives 3 and passes, while 4,194,304 bytes
            // gives 4 and is rejected. So any file of 4 MiB or more is refused.
            if (fileSize / bytesPerMb >= 4) {// 文件不能大于4M
                Toast.makeText(ApplyRebateActivity.this, "上传的文件太大,重新上传",
                        Toast.LENGTH_LONG).show();
                file = null;
            }
        }else{
            file=null;
        }
        return file;
    }
}
