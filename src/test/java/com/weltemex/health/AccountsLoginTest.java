/*
 * Robolectric tests of login against JkbServer. Each test registers users on the server, drives
 * LoginActivity by typing and clicking, then checks the next started activity, the stored
 * preferences and the public key kept in UserInfoDao. Other account tests reuse the static helpers
 * here.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPairGenerator;
import java.util.Base64;

import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.uil.AppStart;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.user.LoginActivity;

@RunWith(HealthTestRunner.class)
public class AccountsLoginTest {

	/** The login screen as AppStart opens it. */
	static LoginActivity loginScreen() {
		// setup() runs create, start and resume, so the layout's views exist before the test
		// touches them.
		return Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))
				.setup().get();
	}

	static void typeAndLogin(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_user_name)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// performClick runs the click handler at once. Any server reply arrives later, which is
		// why the callers wait for toasts or intents.
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Opens MainActivity next, as the login flows end. */
	static Intent mainOpened() throws Exception {
		// This fails unless the next started activity is MainActivity, and it returns that intent
		// so the extras can be checked.
		Intent main = TestSupport.nextIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	static String pref(String key) {
		return PreferenceUtils.getString(RuntimeEnvironment.getApplication(), key);
	}

	/** A key of another key pair, as a device holds after the server's key changed. */
	static String staleKey() throws Exception {
		// Each call creates a new 1024-bit RSA pair. The Base64 string of its X.509-encoded public
		// key therefore never matches the server's key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
	}

	@Test
	public void phoneAndPasswordLogInThroughAKeyExchangeToMain() throws Exception {
		JkbServer server = JkbServer.get();
		// The server's record keeps the value HmacSha1 makes of the password, the same function
		// the app's side is checked against.
		JkbServer.User user = server.addUser("13711110001", HmacSha1.hmacSha1("abc123"), "小王");
		typeAndLogin(loginScreen(), "13711110001", "abc123");
		Intent main = mainOpened();
		// Both lookups default to true, so these assertions pass only if login put false
		// explicitly.
		assertFalse(main.getBooleanExtra("faceFlag", true));
		assertFalse(main.getBooleanExtra("reportFlag", true));
		assertEquals(user.token, pref("token"));
		assertEquals("小王", pref("nickname"));
		// After login the device must hold the server's current key, filed under the account and
		// "mobile".
		assertEquals(server.publicKey(), UserInfoDao.getInstance().queryPublicKey("13711110001", "mobile"));
		assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "isBindPhone"));
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
		JkbServer.User user = JkbServer.get().addUser("13711110002", HmacSha1.hmacSha1("abc123"), "小李");
		LoginActivity login = loginScreen();
		typeAndLogin(login, "13711110002", "");
		// The empty password is refused before any request, so the toast is checked at once
		// without waiting.
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		typeAndLogin(login, "13711110002", "abc124");
		// A wrong password needs a server round trip, hence the wait. The token stays null because
		// no session was issued.
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user.token);
	}

	@Test
	public void aStaleStoredKeyIsExchangedAndTheLoginGoesOn() throws Exception {
		JkbServer server = JkbServer.get();
		JkbServer.User user = server.addUser("13711110003", HmacSha1.hmacSha1("abc123"), "小张");
		// The device is seeded with a key from another pair. Login must still reach MainActivity
		// and replace the stored key with the server's.
		UserInfoDao.getInstance().insertData(user.uid, staleKey(), "mobile", "13711110003");
		typeAndLogin(loginScreen(), "13711110003", "abc123");
		mainOpened();
		assertEquals(user.token, pref("token"));
		assertEquals(server.publicKey(), UserInfoDao.getInstance().queryPublicKey("13711110003", "mobile"));
	}

	@Test
	public void switchingAccountsOnOnePhoneKeepsEachAccountsUid() throws Exception {
		JkbServer server = JkbServer.get();
		JkbServer.User a = server.addUser("13711110004", HmacSha1.hmacSha1("abc123"), "小赵");
		JkbServer.User b = server.addUser("13711110005", HmacSha1.hmacSha1("abc123"), "小钱");
		// Going a, b, then a again checks that b's uid neither lingers nor overwrites a's.
		for (JkbServer.User user : new JkbServer.User[] { a, b, a }) {
			typeAndLogin(loginScreen(), user.account, "abc123");
			mainOpened();
			assertEquals(user.uid, pref("uid"));
		}
	}

	@Test
	public void weiboLogsInThroughTheSignInStandInAndAgainAtTheNextStart() throws Exception {
		JkbServer server = JkbServer.get();
		// These system properties supply the uid and token of the third-party sign-in. The finally
		// block clears them so later tests do not inherit them.
		System.setProperty("health.weibo.uid", "5550001");
		System.setProperty("health.weibo.token", "weibo-token-1");
		try {
			loginScreen().findViewById(R.id.login_weibo_btn).performClick();
			mainOpened();
			// The server files a third-party user under "sina:" followed by the uid.
			JkbServer.User user = server.users.get("sina:5550001");
			assertEquals(user.token, pref("token"));
			assertEquals("sina", pref("openType"));
			assertEquals("微博用户0001", pref("sinaName"));
			String first = user.token;
			// A new AppStart acts as the next app start. It must log in again from the stored
			// third-party details, which the server answers with a new token.
			Robolectric.buildActivity(AppStart.class).setup();
			mainOpened();
			assertFalse(first.equals(user.token));
			assertEquals(user.token, pref("token"));
		} finally {
			System.clearProperty("health.weibo.uid");
			System.clearProperty("health.weibo.token");
		}
	}
}
