/*
 * Runs one chat conversation identified by woid. On a fresh start it reads the conversation and
 * doctor fields from the launching intent and requests the message history with reqFlag 0; after
 * recreation it restores them from the saved Bundle instead. Text sends use reqFlag 1 and image
 * sends use reqFlag 3, and their success, error and exception callbacks update entries in the
 * messageInfos list shared with ChatMsgAdapter. Pushed messages arrive through onMessage while the
 * activity is in MyPushMessageReceiver.ehList, which lasts from onCreate to onDestroy. onStop
 * sends reqFlag 2 with the current woid.
 */
package com.weltemex.health.uil.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.ChatMsgAdapter;
import com.weltemex.health.bean.ChatMessageInfo;
import com.weltemex.health.ctl.net.service.QueryChatListService;
import com.weltemex.health.ctl.net.service.SendMessageService;
import com.weltemex.health.ctl.net.service.UserChangeOnlineService;
import com.weltemex.health.lcl.MyPushMessageReceiver;
import com.weltemex.health.view.UploadPhysicalDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ChatMsgAdapter.OperationCallback, MyPushMessageReceiver.EventHandler {
	private ListView messageLst;
	private ImageView detailBtn;
	private EditText messageEdt;
	private TextView sendBtn;
	private ImageView addPicBtn;
	/**
	 * Target file of the last camera capture. It is saved and restored with the Bundle, so
	 * onActivityResult still has it if the activity was recreated while the camera ran.
	 */
	private String path = "";
	private List<ChatMessageInfo> messageInfos;
	private ChatMsgAdapter adapter;
	/**
	 * Conversation id. It is "0" when none was supplied, and each successful send response
	 * replaces it, so later sends and the onMessage filter use the server's value.
	 */
	private String woid;
	private LinearLayout addPicLayout;
	private String id;
	private String doctorName, doctorId;
	private UploadPhysicalDialog dialog;
	/**
	 * Blocks a second text send while one is in flight; a reqFlag 1 request sets it, and its
	 * success, error or exception clears it.
	 */
	private boolean isSend = false;
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		// Restored path: views and adapter are rebuilt from the Bundle without re-querying
		// history, so the entries shown before recreation reappear, including local image entries.
		if (savedInstanceState != null) {
			Log.e("ChatActivity", "onCreate-->savedInstanceState != null");
			initView();
			path = savedInstanceState.getString("path");
			// The unchecked cast relies on onSaveInstanceState having stored the same list as a
			// Serializable.
			messageInfos = (List<ChatMessageInfo>) savedInstanceState
					.get("messageInfos");
			woid = savedInstanceState.getString("woid");
			if(StringUtils.isEmpty(woid)){
				woid = "0";
			}
			id = savedInstanceState.getString("id");
			doctorName = savedInstanceState.getString("doctorName");
			doctorId = savedInstanceState.getString("doctorId");
			imageUrl = savedInstanceState.getString("imageUrl");
			initSecTitlebar(doctorName);
			adapter = new ChatMsgAdapter(this, messageInfos);
			messageLst.setAdapter(adapter);
		}else{
			initView();
			initData();
			// initData must run first so that woid is set, with a fallback to "0", before the
			// history query uses it.
			sendRequest(new QueryChatListService(), 0, woid);
		}
		MyPushMessageReceiver.ehList.add(this);
	}

	private void initView() {
		messageLst = (ListView) findViewById(R.id.all_message);
		detailBtn = (ImageView) findViewById(R.id.add_btn);
		detailBtn.setImageResource(R.drawable.group_btn);
		messageEdt = (EditText) findViewById(R.id.message_edt);
		sendBtn = (TextView) findViewById(R.id.send_btn);
		addPicBtn = (ImageView) findViewById(R.id.add_pic_btn);
		addPicLayout = (LinearLayout) findViewById(R.id.add_pic_layout);
		detailBtn.setVisibility(View.VISIBLE);
		// Every registered click goes to the overridden onClick, which switches on the view id.
		detailBtn.setOnClickListener(this);
		addPicBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		addPicLayout.setOnClickListener(this);
		addPicLayout.setOnClickListener(this);
		messageLst.setOnItemClickListener(this);
	}

	private void initData() {
		woid = getIntent().getStringExtra("woid");
		if(StringUtils.isEmpty(woid)){
			woid = "0";
		}
		// id holds the doctorId extra and is only passed on to Chat_Detail_Activity, while
		// doctorId holds the bindId extra and is sent with every message.
		id = getIntent().getStringExtra("doctorId");
		doctorName = getIntent().getStringExtra("doctorName");
		doctorId = getIntent().getStringExtra("bindId");
		imageUrl = getIntent().getStringExtra("doctorImage");
		initSecTitlebar(doctorName);
		messageInfos = new ArrayList<ChatMessageInfo>();
		adapter = new ChatMsgAdapter(this, messageInfos);
		messageLst.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("path", path);
		savedInstanceState.putString("woid", woid);
		savedInstanceState.putString("id", id);
		savedInstanceState.putString("doctorName", doctorName);
		savedInstanceState.putString("doctorId", doctorId);
		savedInstanceState.putString("imageUrl", imageUrl);
		savedInstanceState.putSerializable("messageInfos", (Serializable) messageInfos);
		Log.e("ChatActivity", "onSaveInstanceState");
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		int reqFlag = (Integer) map.get("reqFlag");
		switch (reqFlag) {
		case 0:
			// Replaces the whole list with the server history; when infoList is absent the list is
			// left empty and the adapter is not notified.
			messageInfos.clear();
			if(map.get("infoList") != null){
				messageInfos.addAll((List<ChatMessageInfo>) map.get("infoList"));
				adapter.notifyDataSetChanged();
				messageLst.setSelection(messageInfos.size() - 1);
			}
			break;
		case 1:// 发送文字信息
			isSend = false;
			// The local echo is built from the edit field's current text rather than from the
			// request, and only then is the field cleared and the keyboard hidden.
			ChatMessageInfo messageInfo = new ChatMessageInfo();
			messageInfo.setContent(messageEdt.getText().toString());
			messageInfo.setDirection("S");
			messageInfo.setCreatTime(getCurrentTime() + "");
			messageInfo.setType("0");
			messageEdt.setText("");
			messageInfos.add(messageInfo);
			adapter.notifyDataSetChanged();
			messageLst.setSelection(messageInfos.size() - 1);
			messageEdt.setText("");
			woid = map.get("woid").toString();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
			break;
		case 3:// 发送图片信息
			if (addPicLayout.isShown()) {
				addPicLayout.setVisibility(View.GONE);
			}
			// The newest entry is the image that onActivityResult appended with setSend(true) when
			// the upload started.
			messageInfos.get(messageInfos.size() - 1).setSend(false);
			// Adapter state as used here: "1" while an upload runs, "0" after success, "2" after
			// failure.
			adapter.setSuccess("0");
			adapter.notifyDataSetChanged();
			woid = map.get("woid").toString();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		// A failed image upload switches the adapter to "2", while a failed text send only
		// re-enables the send button.
		if ((Integer) map.get("reqFlag") == 3) {
			adapter.setSuccess("2");
			adapter.notifyDataSetChanged();
		}else if((Integer) map.get("reqFlag") == 1){
			isSend = false;
		}
		super.onErrorResponse(map);
	}

	@Override
	public void exceptionCallBack(Exception e, int reqFlag) {
		super.exceptionCallBack(e, reqFlag);
		switch (reqFlag) {
		case 1:
			// Hands off to handler, which applies the same state changes as onErrorResponse for
			// flags 1 and 3.
			handler.sendEmptyMessage(1);
			break;
		case 3:
			handler.sendEmptyMessage(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Sends reqFlag 2 with the current woid each time the activity leaves the foreground,
		// before the base class stops.
		sendRequestShowing(new UserChangeOnlineService(), false, 2, woid);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		MyPushMessageReceiver.ehList.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_pic_btn:
			if (addPicLayout.isShown()) {
				addPicLayout.setVisibility(View.GONE);
			} else {
				addPicLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.send_btn:
			// Taps are ignored while a text send is pending, and empty text only shows a toast.
			if(!isSend){
				if (StringUtils.isEmpty(messageEdt.getText().toString())) {
					Toast.makeText(this, "发送的消息内容不能为空", Toast.LENGTH_LONG).show();
				} else {
					sendRequestShowing(
							new SendMessageService(), 
							false,
							1,
							woid,
							messageEdt.getText().toString(),
							doctorName,
							imageUrl,
							doctorId,
							"0",
							null);
					isSend = true;
				}
			}
			break;
		case R.id.add_pic_layout:
			// The dialog reports option 1 (album) or 2 (camera) back through mOperationListener.
			dialog = new UploadPhysicalDialog(this, mOperationListener, 1);
			dialog.show();
			break;
		case R.id.add_btn:
			Intent detailIntent = new Intent(this, Chat_Detail_Activity.class);
			detailIntent.putExtra("id", id);
			startActivity(detailIntent);
			break;
		}
	}

	UploadPhysicalDialog.OperationListener mOperationListener = new UploadPhysicalDialog.OperationListener() {
		@Override
		public void operation(int operationID) {
			switch (operationID) {
			case 1: {// 从相册选择
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, 0);
				break;
			}
			case 2: {// 拍照
				File file;
				// The camera branch needs mounted external storage; path is set to the same file
				// handed to the camera as EXTRA_OUTPUT, named from a yyyyMMddHHmmss timestamp, so
				// request code 2 can read the capture.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory()
									+ "/physicalPhoto");
					if (!file.exists()) {
						file.mkdirs();
					}
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date();
					String curTimStr = simpleDateFormat.format(date);
					path = Environment.getExternalStorageDirectory()
							+ "/physicalPhoto/" + curTimStr + "photo.jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(file, curTimStr + "photo.jpg");
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(ChatActivity.this, "存储卡不可用", Toast.LENGTH_LONG).show();
				}
				break;
			}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the content Uri is resolved to a file path through the DATA column. The
		// image is uploaded only if createFile accepts that file, and a local entry marked as
		// sending is then appended.
		if (requestCode == 0 && resultCode == RESULT_OK && data !=null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath != null && createFile(picturePath) != null) {
				sendRequestShowing(
						new SendMessageService(), 
						false,
						3,
						woid, 
						"",
						doctorName,
						imageUrl,
						doctorId,
						"1",
						createFile(picturePath));
				ChatMessageInfo messageInfo = new ChatMessageInfo();
				messageInfo.setContent(picturePath);
				messageInfo.setCreatTime(getCurrentTime() + "");
				messageInfo.setDirection("S");
				messageInfo.setType("1");
				messageInfo.setSend(true);
				messageEdt.setText("");
				messageInfos.add(messageInfo);
				adapter.setSuccess("1");
				adapter.notifyDataSetChanged();
				messageLst.setSelection(messageInfos.size() - 1);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK && createFile(path) != null) {
			sendRequestShowing(
					new SendMessageService(), 
					false,
					3,
					woid, 
					"",
					doctorName,
					imageUrl,
					doctorId,
					"1",
					createFile(path));
			ChatMessageInfo messageInfo = new ChatMessageInfo();
			messageInfo.setContent(path);
			messageInfo.setCreatTime(getCurrentTime() + "");
			messageInfo.setDirection("S");
			messageInfo.setType("1");
			messageInfo.setSend(true);
			messageEdt.setText("");
			messageInfos.add(messageInfo);
			adapter.setSuccess("1");
			adapter.notifyDataSetChanged();
			messageLst.setSelection(messageInfos.size() - 1);
		}
	}

	/**
	 * 返回已存在且小于4M的文件,否则返回null
	 */
	private File createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// Whole megabytes by integer division: 4,194,303 bytes gives 3 and is accepted, while
			// 4,194,304 bytes gives 4 and is rejected with a toast.
			long size = file.length() / (1024 * 1024);
			if (size >= 4) {
				Toast.makeText(ChatActivity.this, "上传的文件太大,重新上传",
						Toast.LENGTH_LONG).show();
				file = null;
			}
		} else {
			file = null;
		}
		return file;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	private long getCurrentTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void operationResend(int position) {//重发
		// Re-uploads the file named by the entry's content path with reqFlag 3, and puts the
		// adapter back into the uploading state.
		sendRequestShowing(
				new SendMessageService(), 
				false,
				3,
				woid, 
				"",
				doctorName,
				imageUrl,
				doctorId,
				"1",
				createFile(messageInfos.get(position).getContent()));
		adapter.setSuccess("1");
		adapter.notifyDataSetChanged();
		messageLst.setSelection(messageInfos.size() - 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				isSend = false;
				break;
			case 3:
				adapter.setSuccess("2");
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	public void onMessage(ChatMessageInfo message) {
		// Only pushes for this conversation are appended; until the first send response, woid is
		// whatever the intent gave or "0".
		if (message.getWoid().equals(woid)) {
			messageInfos.add(message);
			adapter.notifyDataSetChanged();
			messageLst.setSelection(messageInfos.size() - 1);
		}
	}
}
