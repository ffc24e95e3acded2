/*
 * Shows the outcome of a promo-code lookup passed in through the status, code, amount and
 * validTime extras, and returns the user's choice as result 1008 with a finishFlag extra. initView
 * sets the tip, the visibility and both button labels from status. onClick decides what to return
 * by comparing those labels, so the strings set in initView and tested in onClick must stay
 * identical.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;

public class SaleCodeDetailActivity extends BaseActivity {

    private ImageView closeBtn;

    private LinearLayout contentLayout;

    private TextView tipTxt;

    private TextView saleCodeTxt;

    private TextView amountTxt;

    private TextView periodTxt;

    private TextView expireTxt;

    private Button confirmBtn, cancelBtn;

    /**
     * status and code are read in every case, but amount and validTime only when status is valid.
     */
    private String status, code, amount, validTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_code_layout);
        initView();
    }

    private void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
        tipTxt = (TextView) findViewById(R.id.warn_tip);
        closeBtn = (ImageView) findViewById(R.id.close);
        saleCodeTxt = (TextView) findViewById(R.id.sale_code);
        amountTxt = (TextView) findViewById(R.id.amount);
        periodTxt = (TextView) findViewById(R.id.period_time);
        expireTxt = (TextView) findViewById(R.id.expire);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancl_btn);
        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // The status extra must be present, since status.equals is called on it directly.
        status = getIntent().getStringExtra("status");
        code = getIntent().getStringExtra("code");
        // A valid code shows its details, with the labels 使用 and 取消.
        if (status.equals("valid")) {
            amount = getIntent().getStringExtra("amount");
            validTime = getIntent().getStringExtra("validTime");
            expireTxt.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            saleCodeTxt.setText(code);
            amountTxt.setText(amount + "元");
            periodTxt.setText(validTime);
            confirmBtn.setText("使用");
            cancelBtn.setText("取消");
        } else if (status.equals("not_exist")) {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText("该优惠码不存在");
            confirmBtn.setText("换一个");
            cancelBtn.setText("暂不使用");
        } else if (status.equals("invalid")) {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText("该优惠码已被使用过");
            confirmBtn.setText("换一个");
            cancelBtn.setText("暂不使用");
        } else if (status.equals("suspend")) {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText("该优惠码正在被他人使用");
            confirmBtn.setText("换一个");
            cancelBtn.setText("暂不使用");
        } else if (status.equals("fail")) {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText("查询失败");
            confirmBtn.setText("重试");
            cancelBtn.setText("取消");
        } else if (status.equals("overdue")) {
            // overdue shows the expiry note alongside the code fields.
            expireTxt.setVisibility(View.VISIBLE);
            saleCodeTxt.setText(code);
            amountTxt.setText(amount + "元");
            periodTxt.setText(validTime);
            confirmBtn.setText("换一个");
            cancelBtn.setText("暂不使用");
        }
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's handling runs before the switch below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.confirm_btn:
                // finishFlag "1" returns the code so the caller can apply it.
                if (confirmBtn.getText().toString().equals("使用")) {
                    Intent intent = new Intent();
                    intent.putExtra("finishFlag", "1");
                    intent.putExtra("code", code);
                    setResult(1008, intent);
                    finish();
                } else if (confirmBtn.getText().toString().equals("换一个")) {
                    Intent intent = new Intent();
                    intent.putExtra("finishFlag", "2");
                    setResult(1008, intent);
                    finish();
                } else if (confirmBtn.getText().toString().equals("重试")) {
                    Intent intent = new Intent();
                    intent.putExtra("finishFlag", "0");
                    setResult(1008, intent);
                    finish();
                }
                break;
            // Closing sets no result, so the caller gets the default canceled result with no data.
            case R.id.close:
                finish();
                break;
            case R.id.cancl_btn:
                // finishFlag "3" means not now; 取消, shown for valid and fail, returns "2", the
                // same as 换一个.
                if (cancelBtn.getText().toString().equals("暂不使用")) {
                    Intent intent = new Intent();
                    intent.putExtra("finishFlag", "3");
                    setResult(1008, intent);
                    finish();
                } else if (cancelBtn.getText().toString().equals("取消")) {
                    Intent intent = new Intent();
                    intent.putExtra("finishFlag", "2");
                    setResult(1008, intent);
                    finish();
                }
                break;
        }
    }
}
