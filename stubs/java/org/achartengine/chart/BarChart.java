/* Stand-in for AChartEngine's BarChart (not the real library): only its Type enum; GraphicalView draws the bars. */
package org.achartengine.chart;

public class BarChart {

	/**
	 * Only STACKED exists here, while AChartEngine's Type also has DEFAULT.
	 */
	public enum Type {
		STACKED
	}
}
