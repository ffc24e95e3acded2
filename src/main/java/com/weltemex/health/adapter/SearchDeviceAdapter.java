/*
 * Collects Bluetooth devices reported one at a time by a scan and lists them by name, showing a
 * fixed unknown-device string when a device has no name. The adapter owns its list: addOneNewData
 * appends to it and clear empties it, and both redraw the list.
 */
package com.weltemex.health.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的蓝牙设备列表
 */
public class SearchDeviceAdapter extends BaseAdapter {

	private Context context;
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	public SearchDeviceAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 扫描时同一设备会多次回调，按地址只加一次
	 */
	public void addOneNewData(BluetoothDevice device) {
		if (!devices.contains(device)) {
			devices.add(device);
			// Redraws only when something was added, so repeated reports cause no redraw.
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the same element as getItem, already typed as a BluetoothDevice.
	 */
	public BluetoothDevice getOneBluetoothDevice(int position) {
		return devices.get(position);
	}

	public void clear() {
		devices.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.search_device_item, null);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = devices.get(position).getName();
		// A null name and an empty name both show the unknown-device string.
		if (name == null || name.length() == 0) {
			holder.deviceName.setText(R.string.unknown_device);
		} else {
			holder.deviceName.setText(name);
		}
		return convertView;
	}

	class ViewHolder {
		TextView deviceName;
	}
}
