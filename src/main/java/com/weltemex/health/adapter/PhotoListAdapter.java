/*
 * Shows local image files from a list of paths, each with a delete control that reports the row's
 * position to a listener. The adapter only reports the tap, and changing the list is left to the
 * listener.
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

import java.util.ArrayList;

/**
 * 待上传的本地照片列表，每张可删除
 */
public class PhotoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> paths;
	private DelectPhotoListener listener;

	/**
	 * The list is kept by reference; the caller adds and removes paths and calls
	 * notifyDataSetChanged.
	 */
	public PhotoListAdapter(Context context, ArrayList<String> paths, DelectPhotoListener listener) {
		this.context = context;
		this.paths = paths;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_list_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.id_physical_photo);
			holder.delect = convertView.findViewById(R.id.id_delect_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Local paths are turned into file URIs for ImageLoader.
		ImageLoader.getInstance().displayImage("file://" + paths.get(position), holder.photo);
		// A new listener is set on every bind so that the captured position matches the row now
		// shown; a recycled view would otherwise report its old position.
		holder.delect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is the one captured at bind time, so after the list changes the
				// rows report correct positions only once notifyDataSetChanged has rebound them.
				listener.delect(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView photo;
		View delect;
	}

	/**
	 * 删除第position张照片
	 */
	public interface DelectPhotoListener {
		void delect(int position);
	}
}
