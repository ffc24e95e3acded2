/*
 * Shows one image full screen. onCreate hands the "url" extra to the shared ImageLoader, which
 * fills the photo view, and registers this activity as the view's click listener so that tapping
 * the picture closes the screen.
 */
package com.weltemex.health.uil.health;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;

/**
 * 全屏查看一张图片，extra "url"为图片地址（http或file:///），点击关闭
 */
public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		ImageView photo = (ImageView) findViewById(R.id.photo);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), photo);
		photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id check means a click routed here from any other view does not close the screen.
		if (v.getId() == R.id.photo) {
			finish();
		}
	}
}
