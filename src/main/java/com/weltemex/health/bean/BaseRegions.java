/*
 * Serializable holder for one region entry, linked to another entry through parentId and carrying
 * a name, a code and the abbr and spell strings.
 */
package com.weltemex.health.bean;

import java.io.Serializable;

/**
 * 省、市、区县
 */
public class BaseRegions implements Serializable {

	private String regionId;
	private String parentId;
	private String regionName;
	/**
	 * The code and the id are separate fields, and nothing here ties one to the other.
	 */
	private String regionCode;
	private String abbr;
	private String spell;

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}
}
