/* Stand-in for the Baidu location SDK (not the real SDK): only the scan span is used. */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean on) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean on) {
	}

	public void setNeedDeviceDirect(boolean on) {
	}
}
