/*
 * Holds one herb of a prescription; name and weight can be read back, while creation time and
 * product id can only be set.
 */
package com.weltemex.health.bean;

/**
 * 处方中的一味药
 */
public class PrescriptionInfo {

	private String createTime;
	private String name;
	private String productId;
	/**
	 * weight is text, so units and number parsing are up to the reader.
	 */
	private String weight;

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
