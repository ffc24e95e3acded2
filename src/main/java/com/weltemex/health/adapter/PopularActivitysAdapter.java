/*
 * Lists activities, each as an image loaded from the ActivityInfo's logo and a line of text taken
 * from its title. Rows are recycled through a holder in the view's tag, and ImageLoader loads the
 * logo into the row's image view.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.R;
import com.weltemex.health.bean.ActivityInfo;

import java.util.List;

/**
 * 热门活动列表：活动图片和说明
 */
public class PopularActivitysAdapter extends BaseAdapter {

	private Context context;
	private List<ActivityInfo> activityInfos;

	/**
	 * The list is kept by reference; the caller refills it and calls notifyDataSetChanged.
	 */
	public PopularActivitysAdapter(Context context, List<ActivityInfo> activityInfos) {
		this.context = context;
		this.activityInfos = activityInfos;
	}

	@Override
	public int getCount() {
		return activityInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return activityInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.popular_activitys_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.activitys_icon);
			holder.instruction = (TextView) convertView.findViewById(R.id.activity_instruction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActivityInfo info = activityInfos.get(position);
		// The logo value is passed to ImageLoader as it is, so it needs to be a complete image
		// URI.
		ImageLoader.getInstance().displayImage(info.getLogo(), holder.icon);
		// The row's text is the title, not the summary or the content.
		holder.instruction.setText(info.getTitle());
		return convertView;
	}

	/**
	 * Holds the row's image and text views, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView instruction;
	}
}
