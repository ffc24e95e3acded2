/*
 * Runs the paid face test end to end against the server replacement: questionnaire, face photo,
 * payment, waiting, and the doctor's answer. Activity results are handed between screens by hand
 * with receiveResult, in the order pay → upload → test. The Health calls move the server-side test
 * through its statuses, and each status must show its own view. A rejected photo is retaken
 * without a new order, and a pending report disables the repeat button.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jkb.Health;
import jkb.JkbServer;
import jkb.Shop;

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
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.common.pic.TestPicActivity;
import com.weltemex.health.ctl.net.service.QueryHealthTestService;
import com.weltemex.health.uil.health.ChargeTestActivity;
import com.weltemex.health.uil.health.UploadFacePhotoActivity;
import com.weltemex.health.uil.pay.ConfirmPayActivity;

/** Job 5: the paid face test: questionnaire, face photo, payment, waiting, the doctor's answer; its status branches. */
@RunWith(HealthTestRunner.class)
public class ChargeTestTest {

	/**
	 * Builds the screen and waits until the view that the test's status selects is visible.
	 */
	static ChargeTestActivity open(final Intent intent, final int view) throws Exception {
		final ChargeTestActivity test = Robolectric.buildActivity(ChargeTestActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> test.findViewById(view).getVisibility() == View.VISIBLE);
		return test;
	}

	static Intent start() {
		return new Intent(RuntimeEnvironment.getApplication(), ChargeTestActivity.class);
	}

