/*
 * Robolectric tests of the account screen against JkbServer. They cover editing fields, binding
 * and unbinding a Weibo account, logging out and a failed logout. A user is first put into the
 * state a finished login leaves. The screen is then driven through its check boxes, rows and
 * dialogs, and the tests check the server's user record, the stored preferences and which screen
 * the next AppStart opens.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import jkb.Accounts;
import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.ctl.net.service.InitPublicKeyService;
import com.weltemex.health.ctl.net.service.Login3rdService;
import com.weltemex.health.uil.AppStart;
import com.weltemex.health.uil.user.LoginActivity;
import com.weltemex.health.uil.user.MyAccountActivity;
import com.weltemex.health.view.BindSinaTipDialog;

@RunWith(HealthTestRunner.class)
public class AccountsMyAccountTest {

	/** A phone user logged in as LoginActivity leaves it, with the key it stored. */
	static JkbServer.User phoneUser(String phone) throws Exception {
		JkbServer.User user = TestSupport.loggedIn(phone);
		// The server's current key is stored under "mobile", so the account screen's requests use
		// the key the server holds.
		UserInfoDao.getInstance().insertData(user.uid, JkbServer.get().publicKey(), "mobile", phone);
		return user;
	}

	/** "我的账户" as the avatar in MainActivity's menu opens it. */
	static MyAccountActivity myAccount() {
		return Robolectric.buildActivity(MyAccountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class)).setup().get();
	}

	/** Unlocks the field with its check box, types, and locks it again, which sends the change. */
	static void edit(MyAccountActivity account, int box, int field, String text, String toast) throws Exception {
		// The first click unlocks the field and the second locks it and sends the change. The
		// helper then waits for the given toast.
		account.findViewById(box).performClick();
		((EditText) account.findViewById(field)).setText(text);
		account.findViewById(box).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void weibo(String uid) {
		System.setProperty("health.weibo.uid", uid);
		// The token is built from the uid, so each third-party identity has its own token.
		System.setProperty("health.weibo.token", "weibo-token-" + uid);
	}

	static void noWeibo() {
		System.clearProperty("health.weibo.uid");
		System.clearProperty("health.weibo.token");
	}

	@Test
	public void nicknameContactAndPushRangeAreChanged() throws Exception {
		JkbServer.User user = phoneUser("13744440001");
		MyAccountActivity account = myAccount();
		// On opening, the screen shows the nickname the server holds.
		assertEquals(user.nickname, ((EditText) account.findViewById(R.id.id_name)).getText().toString());
		edit(account, R.id.id_edit_btn, R.id.id_name, "健康达人", "修改昵称成功");
		edit(account, R.id.id_modify_contact_btn, R.id.id_contact_et, "010-88886666", "修改联系方式成功");
		// The push range is sent as "3" and kept as a string on the server and under "range" in
		// preferences.
		edit(account, R.id.id_modify_range_btn, R.id.id_range_et, "3", "修改推送距离成功");
		assertEquals("健康达人", user.nickname);
		assertEquals("010-88886666", user.contact);
		assertEquals("3", user.pushDistance);
		assertEquals("健康达人", AccountsLoginTest.pref("nickname"));
		assertEquals("3", AccountsLoginTest.pref("range"));
	}

	@Test
	public void weiboIsBoundAndUnboundAndASeparateWeiboUserIsRefusedWithTheTip() throws Exception {
		JkbServer server = JkbServer.get();
		JkbServer.User user = phoneUser("13744440002");
		try {
			weibo("5550003");
			Map<String, Object> key = TestSupport.call(new InitPublicKeyService(), 4);
			// The key service is called with flag 4 and the third-party login with flag 5, passing
			// the key's msg and keyId. This registers 5550003 as a separate user, so binding it to
			// the phone account must bring up BindSinaTipDialog instead.
			TestSupport.call(new Login3rdService(), 5, "5550003", "weibo-token-5550003", "sina", key.get("msg"), key.get("keyId"));
			MyAccountActivity account = myAccount();
			account.findViewById(R.id.layout_acount_weibo).performClick();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindSinaTipDialog);
			// 5550002 has no account of its own, so binding it succeeds.
			weibo("5550002");
			account.findViewById(R.id.layout_acount_weibo).performClick();
			TestSupport.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
			TextView label = account.findViewById(R.id.id_sina_operation);
			assertEquals("微博用户0002", label.getText().toString());
			assertEquals(user, Accounts.byBinding(server, "sina", "5550002"));
			// The first click on a bound row only switches the label to its unbind prompt. The
			// second click sends the unbind.
			account.findViewById(R.id.layout_acount_weibo).performClick();
			assertEquals("解除绑定", label.getText().toString());
			account.findViewById(R.id.layout_acount_weibo).performClick();
			TestSupport.waitFor(() -> "您已成功解除绑定".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("立即绑定", label.getText().toString());
			assertNull(Accounts.byBinding(server, "sina", "5550002"));
		} finally {
			noWeibo();
		}
	}

	@Test
	public void aWeiboUserLogsOutAndTheNextStartAsksForALogin() throws Exception {
		try {
			weibo("5550004");
			AccountsLoginTest.loginScreen().findViewById(R.id.login_weibo_btn).performClick();
			AccountsLoginTest.mainOpened();
		} finally {
			// The properties are cleared right after sign-in, so later requests cannot sign in
			// again through them.
			noWeibo();
		}
		JkbServer.User user = JkbServer.get().users.get("sina:5550004");
		MyAccountActivity account = myAccount();
		account.findViewById(R.id.layout_modify_pwd).performClick();
		// Third-party accounts may not change their password, and the toast appears at once
		// without a request.
		assertEquals("第三方登录，不可修改密码", ShadowToast.getTextOfLatestToast());
		account.findViewById(R.id.id_logout_bn).performClick();
		// This confirms the logout dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.next(LoginActivity.class);
		// The server's token is cleared and the account screen finishes. With nothing stored to
		// log in with, the next AppStart opens LoginActivity.
		assertNull(user.token);
		assertTrue(account.isFinishing());
		Robolectric.buildActivity(AppStart.class).setup();
		TestSupport.next(LoginActivity.class);
	}

	@Test
	public void aFailedLogoutStillClearsTheStoredLoginAndTheNextStartAsksForALogin() throws Exception {
		JkbServer server = JkbServer.get();
		phoneUser("13744440006");
		// The logout route now answers with a failure. The finally block puts back a normal
		// handler, so later tests on the same server get the usual logout.
		server.route("/jkb/api/account/logout", call -> JkbServer.reply("fail", "退出失败"));
		try {
			myAccount().findViewById(R.id.id_logout_bn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.next(LoginActivity.class);
		} finally {
			server.userRoute("/jkb/api/account/logout", (user, call) -> {
				server.logout(user);
				return JkbServer.reply("ok", "退出成功");
			});
		}
		// The stored password is emptied even though the server refused the logout.
		assertEquals("", AccountsLoginTest.pref("password"));
		Robolectric.buildActivity(AppStart.class).setup();
		TestSupport.next(LoginActivity.class);
	}
}
