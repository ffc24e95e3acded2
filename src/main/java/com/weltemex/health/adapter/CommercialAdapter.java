/*
 * Shows a list of stores, each described by a map of string fields. Every getView call inflates a
 * fresh row and fills in name, address, phone, distance and a logo loaded from the configured
 * host. Each row's map button passes that store's latitude and longitude strings to the
 * MapBtnListener given at construction.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.R;
import com.weltemex.health.common.MapBtnListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 门店适配器
 */

public class CommercialAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map is read with the keys name, address, phone, distance, latitude, longitude and
     * imageS.
     */
    private ArrayList<HashMap<String, String>> item;
    /**
     * Receives the coordinates of the store whose map button was tapped.
     */
    private MapBtnListener mapBtnListener;

    public CommercialAdapter(Context context,
                             ArrayList<HashMap<String, String>> mArrayList,
                             MapBtnListener listener
    ) {
        this.context = context;
        this.item = mArrayList;
        this.mapBtnListener = listener;
    }

    @Override
    public int getCount() {

        return item.size();
    }

    @Override
    public Object getItem(int position) {

        return item.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("hwp", "size-->" + item.size());
        // A new row is inflated on every call and convertView is never reused, so the holder only
        // groups the views for this one call.
        ViewHolder holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(
                R.layout.commercial_item, null);
        holder.logo = (ImageView) convertView.findViewById(R.id.id_store_logo);
        holder.name = (TextView) convertView.findViewById(R.id.id_store_name);
        holder.address = (TextView) convertView
                .findViewById(R.id.id_store_address);
        holder.telphone = (TextView) convertView
                .findViewById(R.id.id_store_telphone);
        holder.distance = (TextView) convertView.findViewById(R.id.id_distance);
        holder.mapButton = (LinearLayout) convertView.findViewById(R.id.layout_map_button_right);

        holder.name.setText(item.get(position).get("name"));
        holder.address.setText(item.get(position).get("address"));
        holder.telphone.setText(item.get(position).get("phone"));
        // Distance arrives as a string of whole metres and is shown in km or m by changeUnit.
        holder.distance.setText(changeUnit(item.get(position).get("distance")));

        // Copied into finals so the click listener below keeps this row's coordinates.
        final String latitude = item.get(position).get("latitude");
        final String longitude = item.get(position).get("longitude");

        // 门店图片
        ImageLoader.getInstance().displayImage("http://" + URLs.HOST + item.get(position).get("imageS"), holder.logo);
        holder.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinates are passed on as raw strings, without parsing.
                mapBtnListener.onclick(latitude, longitude);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView address;
        public TextView telphone;
        public TextView distance;
        public LinearLayout mapButton;
    }

    /**
     * Four or more digits turn into km with one decimal taken by truncation: "12345" gives "12"
     * and "3", so "12.3km"; "1500" gives "1.5km". Shorter values stay in metres: "999" gives
     * "999m".
     */
    private String changeUnit(String d) {
        String result = null;
        if (d != null && d.length() >= 4) {
            // All but the last three digits are whole kilometres.
            String km = d.substring(0, d.length() - 3);
            // Only the hundreds digit is kept; the tens and units are dropped, not rounded.
            String m = d.substring(d.length() - 3, d.length() - 2);
            result = km + "." + m + "km";
        } else {
            result = d + "m";
        }
        return result;
    }
}
