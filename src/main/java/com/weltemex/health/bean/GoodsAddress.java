/*
 * Holds one shipping address: contact name and phone, province, city and district codes, two
 * address parts and a default flag. All are strings behind accessors, and the class is
 * Serializable so an address can travel as one object.
 */
package com.weltemex.health.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class GoodsAddress implements Serializable {

	private String id;
	private String name;
	private String phoneNumber;
	private String provinceCode;
	private String cityCode;
	private String districtCode;
	/**
	 * preAddress and detailAddress are stored separately; joining them for display is the caller's
	 * job.
	 */
	private String preAddress;
	private String detailAddress;
	private String isDefault;// "1"默认地址，"0"否

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public String getPreAddress() {
		return preAddress;
	}

	public void setPreAddress(String preAddress) {
		this.preAddress = preAddress;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	/**
	 * Returns the raw flag string, so callers compare it with "1" instead of testing a boolean; it
	 * is null until setDefault is called.
	 */
	public String getDefault() {
		return isDefault;
	}

	public void setDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
