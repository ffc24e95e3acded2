/*
 * Robolectric tests of the change-password screen against JkbServer. They check that a successful
 * change updates the server's record and is used by the next automatic login. They also check that
 * a mismatch or a wrong old password is refused, and that a request the server fails shows its
 * HTTP error toast instead of leaving the screen waiting.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jkb.Accounts;
import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.uil.AppStart;
import com.weltemex.health.uil.user.ModifyPasswordActivity;
import com.weltemex.health.uil.user.MyAccountActivity;

@RunWith(HealthTestRunner.class)
public class AccountsPasswordTest {

	/** The change-password screen as "我的账户" opens it. */
	static ModifyPasswordActivity modifyPassword() {
		return Robolectric.buildActivity(ModifyPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class).putExtra("isFrom", 1)).setup().get();
	}

	static void change(ModifyPasswordActivity modify, String old, String password, String again) {
		// The typing helper from AccountsRegisterTest fills each of the three fields.
		AccountsRegisterTest.type(modify, R.id.id_old_password_et, old);
		AccountsRegisterTest.type(modify, R.id.id_password_et, password);
		AccountsRegisterTest.type(modify, R.id.id_password_again_et, again);
		modify.findViewById(R.id.id_commit_bn).performClick();
	}

	@Test
	public void theChangedPasswordIsTheOneTheNextStartLogsInWith() throws Exception {
		JkbServer.User user = AccountsMyAccountTest.phoneUser("13755550001");
		AccountsMyAccountTest.myAccount().findViewById(R.id.layout_modify_pwd).performClick();
		ModifyPasswordActivity modify = TestSupport.next(ModifyPasswordActivity.class);
		// 123456 is the password the helper's user starts with, as the later tests' final
		// assertions show.
		change(modify, "123456", "654321", "654321");
		TestSupport.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(modify.isFinishing());
		// The server now holds the HmacSha1 value of the new password.
		assertEquals(HmacSha1.hmacSha1("654321"), user.password);
		String token = user.token;
		// The restart logs in with the stored new password. A new token shows that a fresh login
		// took place.
		Robolectric.buildActivity(AppStart.class).setup();
		AccountsLoginTest.mainOpened();
		assertFalse(token.equals(user.token));
	}

	@Test
	public void aMismatchOrAWrongOldPasswordIsRefused() throws Exception {
		JkbServer.User user = AccountsMyAccountTest.phoneUser("13755550002");
		ModifyPasswordActivity modify = modifyPassword();
		// A mismatch is refused on the device, so the toast is there at once.
		change(modify, "123456", "654321", "654322");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password needs the server's answer, so the screen must stay open and the
		// password unchanged.
		change(modify, "111111", "654321", "654321");
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());
		assertEquals(HmacSha1.hmacSha1("123456"), user.password);
	}

	@Test
	public void aFailedRequestShowsItsErrorInsteadOfHanging() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13755550003");
		UserInfoDao.getInstance().insertData(user.uid, AccountsLoginTest.staleKey(), "mobile", "13755550003");
		// the replacement cannot read a body made with the stale key and answers 500
		String error = RuntimeEnvironment.getApplication().getString(R.string.http_status_code_error, 500);
		ModifyPasswordActivity modify = modifyPassword();
		change(modify, "123456", "654321", "654321");
		TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(HmacSha1.hmacSha1("123456"), user.password);
		// Clearing the toasts stops the second wait from matching the first error.
		ShadowToast.reset();
		try {
			AccountsMyAccountTest.weibo("5550005");
			MyAccountActivity account = AccountsMyAccountTest.myAccount();
			account.findViewById(R.id.layout_acount_weibo).performClick();
			TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AccountsMyAccountTest.noWeibo();
		}
		// The failed bind leaves no binding on the server.
		assertNull(Accounts.byBinding(JkbServer.get(), "sina", "5550005"));
	}
}
