/*
 * Load-more footer states as consecutive ints: 0, 1 and 2.
 */
package com.weltemex.health.uil.view;

public interface ILoadMoreViewState {
	int LMVS_NORMAL = 0;
	int LMVS_LOADING = LMVS_NORMAL+1;
	int LMVS_OVER = LMVS_LOADING+1;
}
