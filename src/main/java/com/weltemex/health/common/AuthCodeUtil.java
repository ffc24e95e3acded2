/*
 * Draws four-character image codes on a Bitmap and remembers the latest one so it can be compared
 * through getCode. One lazily made instance shares the Random and the current code. Every
 * createBitmap call replaces the code before drawing, so getCode must be read after the bitmap
 * being shown was made.
 */
package com.weltemex.health.common;

import java.util.Random;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图形验证码：4位字母数字，每次createBitmap生成新的验证码
 */
public class AuthCodeUtil {

	// 去掉了容易混淆的0、1、I、O等
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static AuthCodeUtil authCodeUtil;

	private Random random = new Random();
	private String code;

	private AuthCodeUtil() {
		// Seeds a code at construction so getCode is not null before the first bitmap is drawn.
		code = createCode();
	}

	public static AuthCodeUtil getInstance() {
		if (authCodeUtil == null) {
			authCodeUtil = new AuthCodeUtil();
		}
		return authCodeUtil;
	}

	/**
	 * 画出新的验证码；宽高未测量出来(<=0)时用默认大小
	 */
	public Bitmap createBitmap(int width, int height) {
		if (width <= 0 || height <= 0) {
			width = 120;
			height = 45;
		}
		code = createCode();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The text is 70% of the height, which is 31.5 px at the 45 px default.
		paint.setTextSize(height * 0.7f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			// Characters sit at 1/9, 3/9, 5/9 and 7/9 of the width. With height 45 the baseline is
			// 33.75 plus nextInt(10) minus 4, so it shifts by -4 to +5.
			canvas.drawText(String.valueOf(code.charAt(i)), width * (i * 2 + 1) / 9f,
					height * 0.75f + random.nextInt(height / 5 + 1) - height / 10, paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
					random.nextInt(height), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Each of the four picks is uniform over the 32 characters of CHARS.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	private int randomColor() {
		// Capping each channel below 160 keeps every color darker than the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
