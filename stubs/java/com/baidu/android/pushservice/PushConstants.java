/* Stand-in for the Baidu push SDK (not the real SDK): the broadcasts PushManager and a test send to the app's
 * PushMessageReceiver, and their extras. */
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	/** 绑定结果: EXTRA_ERROR_CODE, EXTRA_APPID, EXTRA_USER_ID, EXTRA_CHANNEL_ID, EXTRA_REQUEST_ID */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** 透传消息: EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 通知被点击: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT */
	public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APPID = "appid";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
}
