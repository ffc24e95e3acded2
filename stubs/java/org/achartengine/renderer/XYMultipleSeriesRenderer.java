/* Stand-in for AChartEngine's XYMultipleSeriesRenderer (not the real library): keeps the series renderers and the axis
 * ranges (NaN = not set); labels, titles, grid, margins, zoom and pan are taken and not drawn. */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer {

	/**
	 * Only HORIZONTAL exists here, while AChartEngine also has VERTICAL.
	 */
	public enum Orientation {
		HORIZONTAL
	}

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	/**
	 * There is one range per axis here, while AChartEngine keeps one per scale with its own
	 * not-set marker, so a test for NaN holds only in this stub.
	 */
	private double mXMin = Double.NaN, mXMax = Double.NaN, mYMin = Double.NaN, mYMax = Double.NaN;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public double getXAxisMin() {
		return mXMin;
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public double getXAxisMax() {
		return mXMax;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public double getYAxisMin() {
		return mYMin;
	}

	public void setYAxisMin(double min) {
		mYMin = min;
	}

	public double getYAxisMax() {
		return mYMax;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	public void setOrientation(Orientation orientation) {
	}

	public void setShowAxes(boolean show) {
	}

	public void setAxesColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setLabelsTextSize(float textSize) {
	}

	public void setLegendTextSize(float textSize) {
	}

	public void setAxisTitleTextSize(float textSize) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setAntialiasing(boolean antialiasing) {
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setPanLimits(double[] panLimits) {
	}

	public void setXLabels(int xLabels) {
	}

	public void setYLabels(int yLabels) {
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setShowGridX(boolean showGrid) {
	}

	public void setGridColor(int color) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setMarginsColor(int color) {
	}

	public void setMargins(int[] margins) {
	}

	public void addXTextLabel(double x, String text) {
	}

	public void addYTextLabel(double y, String text) {
	}

	public void setYTitle(String title, int scale) {
	}

	public void setXTitle(String title) {
	}

	public void setPointSize(float size) {
	}
}
