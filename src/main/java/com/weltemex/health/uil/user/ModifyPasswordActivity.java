/*
 * Changes the signed-in user's password. commit checks the three fields locally and only then
 * sends the old and new passwords as HmacSha1 digests. The request also carries the session token
 * and the key cached for the login id and type stored in preferences. The reply updates the saved
 * password and, when the screen was opened with isFrom 1, closes it.
 */
package com.weltemex.health.uil.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.common.ComUtil;
import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.ctl.net.service.ModifyPasswordService;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordOld;     // 原始密码
    private EditText password;        // 新密码
    private EditText passwordAgain;   // 确认密码
    /**
     * Read from the "isFrom" intent extra; 1 closes the screen after a successful change, and any
     * other value leaves it open.
     */
    private int isFrom = 0;
    String ALIPAY_GATEWAY_NEW = "http://wappaygw.alipay.com/service/rest.htm?"; // 请求地址
    String format = "xml";//请求，返回格式，固定值：xml。必填
    String v = "2.0"; //调用的接口版本，固定为：2.0
    String notify_url = "http://www.xxx.com/WS_WAP_PAYWAP-JAVA-UTF-8/notify_url.jsp"; //服务器异步通知页面路径
    String call_back_url = "http://127.0.0.1:8080/WS_WAP_PAYWAP-JAVA-UTF-8/call_back_url.jsp";// 页面跳转同步通知页面路径
    String merchant_url = "http://127.0.0.1:8080/WS_WAP_PAYWAP-JAVA-UTF-8/xxxxxx.jsp";//商户网站前台页面根目录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        initSecTitlebar(R.string.modify_password);
        passwordOld = (EditText) findViewById(R.id.id_old_password_et);
        password = (EditText) findViewById(R.id.id_password_et);
        passwordAgain = (EditText) findViewById(R.id.id_password_again_et);
        Button commitBtn = (Button) findViewById(R.id.id_commit_bn);
        // A missing extra gives 0.
        isFrom = getIntent().getIntExtra("isFrom", 0);
        commitBtn.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_commit_bn:// 点击提交
                commit();
                break;
        }
    }

    /**
     * 提交
     */
    private void commit() {
        String oldPwd = passwordOld.getText().toString();
        String pwd = password.getText().toString();
        String pwdAgain = passwordAgain.getText().toString();
        // Checks run in order and only the first failure is shown: all three fields non-empty,
        // then each at least 6 characters, then new and confirmation equal. For example, a current
        // password of "12345" with mismatched new passwords reports the length of the current
        // password, not the mismatch.
        if (ComUtil.isEmpty(oldPwd)) {
            Toast.makeText(this, "请输入现在密码", Toast.LENGTH_SHORT).show();
        } else if (ComUtil.isEmpty(pwd)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (ComUtil.isEmpty(pwdAgain)) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
        } else if (oldPwd.length() < 6) {
            Toast.makeText(this, "请至少输入6位现在密码", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6) {
            Toast.makeText(this, "请至少输入6位新密码", Toast.LENGTH_SHORT).show();
        } else if (pwdAgain.length() < 6) {
            Toast.makeText(this, "请至少输入6位确认密码", Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(pwdAgain)) {
            Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            PreferenceUtils.getString(this, "userName");
            // The key lookup uses the userName and openType that LoginActivity stored after
            // sign-in, so it depends on a completed login.
            String tempPublicKey = UserInfoDao.getInstance().queryPublicKey(
                    PreferenceUtils.getString(this, "userName"),
                    PreferenceUtils.getString(this, "openType"));
            String token = PreferenceUtils.getString(this, "token");
            // Sent as request flag 0; both passwords go out only as HmacSha1 digests, together
            // with the stored token.
            sendRequest(new ModifyPasswordService(), 0, token,
                    HmacSha1.hmacSha1(oldPwd), HmacSha1.hmacSha1(pwd), tempPublicKey);
        }
    }

    @Override
    protected void onJsonResponse(Map<String, Object> jsonMap) {
        super.onJsonResponse(jsonMap);
        // 自动登录用的密码随之更新
        PreferenceUtils.setString(this, "password", password.getText().toString());
        // The success toast below is shown whether or not the screen is closed.
        if (isFrom == 1) {
            finish();
        }
        Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
    }

    private void commitPay() {
        String seller_email = null; // 类型为： VARCHAR。必填
        String out_trade_no = null; /*必填*/
        String subject = null;  //类型为：VARCHAR 。必填
        String total_fee = null;  /*必填 */

        try {
            seller_email = new String("WIDseller_email".getBytes("ISO-8859-1"), "UTF-8");
            out_trade_no = new String("WIDout_trade_no".getBytes("ISO-8859-1"), "UTF-8");
            subject = new String("WIDsubject".getBytes("ISO-8859-1"), "UTF-8");
            total_fee = new String("WIDtotal_fee".getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String req_data = "<direct_trade_create_req><notify_url>" + notify_url
                + "</notify_url><call_back_url>" + call_back_url + "</call_back_url><seller_account_name>"
                + seller_email + "</seller_account_name><out_trade_no>" + out_trade_no
                + "</out_trade_no><subject>" + subject + "</subject><total_fee>" + total_fee
                + "</total_fee><merchant_url>" + merchant_url + "</merchant_url></direct_trade_create_req>";
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        // The statistics pause is recorded before super.onPause, paired with onResume, where it
        // runs after super.
        StatService.onPause(this);
        super.onPause();
    }
}
