/* Stand-in for the Weibo SDK's WeiboAuth (not the real SDK): the app key and redirect are not used, no sign-in service is rebuilt. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
