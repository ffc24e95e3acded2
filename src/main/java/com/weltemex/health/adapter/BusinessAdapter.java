/*
 * Renders store entries, held as string maps, into business_item rows with a name, an address, a
 * phone number and an icon loaded through Universal Image Loader. setStoreList replaces the
 * backing list and triggers a redraw. getItem hands back the raw map for a row.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.health.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Each map is read only by the keys "name", "address", "phone" and "imageS".
	 */
	private ArrayList<HashMap<String, String>>  storeDataList;
	
	public BusinessAdapter(Context context,ArrayList<HashMap<String, String>> storeDataList){
		this.mContext=context;
		mInflater=LayoutInflater.from(context);
		this.storeDataList=storeDataList;
	}
	
	public void setStoreList(ArrayList<HashMap<String, String>> storeDataList){
		this.storeDataList=storeDataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return storeDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return storeDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.business_item, null);
			holder.businessIcon=(ImageView)convertView.findViewById(R.id.business_icon);
			holder.businessName=(TextView)convertView.findViewById(R.id.business_name);
			holder.businessAddress=(TextView)convertView.findViewById(R.id.business_address);
			holder.businessPhone=(TextView)convertView.findViewById(R.id.business_phone);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}	
		
		HashMap<String, String> store=storeDataList.get(position);
		holder.businessName.setText(store.get("name"));
		// A missing key makes get return null, which string concatenation prints as "null" after
		// the prefix.
		holder.businessAddress.setText("地址："+store.get("address"));
		holder.businessPhone.setText("电话："+store.get("phone"));
		// The shared ImageLoader instance is given the row's icon view and the address under
		// "imageS". It fetches the picture in the background and sets it on the view when ready.
		ImageLoader.getInstance().displayImage(store.get("imageS"), holder.businessIcon);
		return convertView;
	}
	class ViewHolder{
		private ImageView businessIcon;
		private TextView businessName;
		private TextView businessAddress;
		private TextView businessPhone;
	}
}
