/*
 * A vertical A–Z index. onDraw splits the height into 26 equal rows and centres one letter in
 * each. onTouchEvent maps the touch y back to a row, tints the background while touched and calls
 * the listener only when the row changes. choose holds the current row and returns to -1 on
 * release, so touching the same letter again reports it once more.
 */
package com.weltemex.health.uil.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的A-Z字母索引条，触摸到某个字母时通知监听者
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This is integer division. A 530-pixel bar gives 20-pixel rows and leaves 10 pixels
		// unused below Z.
		int singleHeight = getHeight() / LETTERS.length;
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits a fifth of a row above the row's bottom. With 20-pixel rows, A's
			// baseline is at y 16.
			canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		setBackgroundColor(0x40000000);
		// This uses the float height, not the integer rows. Example: y 100 on a 520-pixel bar
		// gives 5, which is "F". A y slightly above the top, such as -5, truncates toward zero to
		// index 0, which is A. Larger values fall outside the range and are dropped by the check
		// below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Comparing with choose also suppresses repeat calls while the finger stays within one
		// row.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Returning true for ACTION_DOWN keeps this view receiving the MOVE events of the same
		// gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
