/*
 * First step of registration or password reset, chosen by the "enterType" extra. The user enters a
 * phone number, a picture code drawn by AuthCodeUtil, and an SMS code. The get-code button is
 * enabled only while the typed picture code matches; it is rechecked on every edit. Clicking it
 * requests an SMS code for "register" or "reset", and a successful reply starts a 60-second
 * countdown that keeps the button disabled. Next validates every field and hands the phone number,
 * SMS code and enterType to SetPwdActivity. The picture is first drawn in onPreDraw, once its view
 * has a measured size.
 */
package com.weltemex.health.uil.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.common.AuthCodeUtil;
import com.weltemex.health.ctl.net.service.GetVerifCodeService;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RegisterActivity extends BaseActivity implements TextWatcher,
		ViewTreeObserver.OnPreDrawListener, View.OnClickListener {
	private EditText userNameEt;
	private EditText verifycodeEt;
	private Button verifycodeBtn;
	private int enterType;// 0,注册，1,找回密码

	/**
	 * Seconds left in the countdown. It is set to 60 on each successful request and decremented
	 * once per handler tick.
	 */
	private int timeSpan;
	private ScheduledExecutorService scheduledExecutorService;

	private ImageView authCodeIMG;
	private int mWidth, mHeight;
	/**
	 * Makes onPreDraw draw the picture only on the first pass.
	 */
	private boolean isFirstEntry = true;
	// 验证码
	private EditText authCodeET;
	private AuthCodeUtil acUtil;

	private ImageView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Tracked by AppManager, so finishAllActivity calls made elsewhere reach this screen too.
		AppManager.getAppManager().addActivity(this);

		enterType = getIntent().getIntExtra("enterType", 0);
		userNameEt = (EditText) findViewById(R.id.register_user_name);
		verifycodeEt = (EditText) findViewById(R.id.register_verifycode);

		if (enterType == 0) {
			initSecTitlebar(R.string.register);
		} else if (1 == enterType) {
			initSecTitlebar(R.string.find_password);
		}

		findViewById(R.id.register_next_btn).setOnClickListener(this);

		verifycodeBtn = (Button) findViewById(R.id.register_get_verifycode_btn);
		// Stays disabled until checkAuthCode sees a matching picture code.
		verifycodeBtn.setEnabled(false);
		verifycodeBtn.setOnClickListener(this);

		authCodeIMG = (ImageView) findViewById(R.id.auth_code_img);
		authCodeET = (EditText) findViewById(R.id.auth_code);

		acUtil = AuthCodeUtil.getInstance();
		authCodeIMG.setOnClickListener(this);
		authCodeET.addTextChangedListener(this);
		ViewTreeObserver vto = authCodeIMG.getViewTreeObserver();
		vto.addOnPreDrawListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_code_img:
			// Draws a new code at the stored size, then rechecks so that an earlier match no
			// longer enables the button.
			authCodeIMG.setImageBitmap(acUtil.createBitmap(mWidth, mHeight));
			checkAuthCode();
			break;
		case R.id.register_get_verifycode_btn:

			if (TextUtils.isEmpty(userNameEt.getText().toString())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only a minimum length of 11 characters is checked here.
			if (userNameEt.getText().length() < 11) {
				Toast.makeText(this, "您输入的手机号不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// The purpose string tells the server whether the code is for registration or reset.
			if (enterType == 0) {
				sendRequest(new GetVerifCodeService(), 0, userNameEt.getText()
						.toString(), "register");
			} else {
				sendRequest(new GetVerifCodeService(), 0, userNameEt.getText()
						.toString(), "reset");
			}
			break;
		case R.id.register_next_btn:
			if (TextUtils.isEmpty(userNameEt.getText().toString())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}

			if (authCodeET.getText().toString().toUpperCase().equals("")) {
				Toast.makeText(this, "请输入图形验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(verifycodeEt.getText().toString())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (userNameEt.getText().length() < 11) {
				Toast.makeText(this, "您输入的手机号不正确", Toast.LENGTH_SHORT).show();
				break;
			}

			// The comparison ignores case, so typing "ab3d" matches the code "AB3D".
			if (authCodeET.getText().toString().toUpperCase()
					.equals(acUtil.getCode().toUpperCase())) {
			} else {
				Toast.makeText(this, "请输入正确的图形验证码", Toast.LENGTH_SHORT).show();
				break;
			}

			// The SMS code is only length-checked here and is passed on to SetPwdActivity
			// unverified.
			if (verifycodeEt.getText().length() < 4) {
				Toast.makeText(this, "您输入的验证码不正确", Toast.LENGTH_SHORT).show();
				break;
			}

			Intent intent = new Intent(this, SetPwdActivity.class);
			intent.putExtra("enterType", enterType);
			intent.putExtra("userName", userNameEt.getText().toString());
			intent.putExtra("verifycode", verifycodeEt.getText().toString());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> values) {
		super.onJsonResponse(values);
		// Only flag 0, the code request, is handled here.
		if ((Integer) values.get("reqFlag") == 0) {
			Toast.makeText(this, (String) values.get("msg"), Toast.LENGTH_SHORT).show();
			timeSpan = 60;
			verifycodeBtn.setEnabled(false);
			// Ticks come from a background thread. The Handler was created on the main thread with
			// the activity, so the button updates run there. A countdown still running from an earlier
			// request is stopped first, so only one ticks.
			if (scheduledExecutorService != null)
				scheduledExecutorService.shutdown();
			// Ticks at a fixed rate, the first one second after scheduling.
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
				public void run() {
					handler.obtainMessage().sendToTarget();
				}
			}, 1, 1, TimeUnit.SECONDS);

		}
	}

	/**
	 * Each tick decrements timeSpan and shows the seconds left. At 0 it stops the executor,
	 * re-enables the button and restores its label, whatever the picture code then holds. From 60,
	 * that is sixty ticks, about sixty seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			timeSpan--;
			if (timeSpan == 0) {
				if (scheduledExecutorService != null)
					scheduledExecutorService.shutdown();
				verifycodeBtn.setEnabled(true);
				verifycodeBtn.setText("获取验证码");
			} else {
				verifycodeBtn.setText("重新获取(" + timeSpan + ")");
			}
		};
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Rechecks the picture code after every edit, so the button follows the typed text.
		checkAuthCode();
	}

	@Override
	public boolean onPreDraw() {
		if (isFirstEntry) {
			isFirstEntry = false;
			mHeight = authCodeIMG.getMeasuredHeight();
			mWidth = authCodeIMG.getMeasuredWidth();
			authCodeIMG.setImageBitmap(acUtil.createBitmap(mWidth, mHeight));
		}

		return true;
	}

	/**
	 * A mismatch always disables the button, but the toast appears only at four typed characters.
	 * Typing "AB" disables the button silently, while a wrong four-character entry also shows the
	 * toast.
	 */
	private void checkAuthCode() {
		String inputStr = authCodeET.getText().toString();

		if (inputStr.toUpperCase().equals(acUtil.getCode().toUpperCase())) {
			verifycodeBtn.setEnabled(true);
		} else {
			if (inputStr.length() == 4) {
				Toast.makeText(this, "您输入的图形验证码不正确", Toast.LENGTH_SHORT).show();
			}
			verifycodeBtn.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
