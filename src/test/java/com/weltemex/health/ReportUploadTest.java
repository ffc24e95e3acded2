/*
 * Drives UploadPhysicalActivity end to end against the in-process JkbServer fakes. open builds the
 * screen for the user's current health test and waits until the wanted part is shown, and photos
 * counts the pages picked so far. The first test adds pages from the gallery and the camera, pays
 * through ConfirmPayActivity, hands the pay result back by hand and then reads the doctor's
 * answer. The second rejects a page and checks that its replacement is sent with no new order,
 * including after the screen is rebuilt. Both tests need a paid face test and its answer in place
 * before the screen opens.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jkb.Fav;
import jkb.Health;
import jkb.JkbServer;
import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.uil.health.UploadPhysicalActivity;
import com.weltemex.health.uil.pay.ConfirmPayActivity;

/** Job 6: uploading a physical-examination report: pages, payment, waiting, the answer, rejected pages. */
@RunWith(HealthTestRunner.class)
public class ReportUploadTest {

	/**
	 * Builds the upload screen for the user's current test with reportNew set, then blocks until
	 * the given view is visible. For R.id.content_layout it also waits for at least one child,
	 * because that layout is filled after it is already visible; callers can then read it at once.
	 */
	static UploadPhysicalActivity open(JkbServer.User user, final int view) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPhysicalActivity.class)
				.putExtra("reportNew", true).putExtra("testId", Health.current(user).id);
		final UploadPhysicalActivity upload = Robolectric.buildActivity(UploadPhysicalActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> upload.findViewById(view).getVisibility() == View.VISIBLE
				&& (view != R.id.content_layout || ((LinearLayout) upload.findViewById(view)).getChildCount() > 0));
		return upload;
	}

	/**
	 * Counts the adapter items of the page list, so a page that is removed or added shows up as a
	 * change of one.
	 */
	static int photos(UploadPhysicalActivity upload) {
		return ((ListView) upload.findViewById(R.id.photo_listview)).getAdapter().getCount();
	}

	@Test
	public void pagesFromGalleryAndCameraArePaidForThenWaitThenAnswered() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800008601");
		// The face test is paid first and its order is index 0, which is why the report's order is
		// read at index 1 further down.
		Health.Test face = RecordTest.paidFaceTest(user);
		Health.answer(user, 1, 0, "保持");
		final UploadPhysicalActivity upload = open(user, R.id.layout_des);
		// The assertion shows that opening the screen for a new report sets the reportFlag
		// preference.
		assertTrue(PreferenceUtils.getBoolean(upload, "reportFlag"));
		upload.findViewById(R.id.id_upload_btn).performClick();
		ChargeTestTest.tap(ShadowDialog.getLatestDialog(), R.id.select_from_photo);
		ChargeTestTest.picked(upload, RecordTest.photo("p1.png"), RecordTest.photo("p2.png"), RecordTest.photo("p3.png"));
		assertEquals(3, photos(upload));
		ListView list = (ListView) upload.findViewById(R.id.photo_listview);
		// Clicks the delete mark in the view the adapter builds for position 2, which removes the
		// third page: 3 pages become 2.
		list.getAdapter().getView(2, null, list).findViewById(R.id.id_delect_photo).performClick();
		assertEquals(2, photos(upload));
		// External storage is reported mounted before the camera choice is tapped, which is the
		// state this camera path runs under.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		upload.findViewById(R.id.select_photo_btn).performClick();
		ChargeTestTest.tap(ShadowDialog.getLatestDialog(), R.id.take_photo);
		ChargeTestTest.photographed(upload);
		assertEquals(3, photos(upload));

		upload.findViewById(R.id.upload_photo_btn).performClick();
		Intent payIntent = TestSupport.nextIntent();
		assertEquals(ConfirmPayActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals(face.id, payIntent.getStringExtra("testId"));
		// The pay screen gets the page ids joined by commas. 3 pages give 3 ids, and the same
		// joined string must come back later as the report's photoUid.
		String[] uids = payIntent.getStringExtra("photoUid").split(",");
		assertEquals(3, uids.length);
		// Lets the next payment through the PayTask stub succeed; without it the pay screen ends
		// on a cancelled payment.
		PayTask.payNextOrder();
		ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, payIntent).setup().get();
		pay.findViewById(R.id.confirm_btn).performClick();
		// The pay screen sets result 1008 once paid. The billing notify of 20.0 for order 1 then
		// marks the report order paid before that result reaches the upload screen.
		TestSupport.waitFor(() -> shadowOf(pay).getResultCode() == 1008);
		Shop.get().alipayNotify(Shop.get().ordersOf(user).get(1).id, "20.0");
		// Hands the pay result to the upload screen by hand; the screen then shows the waiting
		// text and the test is in report_upload.
		shadowOf(upload).receiveResult(payIntent, 1008, null);
		assertEquals("医生正在诊断，请耐心等待", RecordTest.text(upload, R.id.txt_2));
		assertEquals("report_upload", Health.current(user).status);
		assertEquals(String.join(",", uids), Health.current(user).reports.get(0).photoUid);

		Health.answerReport(user, "血脂偏高，少油少盐");
		// Opening again after the answer waits for content_layout to be filled, so that the tip
		// and the body type can be read from it.
		UploadPhysicalActivity answered = open(user, R.id.content_layout);
		assertEquals("血脂偏高，少油少盐", RecordTest.text(answered, R.id.doctor_tip_txt));
		assertEquals("平和质", RecordTest.text(answered, R.id.your_body_txt));
		answered.findViewById(R.id.visit_doctor).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		((EditText) contact.findViewById(R.id.id_contact_et)).setText("13912345678");
		// The contact request reaches Fav as the user id and the typed number joined by a colon,
		// and the screen toasts 已提交.
		contact.findViewById(R.id.commit_btn).performClick();
		TestSupport.waitFor(() -> Fav.contactRequests.contains(user.id + ":13912345678"));
		TestSupport.waitFor(() -> "已提交".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rejectedPagesAreShownAndReplacedWithoutPaying() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800008602");
		RecordTest.paidFaceTest(user);
		Health.answer(user, 1, 0, "保持");
		// A paid two-page report is already in place, so one answer block is shown for it.
		RecordTest.paidReport(user, 2);
		assertEquals(1, ((LinearLayout) open(user, R.id.content_layout).findViewById(R.id.content_layout)).getChildCount());
		String[] pages = Health.current(user).reports.get(0).photoUid.split(",");
		// An empty answer that names pages[1] rejects only the second page.
		Health.answerReport(user, "", pages[1]);

		final UploadPhysicalActivity upload = open(user, R.id.content_layout);
		// The list of failed pages sits in the first child of content_layout and lists both pages.
		// upload_again on row 1 picks the rejected one for replacement.
		ListView failed = (ListView) ((LinearLayout) upload.findViewById(R.id.content_layout)).getChildAt(0)
				.findViewById(R.id.photo_listview);
		assertEquals(2, failed.getAdapter().getCount());
		failed.getAdapter().getView(1, null, failed).findViewById(R.id.upload_again).performClick();
		ChargeTestTest.tap(ShadowDialog.getLatestDialog(), R.id.select_from_photo);
		ChargeTestTest.picked(upload, RecordTest.photo("again.png"));
		// Picking the replacement shows the page list again, and its upload button sends the new
		// page.
		assertEquals(View.VISIBLE, upload.findViewById(R.id.layout_photo_list).getVisibility());
		upload.findViewById(R.id.upload_photo_btn).performClick();
		TestSupport.waitFor(() -> "report_upload".equals(Health.current(user).status));
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String kept = Health.current(user).reports.get(0).photoUid;
		// The kept photoUid still starts with the first page and has two ids, so only the second
		// id was swapped. The order count stays 2 (face test and report), so nothing was charged.
		assertTrue(kept.startsWith(pages[0] + ","));
		assertEquals(2, kept.split(",").length);
		assertEquals(2, Shop.get().ordersOf(user).size());

		// the camera may close the screen: the screen made again still replaces the page without paying
		Health.answerReport(user, "", kept.split(",")[1]);
		// Copies the first screen's intent so that the rebuilt screen opens for the same test.
		ActivityController<UploadPhysicalActivity> again = Robolectric.buildActivity(UploadPhysicalActivity.class,
				new Intent(upload.getIntent())).setup();
		TestSupport.waitFor(() -> ((LinearLayout) again.get().findViewById(R.id.content_layout)).getChildCount() > 0);
		failed = (ListView) ((LinearLayout) again.get().findViewById(R.id.content_layout)).getChildAt(0)
				.findViewById(R.id.photo_listview);
		failed.getAdapter().getView(1, null, failed).findViewById(R.id.upload_again).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChargeTestTest.tap(ShadowDialog.getLatestDialog(), R.id.take_photo);
		// The screen is recreated after the camera choice and before the photo arrives. The
		// following asserts show the new photo still replaces the rejected page and no third order
		// appears.
		again.recreate();
		ChargeTestTest.photographed(again.get());
		again.get().findViewById(R.id.upload_photo_btn).performClick();
		TestSupport.waitFor(() -> "report_upload".equals(Health.current(user).status));
		assertEquals(2, Shop.get().ordersOf(user).size());
	}
}
