/*
 * Keeps a bound bracelet's name and address, fixed once in the constructor and only read
 * afterwards through the two getters.
 */
package com.weltemex.health.bean;

/**
 * 绑定的手环
 */
public class BraceletDevice {

	private String deviceName;
	private String deviceAddress;

	public BraceletDevice(String deviceName, String deviceAddress) {
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}
}
