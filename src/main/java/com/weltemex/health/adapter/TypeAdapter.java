/*
 * Binds a list of ManagerDoctorInfo to one-line rows showing each entry's type name. Rows are
 * recycled through a holder stored in the view's tag, and the list is held by reference.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.ManagerDoctorInfo;

import java.util.List;

/**
 * 医生类型弹出列表
 */
public class TypeAdapter extends BaseAdapter {

	private Context context;
	private List<ManagerDoctorInfo> typeInfos;

	public TypeAdapter(Context context, List<ManagerDoctorInfo> typeInfos) {
		this.context = context;
		this.typeInfos = typeInfos;
	}

	@Override
	public int getCount() {
		return typeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return typeInfos.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.type_item_layout, null);
			holder.typeName = (TextView) convertView.findViewById(R.id.type_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Bound every time, since a recycled row may still show another entry's name.
		holder.typeName.setText(typeInfos.get(position).getTypeName());
		return convertView;
	}

	/**
	 * Holds the row's only text view.
	 */
	class ViewHolder {
		TextView typeName;
	}
}
