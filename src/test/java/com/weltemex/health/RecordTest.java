/*
 * Sets up health tests through the app's own network services and checks the health record
 * screens. upload sends a copy of a drawable as a photo and returns the uid from the reply.
 * paidFaceTest and paidReport place orders using those uids and pay them through the shop's
 * notify. The test then opens the free test, face test and report records from the record list.
 * paidReport reads the user's current test, so paidFaceTest, or another way of creating that test,
 * must run first. Other test classes reuse these helpers in the same order.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import jkb.Health;
import jkb.JkbServer;
import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.FreeTestService;
import com.weltemex.health.ctl.net.service.UploadHealthTestToOrderService;
import com.weltemex.health.ctl.net.service.UploadPhotoService;
import com.weltemex.health.uil.health.ChargeTestRecordActivity;
import com.weltemex.health.uil.health.FreeTestRecordActivity;
import com.weltemex.health.uil.health.MyHealthRecordActivity;
import com.weltemex.health.uil.health.ReportTestRecordActivity;

/** Job 7: the health records, and the tests' set-up through the app's own services (also used by the other classes). */
@RunWith(HealthTestRunner.class)
public class RecordTest {

	/**
	 * There are eighteen answers, one per face test question, matching the 18 answer rows the face
	 * record lists.
	 */
	static final String FACE_ANSWERS = "1,2,3,4,5,1,2,3,4,5,1,2,3,4,5,1,2,3";

