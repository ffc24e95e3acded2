/*
 * Shows and edits the signed-in user's account settings. The nickname, contact and push-distance
 * fields each unlock when their checkbox is checked and are submitted when it is unchecked; the
 * stored preference changes only after the server confirms. Every network call goes through
 * sendRequest with an integer request flag, and the inherited onJsonResponse and onErrorResponse
 * callbacks branch on the same "reqFlag" value to finish the work. The Weibo row switches between
 * binding through SSO authorization and unbinding, and the view tag carries which mode it is in.
 * Logout asks for confirmation, then clears caches and stored credentials and opens the login
 * screen whether the server succeeds or fails.
 */
package com.weltemex.health.uil.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.common.ComUtil;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.ctl.net.service.Bind3rdService;
import com.weltemex.health.ctl.net.service.LoginService;
import com.weltemex.health.ctl.net.service.ModifyNameService;
import com.weltemex.health.ctl.net.service.Unbind3rdService;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.lcl.MainLogicManager;
import com.weltemex.health.lcl.thirdLogin.qq.BaseUiListener;
import com.weltemex.health.lcl.thirdLogin.sina.AuthListener;
import com.weltemex.health.view.BindSinaTipDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.json.JSONObject;

/**
 * "我的账户"界面
 */

public class MyAccountActivity extends BaseActivity {
	private Button logoutButton;
	private EditText mUserName;
	private EditText mContactET;
	private RelativeLayout sinaLayout, modifyPwd;
	/**
	 * Both binding flags are read from preferences in onCreate. A Weibo-only login (no phone,
	 * Weibo bound) blocks the password screen and disables the Weibo row.
	 */
	private boolean isBindPhone = false;// 是否绑定手机号
	private boolean isBindSina = false;// 是否绑定微博
	private TextView bindSina;
	private String bindings = "";
	/**
	 * The Weibo row click sets this to "sina". The flag-5 response resets the Weibo state for any
	 * value other than "qq".
	 */
	private String bindType;// 触发解除绑定的控件的标记
	private EditText rangeEdt;
	// 编辑按钮
	private CheckBox mEditButton;
	// 联系方式修改按钮
	private CheckBox mModifyContactBtn;
	// 推送距离修改按钮
	private CheckBox mModifyRangeBtn;

	/**
	 * One listener serves all three checkboxes. Checking a box enables its paired field;
	 * unchecking it disables the field and submits the value.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.id_edit_btn:
				if (isChecked) {
					mUserName.setEnabled(true);
				} else {
					// If commitName rejects an empty name it returns after the toast, so the field
					// stays disabled and the user must check the box again to retry.
					mUserName.setEnabled(false);
					// 提交修改请求
					commitName();
				}
				break;
			case R.id.id_modify_contact_btn:
				if (isChecked) {
					mContactET.setEnabled(true);
				} else {
					modifyContact();
					mContactET.setEnabled(false);
				}
				break;
			case R.id.id_modify_range_btn:
				if (isChecked) {
					rangeEdt.setEnabled(true);
				} else {
					modifyRange();
					rangeEdt.setEnabled(false);
				}
				break;
			}
		}

	};
	// sina
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	// qq login

	private Tencent mTencent;
	/**
	 * Loaded in onCreate for the stored userName and openType, and passed as the last argument of
	 * every Bind3rdService request.
	 */
	private String tempPublicKey;// 临时公钥，用户绑定第三方

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_modify_pwd:
				if(!isBindPhone&&isBindSina){//如果是微博登录的，则不能修改
					Toast.makeText(MyAccountActivity.this, "第三方登录，不可修改密码", Toast.LENGTH_LONG).show();
				}else{
					Intent i = new Intent(MyAccountActivity.this, ModifyPasswordActivity.class);
					i.putExtra("isFrom", 1);
					startActivity(i);
				}
				break;

			case R.id.layout_acount_weibo:
				bindType = "sina";
				// A tag of true means not bound, so the tap starts SSO. When bound, the first tap
				// only changes the label to the unbind prompt, and a second tap while that label
				// shows sends the unbind request. This works as a two-tap confirmation.
				if ((Boolean) v.getTag()) {// 立即绑定
					onClickSinaLogin();
				} else {// 点击解除绑定
					if (bindSina.getText().equals("解除绑定"))
						sendRequest(new Unbind3rdService(), 5, "sina");// 发送解除绑定请求
					else {
						bindSina.setText("解除绑定");
					}
				}
				break;

