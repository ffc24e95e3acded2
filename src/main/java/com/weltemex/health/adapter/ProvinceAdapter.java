/*
 * Lists region names. addNewData copies a non-null list into the adapter's own list and redraws,
 * and getView binds each reused row's text to the region name.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.BaseRegions;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount works before any data arrives; addNewData copies into it, so later
	 * changes to the caller's list do not show.
	 */
	private List<BaseRegions> pbList = new ArrayList<BaseRegions>();

	private Context context;

	public ProvinceAdapter(Context context) {
		super();
		this.context = context;
	}
	

	public void addNewData(List<BaseRegions> pbList) {
		// A null list is ignored and the current rows stay; an empty list clears them.
		if (pbList != null) {
			this.pbList.clear();
			this.pbList.addAll(pbList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return pbList.size();
	}

	@Override
	public Object getItem(int position) {
		return pbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHold viewHold = null;
		if(v== null){
			viewHold = new ViewHold();
			v = LayoutInflater.from(context).inflate(R.layout.item_province, null);
			viewHold.tv = (TextView)v.findViewById(R.id.province_tv);
			
			 v.setTag(viewHold);
		}else{
			viewHold = (ViewHold)v.getTag();
		}
		BaseRegions temp = pbList.get(position);
		viewHold.tv.setText(temp.getRegionName());
		return v;
	}

	
	class ViewHold{
		TextView tv ;
	}
	
}
