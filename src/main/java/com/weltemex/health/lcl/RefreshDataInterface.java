/*
 * Callback interface that lets one page push a string, a bundle, a sport-status flag or a binding
 * state to another.
 */
package com.weltemex.health.lcl;

import android.os.Bundle;

/**
 * 页面间刷新数据的回调
 */
public interface RefreshDataInterface {

	void tranmitStringData(String data);

	void tranmitBundleData(Bundle bundle);

	void sportStatus(boolean isPhone);

	void tranmitBundingState(boolean isBunding);
}