	/** A small picture file on the phone. */
	static File photo(String name) throws Exception {
		// The picture is copied into the app's cache directory so the services get a real file.
		// REPLACE_EXISTING lets repeated uploads of the same kind reuse one name.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.copy(Paths.get("src/main/res/drawable/user_head_off.png"), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	static String upload(String kind, String testId) throws Exception {
		String token = PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "token");
		// The saved login token goes with the upload, and the reply's msg is the uid used in
		// orders and in the report's photoUid.
		return (String) TestSupport.call(new UploadPhotoService(), 0, token, kind, photo(kind + ".png"), testId).get("msg");
	}

	/** Alipay's notice to the replacement that the order of this reply was paid in full. */
	static void paid(Map<String, Object> order) throws Exception {
		// The order's amount is a whole number of hundredths. For example, "4800" is notified as
		// 48.0.
		Shop.get().alipayNotify((String) order.get("orderId"), String.valueOf(Integer.parseInt((String) order.get("amount")) / 100.0));
	}

	/** A face test the user answered and paid for, waiting for the doctor. */
	static Health.Test paidFaceTest(JkbServer.User user) throws Exception {
		// Service call 1 places the face_diagnose order and it is paid at once, so Health.current
		// then returns that test waiting for the doctor.
		paid(TestSupport.call(new UploadHealthTestToOrderService(), 1, "face_diagnose", "B", FACE_ANSWERS,
				upload("pic", null), ""));
		return Health.current(user);
	}

	/** A report of the given number of pages on the user's face test, paid for. */
	static String paidReport(JkbServer.User user, int pages) throws Exception {
		String testId = Health.current(user).id;
		StringBuilder uids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			// Page uids are joined with commas, giving for example uid1,uid2 for two pages. The
			// stored photoUid is later split on the comma.
			uids.append(i == 0 ? "" : ",").append(upload("report", testId));
		}
		// The report order carries the page uids and the current test's id, which ties the report
		// to the face test.
		Map<String, Object> order = TestSupport.call(new UploadHealthTestToOrderService(), 3, "test_report", "", "",
				uids.toString(), "", testId);
		paid(order);
		return (String) order.get("orderId");
	}

	static <T extends android.app.Activity> T open(ListView list, int row, Class<T> cls) throws Exception {
		// This clicks the row's on-screen child, so the row must already be laid out.
		list.performItemClick(list.getChildAt(row), row, row);
		return TestSupport.next(cls);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String row(ListAdapter adapter, int position, ListView list, int id) {
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void recordsListEachTestAndOpenItsAnswersAndPhotos() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800008301");
		int[] codes = FreeTestTest.leaning(3);
		TestSupport.call(new FreeTestService(), 1, FreeTestTest.join(codes));
		Health.Test face = paidFaceTest(user);
		Health.answer(user, 4, 8, "多休息，少熬夜");
		String reportOrder = paidReport(user, 2);
		Health.answerReport(user, "血压偏高，请低盐饮食");

		final MyHealthRecordActivity records = Robolectric.buildActivity(MyHealthRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.myhealth_record_lst);
		// Records run newest first: the report, then the face test, then the free test.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		assertEquals("上传体检报告", row(list.getAdapter(), 0, list, R.id.test_type));
		assertEquals("医师面诊", row(list.getAdapter(), 1, list, R.id.test_type));
		assertEquals("免费测试", row(list.getAdapter(), 2, list, R.id.test_type));
		assertEquals(face.createDate, row(list.getAdapter(), 1, list, R.id.test_time));

		final FreeTestRecordActivity free = open(list, 2, FreeTestRecordActivity.class);
		TestSupport.waitFor(() -> text(free, R.id.free_record_yourbodytxt).length() > 0);
		assertEquals("阴虚质", text(free, R.id.free_record_yourbodytxt));
		ListView answers = (ListView) free.findViewById(R.id.answer_detail_list);
		// The free test record lists 66 answer rows, against 18 for the face test.
		assertEquals(66, answers.getAdapter().getCount());
		assertEquals("总是", row(answers.getAdapter(), 15, answers, R.id.answer));
		assertEquals("没有", row(answers.getAdapter(), 14, answers, R.id.answer));
		free.findViewById(R.id.answer_detail).performClick();
		assertEquals(View.VISIBLE, answers.getVisibility());

		final ChargeTestRecordActivity charge = open(list, 1, ChargeTestRecordActivity.class);
		TestSupport.waitFor(() -> text(charge, R.id.your_body_txt).length() > 0);
		assertEquals("气虚质  兼向于  气郁质", text(charge, R.id.your_body_txt));
		assertEquals("多休息，少熬夜", text(charge, R.id.doctor_tip_txt));
		ListView faceAnswers = (ListView) charge.findViewById(R.id.answer_detail_list);
		assertEquals(18, faceAnswers.getAdapter().getCount());
		assertEquals("经常", row(faceAnswers.getAdapter(), 3, faceAnswers, R.id.answer));
		charge.findViewById(R.id.face_photo).performClick();
		assertEquals(View.VISIBLE, charge.findViewById(R.id.face_layout).getVisibility());
		TestSupport.waitFor(() -> ((ImageView) charge.findViewById(R.id.face_img)).getDrawable() != null);

		// The report row's intent is taken and the screen is built from it, so the orderId extra
		// can be checked before the screen starts.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = TestSupport.nextIntent();
		assertEquals(reportOrder, intent.getStringExtra("orderId"));
		final ReportTestRecordActivity report = Robolectric.buildActivity(ReportTestRecordActivity.class, intent)
				.setup().get();
		TestSupport.waitFor(() -> text(report, R.id.doctor_tip_txt).length() > 0);
		assertEquals("血压偏高，请低盐饮食", text(report, R.id.doctor_tip_txt));
		assertEquals(View.VISIBLE, report.findViewById(R.id.body_content).getVisibility());
		final ListView pages = (ListView) report.findViewById(R.id.repot_photo_listview);
		assertEquals(2, pages.getAdapter().getCount());
		TestSupport.waitFor(() -> pages.getChildCount() == 2
				&& ((ImageView) pages.getChildAt(1).findViewById(R.id.wait_img)).getDrawable() != null);
		// The second page's uid must name a photo the server holds.
		assertNotNull(JkbServer.get().photos.get(Health.current(user).reports.get(0).photoUid.split(",")[1]));
	}
}