			case R.id.id_logout_bn:
				isLogoutDialog();
				break;

			}
		}
	};
	private String qqExpiresIn;
	private String sinaExpiresIn;
	private String qqToken;
	private String qqOpenId;
	private String qqName;
	private String sinaName;
	private String sinaToken;
	private String sinaUid;
	private String publicKey;
	private String keyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		initSecTitlebar(R.string.my_account);
		mUserName = (EditText) findViewById(R.id.id_name);
		mEditButton = (CheckBox) findViewById(R.id.id_edit_btn);
		mModifyContactBtn = (CheckBox) findViewById(R.id.id_modify_contact_btn);
		mContactET = (EditText) findViewById(R.id.id_contact_et);
		bindSina = (TextView) findViewById(R.id.id_sina_operation);

		sinaLayout = (RelativeLayout) findViewById(R.id.layout_acount_weibo);
		sinaLayout.setOnClickListener(mOnClickListener);
		// The tag starts as true (unbound). It is flipped to false below when preferences report a
		// binding, and later by responses 4 and 5.
		sinaLayout.setTag(true);// 设置tag值，区分是立即绑定还是解除绑定
		logoutButton = (Button) findViewById(R.id.id_logout_bn);

		mEditButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mModifyContactBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);

		modifyPwd = (RelativeLayout) findViewById(R.id.layout_modify_pwd);

		logoutButton.setOnClickListener(mOnClickListener);
		modifyPwd.setOnClickListener(mOnClickListener);
		rangeEdt = (EditText) findViewById(R.id.id_range_et);
		mModifyRangeBtn = (CheckBox) findViewById(R.id.id_modify_range_btn);
		mModifyRangeBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);

		if (!TextUtils.isEmpty(sinaName)) {
			sinaLayout.setTag(false);
			bindSina.setText(sinaName);
		}

		isBindPhone = PreferenceUtils.getBoolean(this, "isBindPhone");
		isBindSina = PreferenceUtils.getBoolean(this, "isBindSina");
		if (isBindSina) {
			sinaLayout.setTag(false);
			bindSina.setText(PreferenceUtils.getString(this, "sinaName"));
		}
		// The row is disabled only for the Weibo-only case; every other combination leaves it
		// clickable.
		if(!isBindPhone&&isBindSina){//当是微博登录，并未绑定手机号，则不能绑定第三方登录，即微博登录
			sinaLayout.setEnabled(false);
		}else{
			sinaLayout.setEnabled(true);
		}

		// The Tencent instance is used by the QQ login and by the flag-3 error path. mWeiboAuth is
		// handed to the SsoHandler built in onClickSinaLogin.
		mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
		// Oauth2.0 认证方式
		mWeiboAuth = new WeiboAuth(this, "SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
		tempPublicKey = UserInfoDao.getInstance().queryPublicKey(
				PreferenceUtils.getString(this, "userName"), PreferenceUtils.getString(this,
						"openType"));

		String name = PreferenceUtils.getString(this, "nickname");
		mUserName.setText(name);
		// Limits the nickname to 20 bytes in the platform default charset, which is UTF-8 on
		// Android. For example, a Chinese character takes 3 bytes, so 6 of them (18 bytes) fit and
		// a 7th (21 bytes) is refused.
		mUserName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;// 删除前光标的位置
			private int editEnd;// 删除后光标的位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mUserName.getSelectionStart();
				editEnd = mUserName.getSelectionEnd();
				if (temp.toString().getBytes().length > 20) {
					Toast.makeText(MyAccountActivity.this, "你输入的昵称过长！", Toast.LENGTH_SHORT).show();
					// Removes the single character just before the cursor, taken to be the one
					// that pushed the text over the limit, then writes the text back and restores
					// the cursor.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					mUserName.setText(s);
					mUserName.setSelection(tempSelection);
				}
			}
		});
		String contact = PreferenceUtils.getString(this, "contact");
		String range = PreferenceUtils.getString(this, "range");
		// An empty stored range leaves the field's layout text in place. The contact field is set
		// even when its stored value is empty.
		if (!range.equals(""))
			rangeEdt.setText(range);

		mContactET.setText(contact);
	}

	/**
	 * 提交修改昵称请求
	 */
	private void commitName() {
		String name = mUserName.getText().toString();
		if (name == null || name.equals("")) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		String token = PreferenceUtils.getString(this, "token");
		// Flag 0 makes onJsonResponse save the nickname from the field's current text, not from
		// the response.
		sendRequest(new ModifyNameService(), 0, token, name);
	}

	/**
	 * 修改联系方式
	 */
	private void modifyContact() {
		String contact = mContactET.getText().toString();
		if (ComUtil.isEmpty(contact)) {
			Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
			return;
		}
		String token = PreferenceUtils.getString(this, "token");
		// This uses the same service class as the nickname; only flag 10 tells the response
		// handler to store the value as the contact.
		sendRequest(new ModifyNameService(), 10, token, contact);
	}

	/**
	 * 修改推送距离
	 */
	private void modifyRange() {
		String range = rangeEdt.getText().toString();
		if (ComUtil.isEmpty(range)) {
			Toast.makeText(this, "请输入距离", Toast.LENGTH_SHORT).show();
			return;
		}
		String token = PreferenceUtils.getString(this, "token");
		// Flag 9 makes the response handler store this field's text as "range".
		sendRequest(new ModifyNameService(), 9, token, range);
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		// Both lookups run for every response but are used only by the flag-4 bind case.
		String currentPublicKey = UserInfoDao.getInstance().queryPublicKey(
				PreferenceUtils.getString(this, "userName"),
				PreferenceUtils.getString(this, "openType"));
		String uid = UserInfoDao.getInstance().queryUid(PreferenceUtils.getString(this, "userName"),
				PreferenceUtils.getString(this, "openType"));
		Intent intent;
		switch ((Integer) map.get("reqFlag")) {
		case 0:
			Toast.makeText(this, "修改昵称成功", Toast.LENGTH_SHORT).show();
			PreferenceUtils.setString(this, "nickname", mUserName.getText().toString());
			break;
		case 9:
			PreferenceUtils.setString(this, "range", rangeEdt.getText().toString());
			Toast.makeText(this, "修改推送距离成功", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			Toast.makeText(this, "修改联系方式成功", Toast.LENGTH_SHORT).show();
			PreferenceUtils.setString(this, "contact", mContactET.getText().toString());
			break;
		// Logout success first clears the in-memory image cache and history messages and stops the
		// main logic. Only then does it delete the stored credentials and login type, so the next
		// launch does not log in automatically.
		case 1:
			Toast.makeText(this, "账号退出成功", Toast.LENGTH_SHORT).show();

			ImageLoader.getInstance().clearMemoryCache();
			// 断网
			MainLogicManager.getInstance().getHistoryMessageList().clear();
			MainLogicManager.getInstance().exiteLogic(this);
			// 清除sp
			// 联系方式
			PreferenceUtils.delString(this, "contact");
			// 用户名
			PreferenceUtils.delString(this, "userName");
			// 密码
			PreferenceUtils.delString(this, "password");
			// token
			PreferenceUtils.delString(this, "token");
			// 登录方式：下次启动不再自动登录（微博、QQ的token仍保存着）
			PreferenceUtils.delString(this, "openType");
			// 头像
			PreferenceUtils.delString(this, "faceFlag");

			PreferenceUtils.delString(this, "reportFlag");

			// 手机蓝牙已连接则解绑蓝牙服务
			if (BLEManager.getInstance().phoneBlueToothFlag) {
				BLEManager.getInstance().unbindService();
			}
			// 第三方重新登录标志
			PreferenceUtils.setBoolean(this, "isQQLogout", false);
			// 跳转至登录界面
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			finish();
			break;

		// Weibo bind success. The uid saved in onClickSinaLogin is stored as the login id together
		// with the current uid and public key, and the tag becomes false so the next tap starts
		// the unbind flow.
		case 4:
			String typeStr = "sina";
			String loginId = sinaUid;
			sinaName = (String) map.get("name");
			PreferenceUtils.setBoolean(this, "isBindSina", true);
			PreferenceUtils.setString(this, "sinaName", sinaName);
			bindSina.setText(sinaName);
			sinaLayout.setTag(false);
			UserInfoDao.getInstance().insertData(uid, currentPublicKey, typeStr, loginId);
			Toast.makeText(this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
			break;
		// Unbind success. The "bindings" preference is cleared regardless of the type, while the
		// Weibo label, flag and tag are reset only when the type is not "qq".
		case 5:
			if (!bindType.equals("qq")) {
				PreferenceUtils.delString(this, "sinaName");
				PreferenceUtils.setBoolean(this, "isBindSina", false);
				bindSina.setText("立即绑定");
				sinaLayout.setTag(true);

			}
			PreferenceUtils.delString(this, "bindings");
			Toast.makeText(this, "您已成功解除绑定", Toast.LENGTH_LONG).show();
			break;

		}
	}

	/**
	 * Only flags 1, 3 and 4 are handled. Failures for nickname, contact, range or unbind requests
	 * produce no message here.
	 */
	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		Intent intent = null;
		switch ((Integer) map.get("reqFlag")) {
		// A failed logout still sends the user to the login screen, so it clears the same caches and
		// stored credentials as a successful one.
		case 1:
			ImageLoader.getInstance().clearMemoryCache();
			MainLogicManager.getInstance().getHistoryMessageList().clear();
			MainLogicManager.getInstance().exiteLogic(this);
			for (String key : new String[] { "contact", "userName", "password", "token", "openType", "faceFlag", "reportFlag" })
				PreferenceUtils.delString(this, key);
			PreferenceUtils.setBoolean(this, "isQQLogout", false);
			// 跳转至登录界面
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			// 手机蓝牙已连接则解绑蓝牙服务
			if (BLEManager.getInstance().phoneBlueToothFlag) {
				BLEManager.getInstance().unbindService();
			}
			finish();
			break;
		case 3:
			// 绑定失败，退出腾讯登录
			mTencent.logout(getApplication());
			break;
		case 4:
			// Only this exact server message opens the rebind tip dialog; any other message is
			// shown as a toast.
			if (map.get("msg").toString().equals("该微博账号已作为单独用户存在，请重新绑定")) {
				BindSinaTipDialog dialog = new BindSinaTipDialog(this, R.style.SelectBank_dialog);
				dialog.show();
			} else
				Toast.makeText(this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
			break;

		}
	}

	/**
	 * mSsoHandler exists only after a Weibo bind has started. Without this forwarding, the SSO
	 * result would never reach the AuthListener in onClickSinaLogin.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult

		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/*********************** qq登录 *************************************/

	private void onClickQQLogin() {
		// On success the openid is kept in qqOpenId and the local token is sent directly as a
		// flag-3 bind request. A failure on that request logs out of Tencent in onErrorResponse.
		mTencent.login(this, "get_simple_userinfo,get_user_info", new BaseUiListener() {

			@Override
			protected void doComplete(JSONObject values) {
				qqOpenId = values.optString("openid");
				String qqToken = values.optString("access_token");
				sendRequest(new Bind3rdService(), 3, qqToken, qqOpenId, "qq", tempPublicKey);

			}
		});
	}

	/*********************** 新浪登录 *************************************/

	private WeiboAuth mWeiboAuth;

	/**
	 * A new handler is built on each bind attempt and kept in the field so onActivityResult can
	 * deliver its callback.
	 */
	private void onClickSinaLogin() {
		mSsoHandler = new SsoHandler(MyAccountActivity.this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener() {

			@Override
			protected void doComplete(Bundle values) {
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				if (mAccessToken.isSessionValid()) {
					// sinaUid is saved to the field because the flag-4 response reads it as the
					// login id. An invalid session sends nothing and leaves the row unchanged.
					sinaUid = mAccessToken.getUid();
					String sinaToken = mAccessToken.getToken();
					sendRequest(new Bind3rdService(), 4, sinaToken, sinaUid, "sina",
							tempPublicKey);
				}
			}
		});
	}

	/**
	 * 弹出确认登出对话框
	 */
	private void isLogoutDialog() {
		// Confirming sends flag 1 through LoginService. Both response callbacks then finish the
		// logout, so the user leaves this screen even when the server call fails.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认登出");
		builder.setIcon(null);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendRequest(new LoginService(), 1);
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The statistics service records the page on resume; onPause reports before calling super,
		// mirroring this order.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
