/*
 * Builds Universal Image Loader display options. One is for round avatars that fall back to the
 * default head icon. The other is for local report photos that fall back to a no-picture image.
 */
package com.weltemex.health.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.weltemex.health.R;

/**
 * 图片加载选项
 */
public class OptionsUtil {

	/**
	 * 圆形头像
	 */
	public static DisplayImageOptions getCircleOption() {
		// A new builder is made on each call, so every caller gets its own options object.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon)
				.showImageOnFail(R.drawable.user_head_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(360))
				.build();
	}

	/**
	 * 本地拍摄或选择的单据、报告照片：按控件大小缩小，不放内存缓存
	 */
	public static DisplayImageOptions getReportOption() {
		// EXACTLY scales to the view size, and RGB_565 uses 2 bytes per pixel instead of 4.
		// considerExifParams applies the photo's EXIF orientation.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();
	}
}
