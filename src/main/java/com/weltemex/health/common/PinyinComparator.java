/*
 * Orders CityInfo items by pinyin, ignoring case by lower-casing both strings before comparing
 * them.
 */
package com.weltemex.health.common;

import com.weltemex.health.bean.CityInfo;

import java.util.Comparator;

/**
 * 拼音比较器
 */

public class PinyinComparator implements Comparator<CityInfo> {

	@Override
	public int compare(CityInfo lhs, CityInfo rhs) {
		return lhs.getPinyin().toLowerCase().compareTo(rhs.getPinyin().toLowerCase());
	}

}
