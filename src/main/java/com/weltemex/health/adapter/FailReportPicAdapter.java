/*
 * Displays server-stored photos named by uid strings, each in a row whose image width is fixed by
 * the caller and whose height follows the picture. The image URL is built from the server host and
 * the uid, and ImageLoader loads it into the row.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.R;
import com.weltemex.health.ctl.net.URLs;

import java.util.List;

/**
 * 审核未通过的体检报告照片列表
 */
public class FailReportPicAdapter extends BaseAdapter {

	private Context context;
	private List<String> photoUids;
	private int imageWidth;

	/**
	 * imageWidth is the width of each photo in pixels; the height follows the picture.
	 */
	public FailReportPicAdapter(Context context, List<String> photoUids, int imageWidth) {
		this.context = context;
		this.photoUids = photoUids;
		this.imageWidth = imageWidth;
	}

	@Override
	public int getCount() {
		return photoUids.size();
	}

	@Override
	public Object getItem(int position) {
		return photoUids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView photo;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fail_reportpic_item_layout, parent, false);
			photo = (ImageView) convertView.findViewById(R.id.wait_img);
			// Width is set once at inflation, and recycled rows keep it because every row uses the
			// same width.
			photo.getLayoutParams().width = imageWidth;
			// Lets the view's height follow the image's aspect ratio.
			photo.setAdjustViewBounds(true);
			// The tag holds the ImageView itself instead of a holder object.
			convertView.setTag(photo);
		} else {
			photo = (ImageView) convertView.getTag();
		}
		// 照片地址：upload/uid前两位/uid
		String uid = photoUids.get(position);
		ImageLoader.getInstance().displayImage("http://" + URLs.SERVER + "/upload/" + uid.substring(0, 2) + "/" + uid, photo);
		return convertView;
	}
}
