/*
 * Splash screen that plays an opening animation, asks for an app update and then tries to log in
 * again with the credentials saved from the last session. onCreate starts the animations and, 2300
 * ms later, sends the update request (flag 1). dataCallBack passes that result and the handler to
 * the update dialog, and handleMessage then picks a login path from the saved openType. A
 * successful login (flags 0, 3 or 5) stores the profile and opens MainActivity, either at once or
 * after the health test query (flag 8); a failure goes to the login screen.
 */
package com.weltemex.health.uil;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.common.ComUtil;
import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.common.UpdateClient;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.DBHelper;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.ctl.net.service.Login3rdService;
import com.weltemex.health.ctl.net.service.LoginService;
import com.weltemex.health.ctl.net.service.QueryHealthDataService;
import com.weltemex.health.ctl.net.service.QueryHealthTestService;
import com.weltemex.health.ctl.net.service.UpdateService;
import com.weltemex.health.lcl.thirdLogin.qq.QQTokenKeeper;
import com.weltemex.health.lcl.thirdLogin.sina.AccessTokenKeeper;
import com.weltemex.health.uil.user.LoginActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.Tencent;

import java.util.Map;

/**
 * 启动界面
 */
public class AppStart extends BaseActivity {

	private ImageView mTop;
	private ImageView mBottom;
	private int versionCode;
	private String packageName;

