/*
 * Draws a ring, a progress arc over it and, in stroke style, a centred label. The constructor
 * reads colours, sizes, max, start angle and style once from the layout attributes. setProgress
 * stores a value and requests a redraw, and onDraw turns it into an arc whose sweep is
 * proportional to progress over max. setMax and setTextType only store their value, which shows at
 * the next redraw.
 */
package com.weltemex.health.uil.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltemex.health.R;

/**
 * 圆形进度条：画一个圆环和进度弧，中间显示百分比（或原始数值）
 */
public class RoundProgressBar extends View {
	/**
	 * These are the values the style attribute is compared with. Any other value draws a stroked
	 * arc and no text.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;
	private Paint paint = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int startAngle;
	private boolean textIsDisplayable;
	private int style;
	private float progress;
	// true显示百分比，false显示进度数值
	private boolean textType = true;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray is recycled once every attribute is read. Absent attributes fall back to
		// the defaults given here, such as a max of 100 and a start angle of -90, which is the top
		// of the circle.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		startAngle = a.getInt(R.styleable.RoundProgressBar_startAngle, -90);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The shorter side is used so the ring fits, and centre serves as both x and y. Example: a
		// 200x300 view with roundWidth 10 gives centre 100 and radius 95, so the stroke's outer
		// edge touches the top-left 200x200 square.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;
		// 外圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);
		// 进度弧
		paint.setColor(roundProgressColor);
		paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Progress above max is clamped to a full circle, and a max of zero or less draws no arc,
		// which avoids dividing by zero. Example: progress 25 of max 100 gives a 90-degree sweep
		// from -90, running clockwise from 12 o'clock to 3 o'clock.
		float sweep = max > 0 ? 360 * Math.min(progress, max) / max : 0;
		// For FILL, useCenter is true, so the arc is drawn as a pie wedge joined to the centre.
		canvas.drawArc(oval, startAngle, sweep, style == FILL, paint);
		// 中间文字
		if (textIsDisplayable && style == STROKE) {
			// The percentage is truncated and not clamped. Progress 33.7 of 100 shows "33%", and
			// progress 150 of 100 shows "150%" while the arc is already full.
			String text = textType ? (int) (max > 0 ? progress * 100 / max : 0) + "%"
					: (int) progress + "";
			// The stroke width and style are reset so the text is drawn solid, not outlined with
			// the ring's width.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// x centres the text by its measured width. Putting the baseline at centre plus half
			// the text size roughly centres it vertically.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized void setProgress(float progress) {
		// Negative values become 0. postInvalidate may be called from any thread, so progress can
		// be fed from a background thread.
		this.progress = progress < 0 ? 0 : progress;
		postInvalidate();
	}

	public void setTextType(boolean textType) {
		this.textType = textType;
	}
}
