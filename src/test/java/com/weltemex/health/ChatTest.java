/*
 * Drives a logged-in user's chat with a doctor end to end against the in-process JkbServer and its
 * Consult side, with Robolectric standing in for the phone. The static helpers bind push, turn
 * pushes the server queued into the app's push broadcast, open a chat from a row of the doctors
 * list and read the chat's rows. The tests cover text sent and answered by push, unread replies
 * counted while the chat is stopped, the doctor's profile and a full-screen photo, and photos from
 * the gallery and the camera. The tests share MyPushMessageReceiver.ehList, which tearDown empties
 * after each one.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import jkb.Consult;
import jkb.JkbServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.weltemex.health.ctl.net.service.SendMessageService;
import com.weltemex.health.lcl.MyPushMessageReceiver;
import com.weltemex.health.uil.health.PhotoActivity;
import com.weltemex.health.uil.user.ChatActivity;
import com.weltemex.health.uil.user.Chat_Detail_Activity;
import com.weltemex.health.uil.user.ConsultActivity;

/** Chatting with a doctor: text, the doctor's replies by push, leaving and coming back, the profile and a photo. */
@RunWith(HealthTestRunner.class)
public class ChatTest {

	/**
	 * Runs after every test, so entries the activities of one test left in the receiver's static
	 * list do not reach the next test's chat.
	 */
	@After
	public void tearDown() {
		MyPushMessageReceiver.ehList.clear();
	}

	/** The phone's push service binds, as MainActivity starts it; the receiver uploads the ids. */
	static void bindPush(JkbServer.User user) throws Exception {
		// Binding is asynchronous, so the helper waits until Consult.bindings holds the user's id,
		// the sign that the receiver uploaded the ids, before any reply is pushed.
		PushManager.startWork(RuntimeEnvironment.getApplication(), PushConstants.LOGIN_TYPE_API_KEY, "YOUR_BAIDU_PUSH_API_KEY");
		TestSupport.waitFor(() -> Consult.bindings.containsKey(user.id));
	}

