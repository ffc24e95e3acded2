/*
 * Binds a list of CityInfo to single-line rows showing each city's name, reusing recycled rows
 * through a holder kept in the view's tag. The list is held by reference, so changes the caller
 * makes appear after notifyDataSetChanged.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.CityInfo;

import java.util.List;

/**
 * 城市列表
 */
public class CityListAdapter extends BaseAdapter {

	private Context context;
	private List<CityInfo> cityInfos;

	public CityListAdapter(Context context, List<CityInfo> cityInfos) {
		this.context = context;
		this.cityInfos = cityInfos;
	}

	@Override
	public int getCount() {
		return cityInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return cityInfos.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.city_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is bound every time, because a recycled row may still show another city.
		holder.cityName.setText(cityInfos.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView cityName;
	}
}
