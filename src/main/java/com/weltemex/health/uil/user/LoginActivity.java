/*
 * Signs a user in with account and password or through Weibo or QQ authorization, then saves the
 * session and routes to the main screen. Every network call goes through sendRequest with an
 * integer flag, and onJsonResponse and onErrorResponse switch on that flag to chain the next step.
 * A login needs a public key cached in UserInfoDao for the login id and type. When none is cached,
 * a key request (flags 1, 2, 4) runs first and its reply starts the login (flags 0, 3, 5), while a
 * "reset" error drops the cached key and restarts from the key request. After any successful
 * login, redirectTo saves the profile and key, then either opens MainActivity or asks for the
 * health test status (flag 7).
 */
package com.weltemex.health.uil.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.common.ComUtil;
import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.ctl.net.service.InitPublicKeyService;
import com.weltemex.health.ctl.net.service.Login3rdService;
import com.weltemex.health.ctl.net.service.LoginService;
import com.weltemex.health.ctl.net.service.QueryHealthDataService;
import com.weltemex.health.ctl.net.service.QueryHealthTestService;
import com.weltemex.health.lcl.thirdLogin.qq.BaseUiListener;
import com.weltemex.health.lcl.thirdLogin.qq.QQTokenKeeper;
import com.weltemex.health.lcl.thirdLogin.sina.AccessTokenKeeper;
import com.weltemex.health.lcl.thirdLogin.sina.AuthListener;
import com.weltemex.health.uil.MainActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userNameEt;
	private EditText pwdEt;

	/**
	 * Key found in the local store for the current attempt; when present, the login is sent with
	 * it and an empty key id.
	 */
	private String tempPublicKey;

	/**
	 * Key and key id returned by the key request; publicKey is also the fallback that redirectTo
	 * stores when the login reply carries no key.
	 */
	private String publicKey;
	private String keyId;

	/**
	 * Account text taken at the moment of the click, kept in a field because the asynchronous
	 * replies and redirectTo use it after the click handler has returned.
	 */
	private String account;

	/** 临时变量 **/
	private String sinaToken;
	/**
	 * Identity and token values filled by the SDK callbacks and read later by the key reply
	 * handlers and redirectTo, so they must be set before any request with flags 2 to 5 is sent.
	 */
	private String sinaUid;
	private String qqToken;
	private String qqOpenId;
	private String qqExpiresIn;
	private String sinaExpiresIn;

	private Tencent mTencent;
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	/**
	 * Kept after authorize so onActivityResult can hand the SSO result back to it; null until the
	 * Weibo button is first pressed.
	 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Registered with AppManager so that finishAllActivity after a successful login closes
		// this screen too.
		AppManager.getAppManager().addActivity(this);
		userNameEt = (EditText) findViewById(R.id.login_user_name);
		userNameEt.setText(getIntent().getStringExtra("userName"));
		pwdEt = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_weibo_btn).setOnClickListener(this);

		/** 初始化 qq和sina的sdk **/
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:// 登录
				/** 注册简单参数校验 **/
				account = userNameEt.getText().toString();

				// Both fields must be non-empty; no length check happens on this screen.
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwdEt.getText().toString())) {
					Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				/** 若公钥为空去请求公钥 **/
				tempPublicKey = UserInfoDao.getInstance().queryPublicKey(account, "mobile");
				if (TextUtils.isEmpty(tempPublicKey)) {
					sendRequest(new InitPublicKeyService(), 1);
				} else {
					// The password leaves the device only as an HmacSha1 digest; redirectTo writes
					// the typed text to preferences after success.
					sendRequest(new LoginService(), 0, account, HmacSha1.hmacSha1(pwdEt.getText()
							.toString()), "0000", tempPublicKey, "");
				}
				break;
			case R.id.login_forget_pwd:// 忘记密码
				Intent forgetIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				// RegisterActivity serves both entries: enterType 1 for the forgot-password button
				// and 0 for the register button below.
				forgetIntent.putExtra("enterType", 1);
				startActivity(forgetIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.login_register:// 注册
				Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				registerIntent.putExtra("enterType", 0);
				startActivity(registerIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.login_weibo_btn:// 微博登陆
				onClickSinaLogin();
				break;
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> jsonMap) {
		super.onJsonResponse(jsonMap);
		// Flags 1, 2 and 4 are key replies for the password, QQ and Weibo logins, and each
		// triggers login flag 0, 3 or 5; flag 6 has no case here and is left to the base class.
		switch ((Integer) jsonMap.get("reqFlag")) {
			case 0:// 登录成功重定向到首页
				redirectTo(0, jsonMap);
				break;
			case 1:// 请求公钥成功
				keyId = (String) jsonMap.get("keyId");
				publicKey = (String) jsonMap.get("msg");
				// The password is read from the field again when the key arrives, so the text
				// present at that moment is what gets hashed.
				sendRequest(new LoginService(), 0, account, HmacSha1.hmacSha1(pwdEt.getText()
						.toString()), "000000", publicKey, keyId);
				break;
			case 2:// 请求公钥成功QQ
				keyId = (String) jsonMap.get("keyId");
				publicKey = (String) jsonMap.get("msg");
				sendRequest(new Login3rdService(), 3,
						qqOpenId, qqToken, "qq", publicKey, keyId);
				break;
			case 3:// 登录成功QQ
				redirectTo(3, jsonMap);
				break;
			case 4:// 请求公钥成功微博
				keyId = (String) jsonMap.get("keyId");
				publicKey = (String) jsonMap.get("msg");
				sendRequest(new Login3rdService(), 5,
						sinaUid, sinaToken, "sina", publicKey, keyId);
				break;
			case 5:// 登录成功微博
				redirectTo(5, jsonMap);
				break;
			// Reply to the health test query sent by redirectTo. For example, "report_answered"
			// puts reportFlag true and leaves faceFlag out of the intent, while any unlisted
			// status sends both flags as false.
			case 7:
				Intent intent = new Intent(this, MainActivity.class);
				// 如果返回answered或unqualified表示已答题结束
				if ("answered".equals(jsonMap.get("status").toString())
						|| "unqualified".equals(jsonMap.get("status").toString())) {
					intent.putExtra("faceFlag", true);
					// 如果返回report_answered或report_unqualified表示已答报告题结束
				} else if ("report_answered".equals(jsonMap.get("status").toString())
						|| "report_unqualified".equals(jsonMap.get("status").toString())) {
					intent.putExtra("reportFlag", true);
				} else { // 如果返回的是初次登陆的话就继续问答
					intent.putExtra("faceFlag", false);
					intent.putExtra("reportFlag", false);
				}
				startActivity(intent);
				// Finishes every activity registered with AppManager, this one included.
				AppManager.getAppManager().finishAllActivity();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
		}
	}

	@Override
	protected void onErrorResponse(Map<String, Object> jsonMap) {
		// Only a "reset" status is handled here; every other error goes to the base class.
		String status = (String) jsonMap.get("status");
		if ("reset".equals(status)) {
			switch ((Integer) jsonMap.get("reqFlag")) {
				case 0:// 普通登陆公钥失效，重新请求公钥
					// The stale key is deleted first so the next attempt cannot pick it up from
					// the store, and the key reply then sends the login again. For example, a
					// reset on flag 3 deletes the "qq" key and requests flag 2, whose reply sends
					// flag 3 again.
					UserInfoDao.getInstance().deleteData(account, "mobile");
					sendRequest(new InitPublicKeyService(), 1);
					break;
				case 3:
					UserInfoDao.getInstance().deleteData(qqOpenId, "qq");
					sendRequest(new InitPublicKeyService(), 2);
					break;
				case 5:
					UserInfoDao.getInstance().deleteData(sinaUid, "sina");
					sendRequest(new InitPublicKeyService(), 4);
					break;
			}
		} else {
			super.onErrorResponse(jsonMap);
		}
	}

	/** 登陆成功重定向 **/
	private void redirectTo(int type, Map<String, Object> jsonMap) {
		// The login id and type select the key row in UserInfoDao and are written as openType; a
		// type other than 0, 3 or 5 leaves both empty.
		String loginId = "";
		String typeStr = "";
		if (type == 0) {// 普通登陆
			loginId = account;
			typeStr = "mobile";
			PreferenceUtils.setString(this, "userName", account);
			PreferenceUtils.setString(this, "password", pwdEt.getText().toString());
		} else if (3 == type) {// QQ登陆
			loginId = qqOpenId;
			typeStr = "qq";
			PreferenceUtils.setString(this, "userName", qqOpenId);
			PreferenceUtils.setBoolean(this, "isQQLogout", true);
			// This local variable shadows the qqToken field, which is why the string token below
			// is read as this.qqToken.
			QQToken qqToken = new QQToken("YOUR_QQ_APP_ID", this);
			qqToken.setOpenId(qqOpenId);
			qqToken.setAccessToken(this.qqToken, qqExpiresIn);
			QQTokenKeeper.writeAccessToken(this, qqToken);
		} else if (5 == type) {// 微博
			loginId = sinaUid;
			typeStr = "sina";
			PreferenceUtils.setString(this, "userName", sinaUid);
		}
		PreferenceUtils.delString(this, "bindings");
		PreferenceUtils.delString(this, "openType");
		PreferenceUtils.delString(this, "contact");

		PreferenceUtils.setString(this, "openType", typeStr);
		PreferenceUtils.setString(this, "nickname", (String) jsonMap.get("nickname"));
		PreferenceUtils.setString(this, "contact", (String) jsonMap.get("contact"));
		PreferenceUtils.setString(this, "token", (String) jsonMap.get("token"));
		PreferenceUtils.setString(this, "name", (String) jsonMap.get("name"));
		PreferenceUtils.setString(this, "avatar", (String) jsonMap.get("avatar"));
		PreferenceUtils.setString(this, "bindings", (String) jsonMap.get("bindings"));
		PreferenceUtils.setString(this, "userId", (String) jsonMap.get("userId"));
		PreferenceUtils.setString(this, "uid", (String) jsonMap.get("uid"));
		// The bindings value is also handed to ComUtil and must be present in the reply, since
		// toString is called on it.
		ComUtil.setBindingsString(jsonMap.get("bindings").toString());

		// 保存公钥
		if (TextUtils.isEmpty(UserInfoDao.getInstance().queryPublicKey(loginId, typeStr))) {
			String tempKey;
			if (TextUtils.isEmpty((String) jsonMap.get("publicKey"))) {
				tempKey = publicKey;
			} else {
				tempKey = (String) jsonMap.get("publicKey");
			}
			UserInfoDao.getInstance().insertData((String) jsonMap.get("uid"), tempKey, typeStr, loginId);
		}
		// When both stored flags are true, the test status lookup is skipped and MainActivity
		// opens directly; otherwise the flag 7 reply decides the intent extras.
		if (PreferenceUtils.getBoolean(this, "faceFlag")
				&& PreferenceUtils.getBoolean(this, "reportFlag")) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			sendRequest(new QueryHealthTestService(), 7);
		}
		// Clears the health message held by MyApplication, then requests fresh health data under
		// flag 6 after every successful login.
		MyApplication.getInstance().setHealthMessage(null);
		sendRequestShowing(new QueryHealthDataService(), false, 6);
	}

	/** QQ登陆接口 */
	@SuppressWarnings("unused")
	private void onClickQQLogin() {
		// The callback keeps the openid, token and expiry, then either uses a cached "qq" key for
		// login flag 3 or requests a key with flag 2.
		mTencent.login(this, "get_simple_userinfo,get_user_info", new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				qqOpenId = values.optString("openid");
				qqToken = values.optString("access_token");
				qqExpiresIn = values.optString("expires_in");
				tempPublicKey = UserInfoDao.getInstance().queryPublicKey(qqOpenId, "qq");
				if (TextUtils.isEmpty(tempPublicKey)) {
					sendRequest(new InitPublicKeyService(), 2);
				} else {
					sendRequest(new Login3rdService(), 3,
							qqOpenId, qqToken, "qq", tempPublicKey, "");
				}
			}
		});
	}

	/** 微博登陆接口 */
	private void onClickSinaLogin() {
		// Any Weibo token stored earlier is cleared, so authorization starts from scratch.
		AccessTokenKeeper.clear(this);
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener() {
			@Override
			protected void doComplete(Bundle values) {
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				// An invalid session ends the flow without a message; a valid one follows the same
				// cached-key-or-fetch choice, using flags 4 and 5.
				if (mAccessToken.isSessionValid()) {
					// 保存 Token 到 SharedPreferences
					AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);

					sinaUid = mAccessToken.getUid();
					sinaToken = mAccessToken.getToken();
					tempPublicKey = UserInfoDao.getInstance().queryPublicKey(sinaUid, "sina");
					if (TextUtils.isEmpty(tempPublicKey)) {
						sendRequest(new InitPublicKeyService(), 4);
					} else {
						sendRequest(new Login3rdService(), 5,
								sinaUid, sinaToken, "sina", tempPublicKey, "");
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process with System.exit; super runs only for other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		// Baidu statistics page tracking: the pause is recorded before super.onPause, paired with
		// onResume, where it runs after super.
		StatService.onPause(this);
		super.onPause();
	}

}
