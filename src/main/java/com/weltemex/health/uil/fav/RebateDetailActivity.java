/*
 * Shows one rebate application whose id arrives as the "id" intent extra. onCreate wires the views
 * first, then sends a RebateDetailService request tagged with flag 0. When onJsonResponse sees
 * that flag with status "ok", initData fills in the dates, phone numbers, photo and status text.
 * Tapping the call icon hands the shown consult number to the dialer.
 */
package com.weltemex.health.uil.fav;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.RebateInfo;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.service.RebateDetailService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class RebateDetailActivity extends BaseActivity {
    /**
     * Read from the intent in initView, so initView must run before sendRequest uses it.
     */
    private String id;

    //明细信息
    private TextView statusTxt;
    private TextView applyTimeTxt;
    private TextView statusTip;
    private LinearLayout refuseLayout;
    private TextView refuseReasonTxt;
    private ImageView posImg;
    private TextView contactPhone;
    private TextView visitPhone;
    private ImageView callIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rebate_detail_layout);
        initView();
        // The 0 is the request flag that onJsonResponse later compares against "reqFlag" to pick
        // out this reply.
        sendRequest(new RebateDetailService(), 0, id);
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        initSecTitlebar(R.string.rebate_detail_title);
        statusTxt = (TextView) findViewById(R.id.status);
        applyTimeTxt = (TextView) findViewById(R.id.apply_time);
        statusTip = (TextView) findViewById(R.id.status_tip);
        refuseLayout = (LinearLayout) findViewById(R.id.refuse_layout);
        refuseReasonTxt = (TextView) findViewById(R.id.refuse_reason);
        posImg = (ImageView) findViewById(R.id.pos_img);
        contactPhone = (TextView) findViewById(R.id.contact_phone);
        visitPhone = (TextView) findViewById(R.id.visit_phone);
        callIcon = (ImageView) findViewById(R.id.call_icon);
        // The activity itself is the listener, so taps reach onClick below.
        callIcon.setOnClickListener(this);
    }

    private void initData(RebateInfo info) {
        applyTimeTxt.setText(info.getCreateTime());
        contactPhone.setText(info.getPhone());
        visitPhone.setText(info.getConsultPhone());
        //加载图片
        String photoUid = info.getPhotoUid();
        String url = "http://" + URLs.SERVER + "/upload/" + photoUid.substring(0, 2) + "/" + photoUid;
        Log.e("url", url);
        ImageLoader.getInstance().displayImage(url, posImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The scale type changes only after a successful load, so a failed or cancelled
                // load keeps the layout's own scaling.
                posImg.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        // Only "not_passed" shows the refuse reason block and only "waiting_rebate" shows the tip;
        // any status outside the four leaves the status text as the layout set it.
        if (info.getStatus().equals("waiting_check")) {
            statusTxt.setText("等待审核");
        } else if (info.getStatus().equals("not_passed")) {
            statusTxt.setText("审核未通过");
            refuseReasonTxt.setText(info.getRefuseReason());
            refuseLayout.setVisibility(View.VISIBLE);
        } else if (info.getStatus().equals("waiting_rebate")) {
            statusTxt.setText("等待返利");
            statusTip.setVisibility(View.VISIBLE);
        } else if (info.getStatus().equals("have_rebated")) {
            statusTxt.setText("已返利");
        }
    }

    @Override
    protected void onJsonResponse(Map<String, Object> map) {
        super.onJsonResponse(map);
        // Unboxing: a missing "reqFlag" entry would throw here.
        int flag = (Integer) map.get("reqFlag");
        if (flag == 0) {
            // Any status other than "ok" leaves the screen unfilled.
            if (((String) map.get("status")).equals("ok")) {
                RebateInfo info = (RebateInfo) map.get("rebateInfo");
                initData(info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 打电话
            case R.id.call_icon:
                // Dials whatever the consult phone view shows, which is empty until initData has
                // run; ACTION_DIAL only opens the dialer and places no call.
                String num = visitPhone.getText().toString();
                Uri uri = Uri.parse("tel:" + num);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_DIAL);
                it.setData(uri);
                startActivity(it);
                break;
            default:
                break;
        }
    }
}
