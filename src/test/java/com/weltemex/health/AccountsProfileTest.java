/*
 * Drives the "我的资料" profile screen against the server replacement: a profile stored through
 * SaveHealthService must appear in the fields, an edited value must be saved back, and
 * out-of-range input must be refused with a toast while nothing is stored. The tests read the
 * stored result through Accounts.profile. myInfo builds the screen the way the menu would open it,
 * and text reads one of its fields.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import jkb.Accounts;
import jkb.JkbServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.weltemex.health.ctl.net.service.SaveHealthService;
import com.weltemex.health.uil.user.MyInfoActivity;

@RunWith(HealthTestRunner.class)
public class AccountsProfileTest {

	/** "我的资料" as the side menu opens it. */
	static MyInfoActivity myInfo() {
		return Robolectric.buildActivity(MyInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class))
				.setup().get();
	}

	/**
	 * Reads the current content of one of the screen's EditText fields by its view id.
	 */
	static String text(MyInfoActivity info, int id) {
		return ((EditText) info.findViewById(id)).getText().toString();
	}

	@Test
	public void myInfoShowsTheStoredProfileAndSavesTheChange() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13733330001");
		// The weight is saved as "60.5", but the wait below expects "60", so the screen must show
		// only the whole part.
		TestSupport.call(new SaveHealthService(), 1, "60.5", "female", "170", "1985");
		MyInfoActivity info = myInfo();
		// The fields are filled after setup has returned, so the test polls until the weight has
		// arrived before it reads the other fields without waiting.
		TestSupport.waitFor(() -> text(info, R.id.id_weight_ET).equals("60"));
		assertEquals("170", text(info, R.id.id_height_ET));
		assertEquals("1985", text(info, R.id.id_birthday_ET));
		assertEquals(R.id.id_radio_female, ((RadioGroup) info.findViewById(R.id.id_sex_rg)).getCheckedRadioButtonId());
		((EditText) info.findViewById(R.id.id_weight_ET)).setText("62");
		info.findViewById(R.id.id_save_bn).performClick();
		// The screen finishes once the save has gone through, so waiting for that comes first;
		// reading the server-side profile before it could still find the old value.
		TestSupport.waitFor(info::isFinishing);
		JSONObject profile = Accounts.profile(user);
		assertEquals("62", profile.getString("weight"));
		assertEquals("female", profile.getString("gender"));
		assertEquals("170", profile.getString("height"));
	}

	@Test
	public void anOutOfRangeYearWeightOrHeightIsRefused() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13733330002");
		MyInfoActivity info = myInfo();
		// All three values start out of range: year 1899, weight 151, height 231. Each tap reports
		// only the first bad field, so year, then weight, then height is fixed in that order.
		AccountsRegisterTest.type(info, R.id.id_birthday_ET, "1899");
		AccountsRegisterTest.type(info, R.id.id_weight_ET, "151");
		AccountsRegisterTest.type(info, R.id.id_height_ET, "231");
		info.findViewById(R.id.id_save_bn).performClick();
		assertEquals("请输入正确年份！", ShadowToast.getTextOfLatestToast());
		AccountsRegisterTest.type(info, R.id.id_birthday_ET, "1990");
		info.findViewById(R.id.id_save_bn).performClick();
		assertEquals("请输入正确体重！", ShadowToast.getTextOfLatestToast());
		// A bare "." is not a number, and it is refused with the same weight toast.
		AccountsRegisterTest.type(info, R.id.id_weight_ET, ".");
		info.findViewById(R.id.id_save_bn).performClick();
		assertEquals("请输入正确体重！", ShadowToast.getTextOfLatestToast());
		AccountsRegisterTest.type(info, R.id.id_weight_ET, "70");
		info.findViewById(R.id.id_save_bn).performClick();
		assertEquals("请输入正确身高！", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		// A null profile shows that no refused tap sent a save to the server.
		assertNull(Accounts.profile(user));
	}
}
