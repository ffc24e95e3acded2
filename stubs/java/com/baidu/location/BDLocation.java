/* Stand-in for the Baidu location SDK (not the real SDK): a fix read from the system properties
 * health.location.city (empty: no city, as a failed fix), health.location.lat and health.location.lng. */
package com.baidu.location;

public class BDLocation {
	private String city;
	private double latitude;
	private double longitude;

	BDLocation() {
		city = System.getProperty("health.location.city", "北京");
		if (city.length() == 0) {
			city = null;
		}
		latitude = Double.parseDouble(System.getProperty("health.location.lat", "39.915"));
		longitude = Double.parseDouble(System.getProperty("health.location.lng", "116.404"));
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always 0 here, while Baidu's BDLocation gives the accuracy radius of the fix in metres.
	 */
	public float getRadius() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}
}
