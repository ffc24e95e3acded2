/*
 * Holds a city record whose id, name, pinyin and coordinates have getters and setters, while the
 * province and city codes can only be set.
 */
package com.weltemex.health.bean;

/**
 * 城市
 */
public class CityInfo {

	private String id;
	private String name;
	private String pinyin;
	/**
	 * Both coordinates are strings, so any numeric use must parse them and handle null or
	 * malformed text.
	 */
	private String longitude;
	private String latitude;
	private String provinceCode;
	private String cityCode;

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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
