/* Stand-in for AChartEngine's XYSeriesRenderer (not the real library): keeps the line width; points and values are not drawn. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private float mLineWidth = 1;

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setDisplayBoundingPoints(boolean display) {
	}

	public void setChartValuesTextSize(float textSize) {
	}

	public void setGradientEnabled(boolean enabled) {
	}

	public void setChartValuesSpacing(float spacing) {
	}
}
