/* Stand-in for the QQ SDK's QQToken (not the real SDK): openid, token and expiry; getExpiresIn() is the absolute expiry time in ms. */
package com.tencent.tauth;

import android.content.Context;

public class QQToken {

	private String mOpenId;
	private String mAccessToken;
	private long mExpiresIn;

	public QQToken(String appId, Context context) {
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** expiresIn: 有效期，单位秒 */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresIn = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public long getExpiresIn() {
		return mExpiresIn;
	}
}
