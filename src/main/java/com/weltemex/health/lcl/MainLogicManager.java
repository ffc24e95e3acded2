/*
 * Holds the user's health profile and step history in one process-wide instance. Screens read and
 * change the same objects through the getters; reSort tidies the history, and exiteLogic resets
 * both.
 */
package com.weltemex.health.lcl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.weltemex.health.bean.HealthMessageBean;
import com.weltemex.health.bean.HistoryMessageBean;

/**
 * 全局业务数据：健康档案与每日步数历史
 */
public class MainLogicManager {

	private static MainLogicManager instance;

	private HealthMessageBean healthMessageBean = new HealthMessageBean();
	private List<HistoryMessageBean> historyMessageList = new ArrayList<HistoryMessageBean>();

	public static synchronized MainLogicManager getInstance() {
		if (instance == null) {
			instance = new MainLogicManager();
		}
		return instance;
	}

	public HealthMessageBean getHealthMessageBean() {
		return healthMessageBean;
	}

	public List<HistoryMessageBean> getHistoryMessageList() {
		return historyMessageList;
	}

	/**
	 * 按日期升序排列，同一天只保留最后一条
	 */
	public synchronized void reSort() {
		// Before each entry is added, earlier kept entries with the same time are removed, so the
		// last one wins. Times 5, 3, 5 leave 3 and the second 5, in that order after sorting.
		List<HistoryMessageBean> list = new ArrayList<HistoryMessageBean>();
		for (HistoryMessageBean h : historyMessageList) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).getTime() == h.getTime()) {
					list.remove(i);
				}
			}
			list.add(h);
		}
		Collections.sort(list, new Comparator<HistoryMessageBean>() {
			@Override
			public int compare(HistoryMessageBean lhs, HistoryMessageBean rhs) {
				return lhs.getTime() - rhs.getTime();
			}
		});
		// The result is copied back into the same list object, so references already obtained from
		// getHistoryMessageList stay current.
		historyMessageList.clear();
		historyMessageList.addAll(list);
	}

	/**
	 * 解析健康档案查询结果，缺少的字段保持原值
	 */
	public void parseMapToHealthMessage(Map<String, Object> map) {
		if (isValue(map.get("target"))) {
			// Parsed as a double and then truncated, so "80.5" gives 80; text that is not numeric
			// throws NumberFormatException.
			healthMessageBean.setTarget((int) Double.parseDouble(map.get("target").toString()));
		}
		if (isValue(map.get("healthAge"))) {
			healthMessageBean.setHealthAge((int) Double.parseDouble(map.get("healthAge").toString()));
		}
		if (isValue(map.get("scale"))) {
			healthMessageBean.setScale(Double.parseDouble(map.get("scale").toString()));
		}
	}

	private boolean isValue(Object o) {
		// Treats null, empty text and the literal text "null" as absent.
		return o != null && !o.toString().equals("") && !o.toString().equals("null");
	}

	/**
	 * 本周消耗热量占目标的比例
	 */
	public float getWeekConsumPercent(String type) {
		// A target of zero or less returns 0 instead of dividing by it. Otherwise a heat of 1500
		// against a target of 3000 gives 0.5.
		if (healthMessageBean.target <= 0) {
			return 0;
		}
		return (float) healthMessageBean.getThisWeekConsumHeat() / healthMessageBean.target;
	}

	/**
	 * 退出登录或退出程序时清除数据
	 */
	public void exiteLogic(Context context) {
		// The bean is replaced, so anyone still holding the old one from getHealthMessageBean
		// keeps stale data. The history list, by contrast, is cleared in place.
		healthMessageBean = new HealthMessageBean();
		historyMessageList.clear();
	}
}
