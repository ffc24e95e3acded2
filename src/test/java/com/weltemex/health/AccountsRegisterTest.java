/*
 * Covers registration and password reset from the login screen's links. The flow runs through the
 * picture code, the SMS code and the password screen, and the tests check the server replacement's
 * users, codes and saved token. smsCode, toPasswordScreen and type are static so that other test
 * classes can reuse them. The tests also cover refusals before any code is sent, a restarted
 * countdown, a wrong SMS code and a reset that then logs in.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jkb.Accounts;
import jkb.JkbServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltemex.health.common.AuthCodeUtil;
import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.uil.user.LoginActivity;
import com.weltemex.health.uil.user.MyInfoActivity;
import com.weltemex.health.uil.user.RegisterActivity;
import com.weltemex.health.uil.user.SetPwdActivity;

@RunWith(HealthTestRunner.class)
public class AccountsRegisterTest {

	/**
	 * Sets the text in one go. The screen reacts to the change itself: the picture-code toast is
	 * checked straight after typing.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the phone and the picture code and asks for the SMS code; returns the code the replacement "sent". */
	static String smsCode(RegisterActivity register, String phone) throws Exception {
		// Runs the main looper's pending tasks, so that work the screen posted during setup is
		// done before any field is typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(register, R.id.register_user_name, phone);
		// The lowercased code is accepted, so the picture-code check must ignore case.
		type(register, R.id.auth_code, AuthCodeUtil.getInstance().getCode().toLowerCase());
		View button = register.findViewById(R.id.register_get_verifycode_btn);
		// The button is enabled only after a matching picture code; a wrong one leaves it
		// disabled.
		assertTrue(button.isEnabled());
		button.performClick();
		TestSupport.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Returns the code the server replacement recorded for this phone. It is null when no code
		// was sent.
		return Accounts.smsCode(phone);
	}

	/** From the login screen's link to the password screen, with the SMS code typed. */
	static SetPwdActivity toPasswordScreen(int link, String phone) throws Exception {
		// link chooses the path: login_register leads to a new account, login_forget_pwd to a
		// password reset on the same screens.
		AccountsLoginTest.loginScreen().findViewById(link).performClick();
		RegisterActivity register = TestSupport.next(RegisterActivity.class);
		type(register, R.id.register_verifycode, smsCode(register, phone));
		register.findViewById(R.id.register_next_btn).performClick();
		return TestSupport.next(SetPwdActivity.class);
	}

	@Test
	public void aNewPhoneRegistersLogsInAndSavesItsFirstHealthProfile() throws Exception {
		SetPwdActivity setPwd = toPasswordScreen(R.id.login_register, "13722220001");
		type(setPwd, R.id.pwd_input, "abc123");
		type(setPwd, R.id.pwd_confirm, "abc123");
		type(setPwd, R.id.name_txt, "新用户");
		setPwd.findViewById(R.id.pwd_done_btn).performClick();
		MyInfoActivity info = TestSupport.next(MyInfoActivity.class);
		JkbServer.User user = JkbServer.get().users.get("13722220001");
		assertEquals("新用户", user.nickname);
		// The server keeps the HmacSha1 of the password, not the typed text.
		assertEquals(HmacSha1.hmacSha1("abc123"), user.password);
		assertEquals(user.token, AccountsLoginTest.pref("token"));
		// The skip button is visible on the profile screen that follows a fresh registration.
		assertEquals(View.VISIBLE, info.findViewById(R.id.skip_bn).getVisibility());
		info.findViewById(R.id.id_radio_female).performClick();
		type(info, R.id.id_birthday_ET, "1990");
		type(info, R.id.id_weight_ET, "55");
		type(info, R.id.id_height_ET, "160");
		info.findViewById(R.id.id_save_bn).performClick();
		// Saving the first profile continues to the main screen.
		AccountsLoginTest.mainOpened();
		JSONObject profile = Accounts.profile(user);
		assertEquals("female", profile.getString("gender"));
		assertEquals("1990", profile.getString("birthday"));
		assertEquals("55", profile.getString("weight"));
		assertEquals("160", profile.getString("height"));
	}

	@Test
	public void aShortPhoneAWrongPictureCodeOrARegisteredPhoneGetsNoSmsCode() throws Exception {
		// Registers this phone in advance, so the third request must be refused as already
		// registered.
		JkbServer.get().addUser("13722220002", HmacSha1.hmacSha1("abc123"), "老用户");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("enterType", 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View button = register.findViewById(R.id.register_get_verifycode_btn);
		String code = AuthCodeUtil.getInstance().getCode();
		// Picks a code that can never match: "BBBB" when the real code happens to be "AAAA",
		// otherwise "AAAA".
		type(register, R.id.auth_code, code.equals("AAAA") ? "BBBB" : "AAAA");
		assertEquals("您输入的图形验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(button.isEnabled());
		type(register, R.id.auth_code, code);
		// Seven digits are refused on the spot. The toast is checked without waiting, while the
		// already-registered case below needs the server round trip and so waits.
		type(register, R.id.register_user_name, "1372222");
		button.performClick();
		assertEquals("您输入的手机号不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_user_name, "13722220002");
		button.performClick();
		TestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// No code was recorded for the registered phone.
		assertNull(Accounts.smsCode("13722220002"));
	}

	@Test
	public void aSecondCodeRequestDuringTheCountdownRestartsItAtOneTickASecond() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
		smsCode(register, "13722220005");
		// Clears the toasts, so that the second request waits for its own "sent" toast rather than
		// matching the first one.
		ShadowToast.reset();
		smsCode(register, "13722220005");
		// Lets about three seconds of real time pass, so that a restarted countdown has ticked
		// about three times.
		Thread.sleep(3000);
		// Applies the countdown updates the timer posted to the main looper, so that the label is
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		String text = ((Button) register.findViewById(R.id.register_get_verifycode_btn)).getText().toString();
		// Keeps only the digits of the button label. At least 56 after three seconds allows about
		// one tick a second; the first countdown still running beside the second would take the
		// number lower.
		assertTrue(text, Integer.parseInt(text.replaceAll("\\D", "")) >= 56);
	}

	@Test
	public void aWrongSmsCodeRegistersNobody() throws Exception {
		// Opens the password screen directly with a code that was never issued for this phone.
		SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class).putExtra("enterType", 0)
						.putExtra("userName", "13722220004").putExtra("verifycode", "123456")).setup().get();
		type(setPwd, R.id.pwd_input, "abc123");
		type(setPwd, R.id.pwd_confirm, "abc123");
		setPwd.findViewById(R.id.pwd_done_btn).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code must leave the phone unregistered.
		assertNull(JkbServer.get().users.get("13722220004"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
		JkbServer.User user = JkbServer.get().addUser("13722220003", HmacSha1.hmacSha1("abc123"), "小赵");
		SetPwdActivity setPwd = toPasswordScreen(R.id.login_forget_pwd, "13722220003");
		// On the reset path the account fields are hidden, and only the password is set.
		assertEquals(View.GONE, setPwd.findViewById(R.id.set_account_layout).getVisibility());
		type(setPwd, R.id.pwd_input, "xyz789");
		type(setPwd, R.id.pwd_confirm, "xyz789");
		setPwd.findViewById(R.id.pwd_done_btn).performClick();
		// A successful reset goes back to login and fills in the phone.
		LoginActivity login = TestSupport.next(LoginActivity.class);
		assertEquals(HmacSha1.hmacSha1("xyz789"), user.password);
		assertEquals("13722220003", ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());
		type(login, R.id.login_password, "xyz789");
		login.findViewById(R.id.login_btn).performClick();
		AccountsLoginTest.mainOpened();
		// Logging in with the new password stores the user's current token.
		assertEquals(user.token, AccountsLoginTest.pref("token"));
	}
}
