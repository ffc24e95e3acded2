/* Stand-in for AChartEngine's CategorySeries (not the real library): keeps the values; toXYSeries puts them at x = 1, 2, ... */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private final String mTitle;
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public void add(double value) {
		mValues.add(value);
	}

	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle, 0);
		for (int i = 0; i < mValues.size(); i++) {
			series.add(i + 1, mValues.get(i));
		}
		return series;
	}
}
