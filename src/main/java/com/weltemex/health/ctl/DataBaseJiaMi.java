/*
 * Encrypts text with DES in ECB mode with PKCS5 padding under the fixed KEY, and returns the
 * ciphertext as lowercase hex with two characters per byte.
 */
package com.weltemex.health.ctl;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 验证码请求参数加密：DES加密后转十六进制，服务端用同一密钥解密
 */
public class DataBaseJiaMi {

	public static final String KEY = "weltemex";

	public String encrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
		StringBuilder sb = new StringBuilder();
		// Padding rounds up to whole 8-byte blocks. A 3-byte input gives 8 bytes, which is 16 hex
		// characters, and an empty input still gives 16.
		for (byte b : cipher.doFinal(data.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
