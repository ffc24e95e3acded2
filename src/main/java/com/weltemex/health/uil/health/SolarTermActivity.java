/*
 * Shows the solar-term picture passed in the "picUrl" extra under a secondary title bar. When the
 * extra is null or empty the loader is never called, so the layout's own image stays in place.
 */
package com.weltemex.health.uil.health;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;

/**
 * 节气：显示首页传来的节气图片（extra "picUrl"，还没取到时为空，显示默认图）
 */
public class SolarTermActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solar_term_layout);
		initSecTitlebar(R.string.solar_term_title);
		String picUrl = getIntent().getStringExtra("picUrl");
		// TextUtils.isEmpty covers both cases: a missing extra, which reads as null, and an empty
		// string.
		if (!TextUtils.isEmpty(picUrl)) {
			ImageLoader.getInstance().displayImage(picUrl, (ImageView) findViewById(R.id.image));
		}
	}
}
