/*
 * Lists custom service types by name. Each row reuses the city_item layout and its city_txt view,
 * with the looked-up view kept in a holder on the row's tag.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.CustomServiceType;

import java.util.List;

public class ServiceTypeAdapter extends BaseAdapter {


    private Context context;
    private List<CustomServiceType> customServiceTypes;


    /**
     * The list is kept by reference and there is no method to replace it, so callers that change
     * it must call notifyDataSetChanged themselves.
     */
    public ServiceTypeAdapter(Context context, List<CustomServiceType> customServiceTypes) {
        this.context = context;
        this.customServiceTypes = customServiceTypes;
    }

    @Override
    public int getCount() {
        return customServiceTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return customServiceTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
            holder.customServiceType = (TextView) convertView.findViewById(R.id.city_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.customServiceType.setText(customServiceTypes.get(position).getName());

        return convertView;
    }

    class ViewHolder {
        private TextView customServiceType;
    }
}
