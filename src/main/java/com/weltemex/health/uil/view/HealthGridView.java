/*
 * A GridView measured with a very large AT_MOST height, so it reports the full height of all its
 * rows and leaves scrolling to the surrounding scroll view.
 */
package com.weltemex.health.uil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在ScrollView中的GridView，按全部内容的高度显示，不再自己滚动
 */
public class HealthGridView extends GridView {

	public HealthGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within the bits a MeasureSpec has for it, because the
		// top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
