/*
 * Single-method callback supplying the action to run on load-more.
 */
package com.weltemex.health.uil.view;

/**
 * ListView加载更多监听接口
 */
public interface IOnLoadMoreListener {
	void OnLoadMore();
}
