/*
 * Checks the store detail screen that the map finders open: its text, its map marker, how it
 * dials, location shutdown and the contact-doctor dialog. The open helper goes through
 * MapUtil.startCommercialDetailActivity from a throwaway host activity, as a finder row would. It
 * then takes the started CommercialDetailActivity from TestSupport.next. A phone string of
 * space-separated numbers brings up a choice dialog, while a single number dials at once. Each
 * dial is read back as the next started intent.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import jkb.Fav;
import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.weltemex.health.common.MapUtil;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.ContactDoctorService;
import com.weltemex.health.uil.fav.CommercialDetailActivity;
import com.weltemex.health.view.ContactDoctorDialog;

@RunWith(HealthTestRunner.class)
public class FavStoreDetailTest {

	/** The detail screen as a finder's row opens it. */
	private static CommercialDetailActivity open(String phone) throws Exception {
		// Every value is a string because finder rows are string maps; latitude and longitude are
		// decimal degrees written as text.
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("name", "国药控股大药房(新街口店)");
		row.put("address", "南京市汉中路12号");
		row.put("phone", phone);
		row.put("summary", "医保定点，送药上门");
		row.put("latitude", "32.041200");
		row.put("longitude", "118.779500");
		// The third argument becomes the notice text that is asserted later on the detail screen.
		MapUtil.startCommercialDetailActivity(Robolectric.buildActivity(Activity.class).setup().get(), row, "健康医卡通用户可至此门店消费");
		return TestSupport.next(CommercialDetailActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theStoreIsShownWithItsMarkerAndOneOfItsNumbersIsDialled() throws Exception {
		CommercialDetailActivity detail = open("025-84561202 13800000102");
		assertEquals("国药控股大药房(新街口店)", text(detail, R.id.id_store_name));
		// The screen adds the 简介： prefix to the row's summary.
		assertEquals("简介：医保定点，送药上门", text(detail, R.id.id_store_summary));
		assertEquals("健康医卡通用户可至此门店消费", text(detail, R.id.id_store_notice));
		// The row has no url entry, so the url line stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_store_url).getVisibility());
		MapView map = (MapView) detail.findViewById(R.id.id_detail_bmapsView);
		assertEquals(1, map.getOverlays().size());
		// The marker sits at the row's latitude in microdegrees: 32.041200 times 1E6 gives
		// 32041200.
		assertEquals(32041200, ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint().getLatitudeE6());

		detail.findViewById(R.id.layout_call_right).performClick();
		// Two space-separated numbers give a two-item list. Item 1 is the second number, and the
		// positive button dials whichever item is checked.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = TestSupport.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000102", dial.getDataString());

		// opened again, the dialog preselects the first number and dials it
		detail.findViewById(R.id.layout_call_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("tel:025-84561202", TestSupport.nextIntent().getDataString());
	}

	@Test
	public void leavingTheDetailStopsItsLocation() throws Exception {
		// Runs the whole lifecycle to destroy on a detail screen built from the same intent. It
		// then reads the private mLocClient field and its started flag by reflection.
		ActivityController<CommercialDetailActivity> detail = Robolectric.buildActivity(CommercialDetailActivity.class,
				open("025-84561201").getIntent()).setup().pause().stop().destroy();
		assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(detail.get(), "mLocClient"), "started"));
	}

	@Test
	public void aSingleNumberIsDialledAtOnce() throws Exception {
		CommercialDetailActivity detail = open("025-84561201");
		detail.findViewById(R.id.layout_call_right).performClick();
		// A single number creates no dialog at all, so getLatestAlertDialog returns null and the
		// dial intent is already queued.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("tel:025-84561201", TestSupport.nextIntent().getDataString());
	}

	@Test
	public void theContactDoctorDialogChecksTheNumberAndTheDoctorGetsIt() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13900000501");
		// The stored contact preference is what prefills the dialog's number field.
		PreferenceUtils.setString(MyApplication.getInstance(), "contact", "13900000501");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String[] confirmed = new String[1];
		ContactDoctorDialog dialog = new ContactDoctorDialog(host, number -> confirmed[0] = number);
		dialog.show();
		EditText number = (EditText) dialog.findViewById(R.id.id_contact_et);
		assertEquals("13900000501", number.getText().toString());
		// An empty field is refused with the format toast. The landline 02584561234 is then
		// accepted and handed to the callback.
		number.setText("");
		dialog.findViewById(R.id.commit_btn).performClick();
		assertEquals("您输入的号码格式有误，请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		number.setText("02584561234");
		dialog.findViewById(R.id.commit_btn).performClick();
		// The confirmed number is sent through ContactDoctorService with TestSupport.call and
		// argument 3. The newest entry in Fav.contactRequests must then be the user id and the
		// number joined by a colon.
		assertEquals("ok", TestSupport.call(new ContactDoctorService(), 3, confirmed[0]).get("status"));
		assertEquals(user.id + ":02584561234", Fav.contactRequests.get(Fav.contactRequests.size() - 1));
	}
}
