/* Stand-in for AChartEngine's GraphicalView (not the real library): draws each series plainly, as lines or bars in its
 * renderer's colour, scaled to the renderer's axis ranges where set and to the data's range otherwise. */
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final boolean mBars;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Package-private and given the data directly here, while AChartEngine's view is built around
	 * a chart object.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bars) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mBars = bars;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 数据范围
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (minX > maxX || mRenderer.getSeriesRendererCount() == 0) {
			return;
		}
		// 坐标轴设了范围就用它
		minX = Double.isNaN(mRenderer.getXAxisMin()) ? minX : mRenderer.getXAxisMin();
		maxX = Double.isNaN(mRenderer.getXAxisMax()) ? maxX : mRenderer.getXAxisMax();
		minY = Double.isNaN(mRenderer.getYAxisMin()) ? minY : mRenderer.getYAxisMin();
		maxY = Double.isNaN(mRenderer.getYAxisMax()) ? maxY : mRenderer.getYAxisMax();
		double sx = getWidth() / (maxX > minX ? maxX - minX : 1);
		double sy = getHeight() / (maxY > minY ? maxY - minY : 1);
		float h = getHeight(), half = (float) sx / 4;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			// A series past the last renderer borrows that last renderer here, while
			// AChartEngine's ChartFactory refuses such a pair.
			SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(Math.min(s, mRenderer.getSeriesRendererCount() - 1));
			mPaint.setColor(r.getColor());
			mPaint.setStrokeWidth(r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getLineWidth() : 1);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) ((series.getX(i) - minX) * sx);
				float y = (float) (h - (series.getY(i) - minY) * sy);
				if (mBars) {
					canvas.drawRect(x - half, y, x + half, h, mPaint);
				} else if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, mPaint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
