/*
 * Single-method callback supplying the action to run on refresh.
 */
package com.weltemex.health.uil.view;

/**
 * ListView刷新监听接口
 */
public interface IOnRefreshListener {
	void OnRefresh();
}
