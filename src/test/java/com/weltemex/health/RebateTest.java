/*
 * Checks the rebate flow. A receipt picture comes from the gallery picker or the camera, and the
 * apply screen uploads it after the dialog's confirm. The phone screen then submits the record to
 * the fav server. The record list and the detail screen read the record back, and the uploaded
 * bytes are fetched from the server's upload path and compared with the picture sent. Reviewed
 * records are written straight into Fav.rebates to check how the detail shows a refusal or a pass.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jkb.Fav;
import jkb.JkbServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.common.pic.TestPicActivity;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.uil.fav.ApplyRebateActivity;
import com.weltemex.health.uil.fav.ConfirmPhoneActivity;
import com.weltemex.health.uil.fav.RebateActivity;
import com.weltemex.health.uil.fav.RebateDetailActivity;
import com.weltemex.health.uil.fav.RebateRecordActivity;

@RunWith(HealthTestRunner.class)
public class RebateTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static byte[] receipt() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The same 8x8 bitmap is encoded the same way on every call. The later byte comparison
		// relies on a second call giving the uploaded bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps the photo dialog's confirm and the uploaded receipt's phone screen comes up. */
	private static ConfirmPhoneActivity confirmUpload(ApplyRebateActivity apply) throws Exception {
		// The dialog shown after a picture arrives reuses the select_from_photo button as its
		// confirm, labelled 确定.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定", ((TextView) dialog.findViewById(R.id.select_from_photo)).getText().toString());
		dialog.findViewById(R.id.select_from_photo).performClick();
		// The apply screen finishes once the upload succeeds, so its finishing marks the upload as
		// done.
		TestSupport.waitFor(() -> apply.isFinishing());
		assertEquals("上传返利照片成功", ShadowToast.getTextOfLatestToast());
		return TestSupport.next(ConfirmPhoneActivity.class);
	}

	/** The fav tab's rebate menu, opening one of its two entries. */
	private static <T extends Activity> T fromMenu(int entry, Class<T> screen) throws Exception {
		// A new menu screen is built for each call. Tapping the entry starts the screen that
		// TestSupport.next then returns.
		Robolectric.buildActivity(RebateActivity.class).setup().get().findViewById(entry).performClick();
		return TestSupport.next(screen);
	}

	@Test
	public void aReceiptFromTheGalleryIsUploadedConfirmedListedAndShown() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13900000601");
		// The saved contact preference fills in the phone field on the confirm screen.
		PreferenceUtils.setString(MyApplication.getInstance(), "contact", "13900000601");
		ApplyRebateActivity apply = fromMenu(R.id.apply_rebate, ApplyRebateActivity.class);
		apply.findViewById(R.id.id_upload_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_from_photo).performClick();
		Intent pick = TestSupport.nextIntent();
		assertEquals(TestPicActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is started with type 1, and its result hands back a pathlist holding the one
		// receipt file.
		assertEquals(1, pick.getIntExtra("type", 0));
		File photo = File.createTempFile("pos", ".jpg");
		Files.write(photo.toPath(), receipt());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		// The result is returned for the exact pick intent, so it reaches the apply screen's
		// result handling.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathlist", paths));
		ConfirmPhoneActivity confirm = confirmUpload(apply);

		EditText phone = (EditText) confirm.findViewById(R.id.phone_edt);
		assertEquals("13900000601", phone.getText().toString());
		confirm.findViewById(R.id.confirm).performClick();
		TestSupport.waitFor(() -> confirm.isFinishing());
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());

		RebateRecordActivity records = fromMenu(R.id.rebate_record, RebateRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.record_lst);
		TestSupport.waitFor(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("等待审核", ((TextView) row.findViewById(R.id.apply_rebate_status)).getText().toString());
		shadowOf(list).performItemClick(0);
		RebateDetailActivity detail = TestSupport.next(RebateDetailActivity.class);
		TestSupport.waitFor(() -> text(detail, R.id.status).equals("等待审核"));
		assertEquals("13900000601", text(detail, R.id.contact_phone));
		// The detail's id extra is the record's key on the server. The server record is then used
		// to check the owner and the time shown.
		JSONObject record = Fav.rebates.get(detail.getIntent().getStringExtra("id"));
		assertEquals(user.id, record.getString("userId"));
		assertEquals(record.getString("createTime"), text(detail, R.id.apply_time));
		String uid = record.getString("photouid");
		// Uploads are served from a folder named after the first two characters of the photo uid.
		// For example, uid ab00 would be read from /upload/ab/ab00.
		assertTrue(java.util.Arrays.equals(receipt(), new java.net.URL(JkbServer.get().baseUrl() + "/upload/"
				+ uid.substring(0, 2) + "/" + uid).openStream().readAllBytes()));

		detail.findViewById(R.id.call_icon).performClick();
		assertEquals("tel:400-800-1234", TestSupport.nextIntent().getDataString());
	}

	@Test
	public void aCameraShotIsUploadedWhenTheCardIsThere() throws Exception {
		TestSupport.loggedIn("13900000602");
		ApplyRebateActivity apply = fromMenu(R.id.apply_rebate, ApplyRebateActivity.class);
		// With storage removed, the camera choice only shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		apply.findViewById(R.id.id_upload_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apply.findViewById(R.id.id_upload_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent camera = TestSupport.nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app reads the shot from the capture intent's output uri. Writing the receipt there
		// and returning RESULT_OK with no data plays the camera's part.
		Files.write(new File(output.getPath()).toPath(), receipt());
		shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
		confirmUpload(apply);
	}

	@Test
	public void aWrongPhoneIsRefusedAndAReviewedRecordShowsItsOutcome() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13900000603");
		// The photoUid "none" names no uploaded photo, so a valid phone number gets through to the
		// server and fails there.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPhoneActivity.class).putExtra("photoUid", "none");
		ConfirmPhoneActivity confirm = Robolectric.buildActivity(ConfirmPhoneActivity.class, intent).setup().get();
		confirm.findViewById(R.id.confirm).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) confirm.findViewById(R.id.phone_edt)).setText("1390000");
		confirm.findViewById(R.id.confirm).performClick();
		assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) confirm.findViewById(R.id.phone_edt)).setText("13900000603");
		confirm.findViewById(R.id.confirm).performClick();
		TestSupport.waitFor(() -> "照片不存在".equals(ShadowToast.getTextOfLatestToast()));

		// Each entry holds the status code, the label the detail shows, and the refuse reason. An
		// empty reason hides the refusal block and shows the status tip instead.
		for (String[] review : new String[][] { { "not_passed", "审核未通过", "小票不清晰" }, { "waiting_rebate", "等待返利", "" } }) {
			// Ids are built from the status so the two seeded records never share a key.
			String id = "r" + review[0];
			Fav.rebates.put(id, new JSONObject().put("id", id).put("userId", user.id).put("status", review[0])
					.put("phone", "13900000603").put("photouid", "ab00").put("refuseReason", review[2])
					.put("consultPhone", "400-800-1234").put("createTime", "2014-06-02 10:00:00"));
			intent = new Intent(RuntimeEnvironment.getApplication(), RebateDetailActivity.class).putExtra("id", id);
			RebateDetailActivity detail = Robolectric.buildActivity(RebateDetailActivity.class, intent).setup().get();
			TestSupport.waitFor(() -> text(detail, R.id.status).equals(review[1]));
			assertEquals(review[2].isEmpty() ? View.GONE : View.VISIBLE, detail.findViewById(R.id.refuse_layout).getVisibility());
			assertEquals(review[2], text(detail, R.id.refuse_reason));
			assertEquals(review[2].isEmpty() ? View.VISIBLE : View.GONE, detail.findViewById(R.id.status_tip).getVisibility());
		}
	}
}
