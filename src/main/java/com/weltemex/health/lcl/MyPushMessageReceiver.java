/*
 * Receives push-service callbacks and routes them. onBind reports the binding to the server
 * through a background Task. onMessage sends doctor replies to the handlers in the static ehList
 * and turns everything else into a broadcast. onNotificationClicked opens MessageActivity. ehList
 * is shared across the process: screens add themselves to receive replies and must remove
 * themselves when done.
 */
package com.weltemex.health.lcl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.weltemex.health.bean.ChatMessageInfo;
import com.weltemex.health.ctl.net.service.UpdateChannlAndUserIdService;
import com.weltemex.health.ctl.net.task.Task;
import com.weltemex.health.uil.user.MessageActivity;

/**
 * 百度推送接收器。
 * 绑定成功后把channelId和userId传给服务器；
 * 透传消息带woid的是医生的回复，交给已注册的咨询、聊天界面；
 * 其他透传消息是系统通知，广播com.weltemex.health.isHaveMessage(messageFlag=true)让主界面显示新消息标记；
 * 点击通知打开消息通知界面。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	private static final String TAG = "MyPushMessageReceiver";

	/**
	 * Handlers stay referenced here until they are removed, which also keeps their screens
	 * reachable.
	 */
	public static List<EventHandler> ehList = new ArrayList<EventHandler>();

	public interface EventHandler {
		void onMessage(ChatMessageInfo msg);
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		Log.i(TAG, "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		// A nonzero errorCode means the binding failed, so nothing is sent to the server.
		if (errorCode != 0) {
			return;
		}
		// 接收器里不能显示进度框
		Task task = new Task(context.getApplicationContext(), new Task.DataCallBack() {
			@Override
			public void dataCallBack(Map<String, Object> dataMap) {
			}

			@Override
			public void exceptionCallBack(Exception exception, int reqFlag) {
			}
		}, new UpdateChannlAndUserIdService());
		// Both callbacks are empty, so success and failure of the upload are ignored.
		task.setShowing(false);
		task.execute(0, channelId, userId);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.i(TAG, "onMessage " + message);
		JSONObject obj = null;
		if (message != null) {
			try {
				// Text that is not JSON leaves obj null, as a null message does. Both then fall
				// through to the notice broadcast.
				obj = new JSONObject(message);
			} catch (JSONException e) {
			}
		}
		// The presence of woid alone decides the route; the other fields become empty strings
		// through optString when missing.
		if (obj != null && obj.has("woid")) {
			ChatMessageInfo info = new ChatMessageInfo();
			info.setName(obj.optString("fromName"));
			info.setImageIcon(obj.optString("imageDoctor"));
			info.setCreatTime(obj.optString("createTime"));
			info.setContent(obj.optString("content"));
			info.setDirection(obj.optString("direction"));
			info.setProductId(obj.optString("productId"));
			info.setType(obj.optString("msgType"));
			info.setWoid(obj.optString("woid"));
			// 复制一份，处理时界面可能注销自己
			for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
				handler.onMessage(info);
			}
		} else {
			Intent intent = new Intent("com.weltemex.health.isHaveMessage");
			intent.putExtra("messageFlag", true);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Intent intent = new Intent(context, MessageActivity.class);
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
}