	/** The picker (TestPicActivity) the screen opened, answering with these files. */
	static void picked(Activity screen, File... files) throws Exception {
		// Checks that the screen opened TestPicActivity and returns the chosen files to it as
		// "pathlist".
		Intent pick = TestSupport.nextIntent();
		assertEquals(TestPicActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathlist", paths));
	}

	/** The camera the screen opened, writing its picture where the screen asked. */
	static void photographed(Activity screen) throws Exception {
		Intent camera = TestSupport.nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera reply carries no data, so the picture is copied to the path the screen passed
		// in EXTRA_OUTPUT.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(RecordTest.photo("camera.png").toPath(), file.toPath());
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void questionnaireFacePhotoPaymentThenWaitingThenTheDoctorsAnswer() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800008501");
		// "faceNew" opens the questionnaire instead of a stored result.
		ChargeTestActivity test = open(start().putExtra("faceNew", true), R.id.test_question);
		ListView list = (ListView) test.findViewById(R.id.test_list);
		// The adapter has one row beyond the 18 questions.
		assertEquals(18, list.getAdapter().getCount() - 1);
		FreeTestTest.answer(list, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 2, 3);
		test.findViewById(R.id.footer_btn).performClick();
		Intent uploadIntent = TestSupport.nextIntent();
		assertEquals(RecordTest.FACE_ANSWERS, uploadIntent.getStringExtra("answer"));

		final UploadFacePhotoActivity upload = Robolectric.buildActivity(UploadFacePhotoActivity.class, uploadIntent)
				.setup().get();
		upload.findViewById(R.id.id_upload_btn).performClick();
		// The same dialog stays up after picking: its pick button turns into "确定", and the second
		// tap uploads.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog, R.id.select_from_photo);
		picked(upload, RecordTest.photo("face.png"));
		assertEquals("确定", ((TextView) dialog.findViewById(R.id.select_from_photo)).getText().toString());
		tap(dialog, R.id.select_from_photo);
		Intent payIntent = TestSupport.nextIntent();
		assertEquals(ConfirmPayActivity.class.getName(), payIntent.getComponent().getClassName());
		String uid = payIntent.getStringExtra("uid");
		// The server holds the uploaded photo under the uid passed on to payment, with the same
		// byte length as the file.
		assertEquals(Files.size(RecordTest.photo("face.png").toPath()), JkbServer.get().photos.get(uid).length);

		ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, payIntent).setup().get();
		pay.findViewById(R.id.confirm_btn).performClick();
		// The first payment is cancelled, so no face test exists yet on the server; payNextOrder
		// makes the next one go through.
		TestSupport.waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("not_exist", TestSupport.call(new QueryHealthTestService(), 0).get("status"));
		PayTask.payNextOrder();
		pay.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(() -> shadowOf(pay).getResultCode() == 1007);
		// Index 1 is the order that the notification below settles.
		Shop.Order order = Shop.get().ordersOf(user).get(1);
		Shop.get().alipayNotify(order.id, "20.0");
		shadowOf(upload).receiveResult(payIntent, 1007, null);
		assertTrue(upload.isFinishing());
		// The upload screen's result code is passed on to the test screen, which then shows the
		// waiting text.
		shadowOf(test).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), null);
		assertEquals("医生正在诊断，请耐心等待", RecordTest.text(test, R.id.txt_2));
		Health.Test face = Health.current(user);
		assertEquals("upload", face.status);
		assertEquals(uid, face.photoUid);
		assertEquals(RecordTest.FACE_ANSWERS, face.answers);

		// Censoring comes first, then the answer: constitution 3 with no second one, which the
		// result screen names 阴虚质.
		Health.censor(user);
		Health.answer(user, 3, 0, "多喝水，少熬夜");
		ChargeTestActivity result = open(start(), R.id.face_test_result);
		assertEquals("阴虚质", RecordTest.text(result, R.id.your_body_txt));
		assertEquals("多喝水，少熬夜", RecordTest.text(result, R.id.doctor_tip_txt));
		assertTrue(result.findViewById(R.id.again_btn).isEnabled());
		result.findViewById(R.id.detail_bodyinfo).performClick();
		assertEquals(View.VISIBLE, result.findViewById(R.id.myhealth_body_detail).getVisibility());
		// The shown constitution is also kept in the application's health message.
		assertEquals(3, MyApplication.getInstance().getHealthMessage().getConstitution());

		// a diagnosis given without a constitution still shows the doctor's advice
		face.constitution = "";
		assertEquals("多喝水，少熬夜", RecordTest.text(open(start(), R.id.face_test_result), R.id.doctor_tip_txt));
	}

	@Test
	public void eachStatusShowsItsViewAndARejectedPhotoIsRetakenWithoutPaying() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800008502");
		// The paid and censored test opens on the waiting view, which has a single child.
		RecordTest.paidFaceTest(user);
		Health.censor(user);
		ChargeTestActivity waiting = open(start(), R.id.wait);
		assertEquals(1, ((LinearLayout) waiting.findViewById(R.id.wait)).getChildCount());

		Health.rejectPhoto(user);
		ChargeTestActivity rejected = open(start(), R.id.wait);
		assertEquals("对不起，您上传的面部照片不符合要求", RecordTest.text(rejected, R.id.txt_1));
		rejected.findViewById(R.id.upload_again).performClick();
		Intent uploadIntent = TestSupport.nextIntent();
		// A rejected photo reopens the upload screen with opentype 1 and the saved answers.
		assertEquals(1, uploadIntent.getIntExtra("opentype", 0));
		assertEquals(RecordTest.FACE_ANSWERS, uploadIntent.getStringExtra("answer"));
		UploadFacePhotoActivity upload = Robolectric.buildActivity(UploadFacePhotoActivity.class, uploadIntent).setup()
				.get();
		upload.findViewById(R.id.id_upload_btn).performClick();
		tap(ShadowDialog.getLatestDialog(), R.id.take_photo);
		// Without mounted storage the camera is refused with a toast, so the state is set to
		// mounted and the step is repeated.
		assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		upload.findViewById(R.id.id_upload_btn).performClick();
		tap(ShadowDialog.getLatestDialog(), R.id.take_photo);
		photographed(upload);
		tap(ShadowDialog.getLatestDialog(), R.id.select_from_photo);
		TestSupport.waitFor(() -> upload.isFinishing());
		// Result 1006 means a retake: the status is back to "upload" and no second order was made.
		assertEquals(1006, shadowOf(upload).getResultCode());
		assertEquals("upload", Health.current(user).status);
		assertEquals(1, Shop.get().ordersOf(user).size());
		shadowOf(rejected).receiveResult(uploadIntent, 1006, null);
		assertEquals(1, ((LinearLayout) rejected.findViewById(R.id.wait)).getChildCount());

		Health.answer(user, 2, 5, "注意保暖");
		ChargeTestActivity answered = open(start(), R.id.face_test_result);
		// Two constitutions are shown joined by "兼向于".
		assertEquals("阳虚质  兼向于  痰湿质", RecordTest.text(answered, R.id.your_body_txt));
		RecordTest.paidReport(user, 1);
		ChargeTestActivity reviewing = open(start(), R.id.face_test_result);
		// While a paid report awaits its answer, the repeat button is disabled.
		assertFalse(reviewing.findViewById(R.id.again_btn).isEnabled());
		Health.answerReport(user, "报告正常");
		ChargeTestActivity again = open(start(), R.id.face_test_result);
		again.findViewById(R.id.again_btn).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.test_question).getVisibility());
		// Starting again keeps the constitutions from the last answer.
		assertEquals(Arrays.asList(2, 5), Arrays.asList(MyApplication.getInstance().getHealthMessage().getConstitution(),
				MyApplication.getInstance().getHealthMessage().getConsitution2()));
	}
}
