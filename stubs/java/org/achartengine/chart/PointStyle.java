/* Stand-in for AChartEngine's PointStyle (not the real library). */
package org.achartengine.chart;

/**
 * Only CIRCLE exists here, while AChartEngine offers more point styles.
 */
public enum PointStyle {
	CIRCLE
}
