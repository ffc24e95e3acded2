/*
 * Computes the HMAC-SHA1 of UTF-8 text with the class's fixed key and returns it as lowercase hex,
 * or null on any failure.
 */
package com.weltemex.health.common;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSha1摘要，结果为十六进制字符串（密码提交前与缓存文件名均用此摘要）
 */
public class HmacSha1 {

	private static final String KEY = "weltemex.health";

	public static String hmacSha1(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacSHA1"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
				// Masking to 0..255 and formatting with %02x gives two digits per byte, so the
				// 20-byte digest becomes 40 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null on failure and must check for it.
			return null;
		}
	}
}
