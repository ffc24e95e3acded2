/*
 * Pull-to-refresh list states as consecutive ints from 0 to 3.
 */
package com.weltemex.health.uil.view;

public interface IListViewState {
	int LVS_NORMAL = 0;// ListView的初始状态
	int LVS_PULL_REFRESH = LVS_NORMAL + 1;// 下拉可以刷新
	int LVS_RELEASE_REFRESH = LVS_PULL_REFRESH + 1;// 松开可以刷新
	int LVS_LOADING = LVS_RELEASE_REFRESH + 1;// 正在刷新数据中......
}
