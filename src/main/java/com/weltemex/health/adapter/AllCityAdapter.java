/*
 * Shows cities in list order, with a letter header on the first city of each initial; the initial
 * is the upper-cased first character of the city's pinyin. getPositionForSection scans from the
 * top, so the headers come out right only when the caller has sorted the list by pinyin.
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
 * 全部城市列表，按拼音排序，每个字母的第一个城市上显示该字母
 */
public class AllCityAdapter extends BaseAdapter {

	private Context context;
	private List<CityInfo> cityInfos;

	/**
	 * The list is kept by reference: the caller adds to it, sorts it and calls
	 * notifyDataSetChanged.
	 */
	public AllCityAdapter(Context context, List<CityInfo> cityInfos) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.all_city_item, null);
			holder.letter = (TextView) convertView.findViewById(R.id.letter);
			holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A row shows its letter only when it is the first row with that initial; for example,
		// with beijing, baoding and changsha, rows 0 and 2 get B and C.
		char section = getSection(position);
		// 该字母的第一个城市显示字母
		if (getPositionForSection(section) == position) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(String.valueOf(section));
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.cityName.setText(cityInfos.get(position).getName());
		return convertView;
	}

	private char getSection(int position) {
		// Requires a non-empty pinyin, because charAt(0) needs at least one character.
		return Character.toUpperCase(cityInfos.get(position).getPinyin().charAt(0));
	}

	/**
	 * 字母（不分大小写）对应的第一个城市的位置，没有该字母的城市时返回-1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, repeated for every row that is bound.
		for (int i = 0; i < cityInfos.size(); i++) {
			if (getSection(i) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Caches the row's two text views in the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView letter;
		TextView cityName;
	}
}