	/** The push service hands the phone what the replacement pushed. */
	static void deliverPushes() throws Exception {
		// Each push the server queued is resent as the push service's message broadcast, limited
		// to the app's own package so only its receiver gets the message text.
		for (JSONObject push : Consult.takePushes()) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName())
					.putExtra(PushConstants.EXTRA_MESSAGE, push.getString("message")));
		}
	}

	/** Lets the app's time run for a while. */
	static void settle() throws Exception {
		// Polls waitFor until 300 ms of wall-clock time have passed, so whatever waitFor lets run
		// while it waits gets that long to finish.
		long end = System.currentTimeMillis() + 300;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Taps the doctor's row in the doctors list and opens the chat it starts. */
	static ActivityController<ChatActivity> openChat(int row) throws Exception {
		// The list is opened with the five seeded doctors; openList waits until they are shown.
		ConsultActivity list = ConsultTest.openList(5).get();
		ListView listView = list.findViewById(R.id.consult_listview);
		// Position 0 is the list's header, so a doctor's row is one further on: row 0, the first
		// doctor, is clicked at position 1.
		listView.performItemClick(listView.getChildAt(0), row + 1, row + 1);
		// Robolectric records the intent the click started but does not launch it, so the chat is
		// built from that intent here.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, TestSupport.nextIntent()).setup();
		settle();
		return chat;
	}

	static ListView messages(ChatActivity chat) {
		return chat.findViewById(R.id.all_message);
	}

	static String text(ChatActivity chat, int position) {
		ListView list = messages(chat);
		// A null convertView makes the adapter build a fresh row, so its text is read without
		// touching the rows on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.message_txt)).getText().toString();
	}

	/**
	 * Matches by identity against the same User object the server holds and returns null when the
	 * user has no conversation yet.
	 */
	static Consult.Conversation conversationOf(JkbServer.User user) {
		for (Consult.Conversation c : Consult.conversations.values()) {
			if (c.user == user) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The empty send must only show a toast. The sent text must appear as the first row and clear
	 * the input, and the server must file it under the first doctor, d11.
	 */
	@Test
	public void textChatWithRepliesByPushAndOnReopening() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000201");
		bindPush(user);
		ActivityController<ChatActivity> controller = openChat(0);
		ChatActivity chat = controller.get();
		assertEquals("王仁和", ((TextView) chat.findViewById(R.id.sec_title_txt)).getText().toString());

		chat.findViewById(R.id.send_btn).performClick();
		assertEquals("发送的消息内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.message_edt)).setText("最近总是失眠");
		chat.findViewById(R.id.send_btn).performClick();
		TestSupport.waitFor(() -> messages(chat).getCount() == 1);
		assertEquals("最近总是失眠", text(chat, 0));
		assertEquals("", ((EditText) chat.findViewById(R.id.message_edt)).getText().toString());
		Consult.Conversation c = conversationOf(user);
		assertEquals("d11", c.doctor.getString("bindId"));
		assertEquals("最近总是失眠", c.messages.getJSONObject(0).getString("content"));

		// The reply reaches the chat only through the push broadcast, so deliverPushes is needed
		// before the second row appears.
		Consult.doctorReply(c.woid, "请问持续多久了？", "");
		deliverPushes();
		TestSupport.waitFor(() -> messages(chat).getCount() == 2);
		assertEquals("请问持续多久了？", text(chat, 1));

		// Stopping the chat marks the conversation offline on the server, so the next reply is
		// counted as unread instead of shown.
		controller.pause().stop();
		TestSupport.waitFor(() -> !c.online);
		Consult.doctorReply(c.woid, "睡前不要喝茶。", "");
		ActivityController<ConsultActivity> list = Robolectric.buildActivity(ConsultActivity.class).setup();
		ListView listView = list.get().findViewById(R.id.consult_listview);
		// Seven rows are the five doctors plus header and footer; row 1 is the first doctor, whose
		// badge shows the one unread reply and whose time is visible.
		TestSupport.waitFor(() -> listView.getAdapter().getCount() == 7);
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("1", ((TextView) row.findViewById(R.id.hint_txt)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.time).getVisibility());

		// Reopening from the list must load the missed reply as the third row and reset the
		// server's unread count to 0.
		listView.performItemClick(row, 1, 1);
		ChatActivity again = TestSupport.next(ChatActivity.class);
		TestSupport.waitFor(() -> messages(again).getCount() == 3);
		assertEquals("睡前不要喝茶。", text(again, 2));
		assertEquals(0, c.unread);
	}

	/**
	 * A photo and a text are sent straight through SendMessageService to doctor d15 before the
	 * chat is opened, so the chat has to load them as history. The photo message's content is the
	 * upload's address under the server's base URL.
	 */
	@Test
	public void profileAndAPhotoFullScreen() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000202");
		File photo = File.createTempFile("photo", ".png");
		Files.copy(Paths.get("src/main/res/drawable/doctor.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TestSupport.call(new SendMessageService(), 3, "0", "", "孙明德", "", "d15", "1", photo);
		TestSupport.call(new SendMessageService(), 1, "0", "这是舌头的照片", "孙明德", "", "d15", "0", null);
		String url = conversationOf(user).messages.getJSONObject(0).getString("content");
		assertTrue(url.startsWith(JkbServer.get().baseUrl() + "/jkb/upload/"));

		// Row 4 is the fifth seeded doctor; the add button in the chat opens that doctor's detail
		// screen, whose title is filled in asynchronously.
		ChatActivity chat = openChat(4).get();
		chat.findViewById(R.id.add_btn).performClick();
		Chat_Detail_Activity detail = TestSupport.next(Chat_Detail_Activity.class);
		TextView title = detail.findViewById(R.id.sec_title_txt);
		TestSupport.waitFor(() -> "孙明德".equals(title.getText().toString()));
		assertEquals("针灸科主任医师，擅长颈椎病、腰椎病的针灸推拿治疗。", ((TextView) detail.findViewById(R.id.detail_txt)).getText().toString());
		assertEquals("针灸", ((TextView) detail.findViewById(R.id.tag2_txt)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.tag3_txt).getVisibility());

		// The two messages sent earlier are the chat's history; row 0 is the photo, and its bubble
		// gets content only after the picture loads.
		TestSupport.waitFor(() -> messages(chat).getCount() == 2);
		ListView list = messages(chat);
		View row = list.getAdapter().getView(0, null, list);
		TextView bubble = row.findViewById(R.id.message_txt);
		TestSupport.waitFor(() -> bubble.getText().length() > 0);
		bubble.performClick();
		// Tapping the photo bubble starts the full-screen activity with the photo's address, and
		// tapping the photo there closes it.
		Intent full = TestSupport.nextIntent();
		assertEquals(url, full.getStringExtra("url"));
		PhotoActivity photoActivity = Robolectric.buildActivity(PhotoActivity.class, full).setup().get();
		photoActivity.findViewById(R.id.photo).performClick();
		assertTrue(photoActivity.isFinishing());

		// The photo's row, reused for the text, opens no photo, and a photo loaded late stays out of it.
		list.getAdapter().getView(1, row, list);
		bubble.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A fresh photo row is recycled for the text row at once, and settle gives the photo's
		// late load time to land; the row must still show the text.
		View late = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, late, list);
		settle();
		assertEquals("这是舌头的照片", ((TextView) late.findViewById(R.id.message_txt)).getText().toString());
	}
	/** The gallery's one picture, as the media provider answers the picked item. */
	public static class Gallery extends ContentProvider {
		/**
		 * The DATA column the query answers; null means the gallery has no file path for the
		 * picked item.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, projection and selection and always answers a one-row cursor, so
			// any query on the media authority sees the same picture.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the photo choice under the chat and taps one of its buttons; answers the intent the app starts. */
	static Intent choosePhoto(ChatActivity chat, int button) {
		// The add-picture button shows the picture choice and tapping its layout brings up the
		// dialog; the button id picks gallery or camera in that dialog.
		chat.findViewById(R.id.add_pic_btn).performClick();
		chat.findViewById(R.id.add_pic_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowActivity.IntentForResult started;
		// Android's startActivity passes a request code of -1, so entries below 0 are skipped
		// until the start that asks for a result, the picker or the camera, is found.
		while ((started = shadowOf(chat).getNextStartedActivityForResult()).requestCode < 0) {
		}
		return started.intent;
	}

	static String status(ChatActivity chat, int position) {
		ListView list = messages(chat);
		TextView status = list.getAdapter().getView(position, null, list).findViewById(R.id.send_fail);
		// An empty string means the row shows no status; a visible label holds either the sending
		// text or the failed-send text.
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	@Test
	public void photosFromGalleryAndCameraAndAFailedOneResent() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000203");
		bindPush(user);
		ChatActivity chat = openChat(2).get();
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/doctor.png"));
		File picture = File.createTempFile("gallery", ".png");
		Files.write(picture.toPath(), png);
		Gallery.path = null;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Intent pick = choosePhoto(chat, R.id.select_from_photo);
		// A picture the gallery gives no file path for is not sent.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(0, messages(chat).getCount());
		Gallery.path = picture.getPath();
		pick = choosePhoto(chat, R.id.select_from_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The row shows the sending label at once and loses it when the upload is done; msgType
		// "1" on the server marks the message as a photo.
		assertEquals("正在发送", status(chat, 0));
		TestSupport.waitFor(() -> status(chat, 0).isEmpty());
		Consult.Conversation c = conversationOf(user);
		assertEquals("1", c.messages.getJSONObject(0).getString("msgType"));
		Consult.doctorReply(c.woid, "照片收到了，舌苔偏白。", "");
		deliverPushes();
		TestSupport.waitFor(() -> messages(chat).getCount() == 2);

		// The camera choice needs mounted external storage; the app names the shot's file in
		// EXTRA_OUTPUT, and the test creates that file empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent capture = choosePhoto(chat, R.id.take_photo);
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.createNewFile();
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		// An empty shot must fail with a toast and a resend label on row 2, the third row after
		// the gallery photo and the reply. Writing the picture into the file and tapping that
		// label resends it.
		TestSupport.waitFor(() -> "发送失败，重新发送".equals(status(chat, 2)));
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
		Files.write(shot.toPath(), png);
		ListView list = messages(chat);
		list.getAdapter().getView(2, null, list).findViewById(R.id.send_fail).performClick();
		TestSupport.waitFor(() -> status(chat, 2).isEmpty());
		// The server's conversation ends with three messages.
		assertEquals(3, c.messages.length());
	}
}