	/**
	 * Given to the update dialog in dataCallBack case 1, so the saved-session login only starts
	 * once a message reaches this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The saved openType picks the login path: "mobile" uses the stored user name and
			// password, while "qq" and "sina" use their stored tokens. An empty value goes to the
			// login screen, and any other value starts no login and no navigation.
			final String openType = PreferenceUtils.getString(AppStart.this,
					"openType");
			if (!TextUtils.isEmpty(openType)) {
				if ("mobile".equals(openType)) {
					if (!TextUtils.isEmpty(PreferenceUtils.getString(
							AppStart.this, "userName"))
							&& !TextUtils.isEmpty(PreferenceUtils.getString(
									AppStart.this, "password"))) {
						// A stored public key for this account and login type is required; if none
						// is found, the user goes to the login screen instead.
						String tempPublicKey = UserInfoDao.getInstance()
								.queryPublicKey(
										PreferenceUtils.getString(AppStart.this,
												"userName"), openType);
						if (!TextUtils.isEmpty(tempPublicKey)) {
							// The password is sent as its HmacSha1 value rather than as stored;
							// flag 0 is matched in dataCallBack.
							sendRequest(new LoginService(), 0,
									PreferenceUtils.getString(AppStart.this,
											"userName"),
									HmacSha1.hmacSha1(PreferenceUtils
											.getString(AppStart.this,
													"password")), "0000",
									tempPublicKey, "");
						} else {
							redirectTo();
						}
					} else {
						redirectTo();
					}
				} else if ("qq".equals(openType)) {
					QQToken qqToken = QQTokenKeeper.readAccessToken(AppStart.this);

					// The openId and the access token must both be present, otherwise the saved QQ
					// session is treated as absent.
					if (!TextUtils.isEmpty(qqToken.getOpenId()) && !TextUtils.isEmpty(qqToken.getAccessToken())) {
						String tempPublicKey = UserInfoDao.getInstance().queryPublicKey(qqToken.getOpenId(), openType);
						if (!TextUtils.isEmpty(tempPublicKey)) {
							Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
							mTencent.setOpenId(qqToken.getOpenId());
							// getExpiresIn is taken as an absolute time in milliseconds, so the
							// remaining lifetime is sent in seconds; for example, 90000 ms left
							// gives "90".
							mTencent.setAccessToken(qqToken.getAccessToken(),
									String.valueOf((qqToken.getExpiresIn() - System.currentTimeMillis()) / 1000));
							sendRequest(new Login3rdService(), 3, qqToken.getOpenId(), qqToken.getAccessToken(), openType, tempPublicKey,
									"");
						} else {
							redirectTo();
						}
					} else {
						redirectTo();
					}
				} else if ("sina".equals(openType)) {
					Oauth2AccessToken mAccessToken = AccessTokenKeeper
							.readAccessToken(AppStart.this);
					// Needs both the uid and the token; the result is handled in dataCallBack as
					// flag 5.
					if (!TextUtils.isEmpty(mAccessToken.getUid())
							&& !TextUtils.isEmpty(mAccessToken.getToken())) {
						String tempPublicKey = UserInfoDao.getInstance()
								.queryPublicKey(mAccessToken.getUid(), openType);
						if (!TextUtils.isEmpty(tempPublicKey)) {
							sendRequest(new Login3rdService(), 5,
									mAccessToken.getUid(),
									mAccessToken.getToken(), openType,
									tempPublicKey, "");
						} else {
							redirectTo();
						}
					} else {
						redirectTo();
					}
				}
			} else {
				redirectTo();
			}
		}
	};

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		/* 获取布局中的图片资源 */
		mTop = (ImageView) findViewById(R.id.image_top);
		mBottom = (ImageView) findViewById(R.id.image_bottom);
		new DBHelper(this.getApplicationContext());
		// 动画集合
		AnimationSet anim = new AnimationSet(true);
		// Both halves move by the same dimension resource: the top image up and the bottom image
		// down.
		float toYDelta = getResources().getDimension(
				R.dimen.my_expend_child_height);
		// 上下移动动画效果
		TranslateAnimation mytranslateanim = new TranslateAnimation(0, 0, 0,
				-toYDelta);
		mytranslateanim.setDuration(2000);
		// Each set waits 800 ms before it starts; the top moves for 2000 ms and the bottom for
		// 1500 ms.
		anim.setStartOffset(800);
		anim.addAnimation(mytranslateanim);
		// Fill-after keeps each image at its final position instead of letting it snap back.
		anim.setFillAfter(true);
		mTop.startAnimation(anim);
		AnimationSet anim1 = new AnimationSet(true);
		TranslateAnimation mytranslateanim1 = new TranslateAnimation(0, 0, 0,
				toYDelta);
		mytranslateanim1.setDuration(1500);
		// 渐变动画效果
		AlphaAnimation myalphaanim = new AlphaAnimation(1, 0.0001f);
		myalphaanim.setDuration(1500);
		anim1.addAnimation(mytranslateanim1);
		anim1.addAnimation(myalphaanim);
		anim1.setStartOffset(800);
		anim1.setFillAfter(true);
		mBottom.startAnimation(anim1);
		// Clears any old contact, so a value exists only if the next login response contains one.
		PreferenceUtils.delString(this,"contact");
		// The 2300 ms delay equals the 800 ms offset plus the 1500 ms bottom animation, so the
		// update check starts as the bottom image finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getVersionInfo();
				sendRequest(new UpdateService(), 1, versionCode, packageName,
						"official");
			}
		}, 2300);
	}

	private void getVersionInfo() {
		try {
			PackageInfo packageInfo;
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			// If the package lookup fails, versionCode stays 0 and packageName stays null, and
			// these are still sent in the update request.
			versionCode = packageInfo.versionCode;
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到登录界面
	 */
	private void redirectTo() {
		// NEW_TASK with CLEAR_TOP, then finish(), so the splash screen is not left on the back
		// stack behind the login screen.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void dataCallBack(Map<String, Object> map) {
		// The reqFlag value tells which request produced this result: 0, 3 and 5 are the mobile,
		// QQ and Weibo logins, 1 is the update check and 8 is the health test query.
		int reqFlag = (Integer) map.get("reqFlag");
		switch (reqFlag) {
		case 0:
		case 3:
		case 5:
			if ("ok".equals(map.get("status"))) {
				PreferenceUtils.setString(this, "token",
						(String) map.get("token"));
				PreferenceUtils.setString(this, "name", (String) map.get("name"));
				if (map.get("contact") != null) {
					PreferenceUtils.setString(this, "contact",
							(String) map.get("contact"));
				}
				// The old bindings are removed before the new value is written.
				PreferenceUtils.delString(this,"bindings");
				PreferenceUtils.setString(this, "nickname",
						(String) map.get("nickname"));
				PreferenceUtils.setString(this, "avatar",
						(String) map.get("avatar"));
				PreferenceUtils.setString(this, "bindings",
						(String) map.get("bindings"));
				PreferenceUtils.setString(this, "userId",
						(String) map.get("userId"));
				ComUtil.setBindingsString(map.get("bindings").toString());
				// MainActivity opens directly only when both saved flags are true; otherwise the
				// health test query (flag 8) decides which flags to pass.
				if (PreferenceUtils.getBoolean(this, "faceFlag")
						&& PreferenceUtils.getBoolean(this,"reportFlag")) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					sendRequest(new QueryHealthTestService(), 8);
				}
				// Clears the cached health message before the health data is requested again
				// without a progress indicator. Flag 7 has no case here, so its result falls to
				// default.
				MyApplication.getInstance().setHealthMessage(null);
				sendRequestShowing(new QueryHealthDataService(),false,7);
			} else {
				redirectTo();
			}
			break;
		case 1:
			// The update dialog receives the handler, which is how the auto-login in handleMessage
			// is started.
			UpdateClient.getUpdateClient().showDialog(this, map, false, handler);
			break;
		case 8:
			Intent intent = new Intent(this, MainActivity.class);
			// "answered" and "unqualified" set only faceFlag, the "report_" statuses set only
			// reportFlag, and any other status sets both to false.
			if ("answered".equals(map.get("status")
					.toString())
					|| "unqualified".equals(map.get(
							"status").toString())) {
				intent.putExtra("faceFlag", true);
			} else if("report_answered".equals(map.get("status")
					.toString())|| "report_unqualified".equals(map.get(
							"status").toString())){
				intent.putExtra("reportFlag", true);
			}else {
				intent.putExtra("faceFlag", false);
				intent.putExtra("reportFlag", false);
			}
			startActivity(intent);
			// Closes every activity tracked by AppManager, including this one, so MainActivity
			// becomes the only screen.
			AppManager.getAppManager().finishAllActivity();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}
}
