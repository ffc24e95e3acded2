/* Stand-in for AChartEngine's SimpleSeriesRenderer (not the real library): keeps the colour; the rest is not drawn. */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

	private int mColor = Color.BLUE;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setShowLegendItem(boolean showLegend) {
	}
}
