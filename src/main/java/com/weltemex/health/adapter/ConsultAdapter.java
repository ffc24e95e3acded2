/*
 * Binds DoctorsInfo entries to recycled consult_item rows, showing a round doctor icon, name,
 * introduction, an optional time label, an optional count badge and up to three tags. refreshData
 * swaps in a new list and redraws. Because rows are reused, getView resets every visibility and
 * tag text it touches before setting them for the current doctor.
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
import com.weltemex.health.bean.DoctorsInfo;
import com.weltemex.health.common.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConsultAdapter extends BaseAdapter {

    static class ViewHolder{
        private TextView nameTxt;
        private TextView timeTxt;
        private ImageView doctorIcon;
        private TextView instructionTxt;
        private TextView hintTxt;
        private TextView tag1Txt;
        private TextView tag2Txt;
        private TextView tag3Txt;
        private TextView costTxt;
    }

    private List<DoctorsInfo> doctorsInfos;

    /**
     * Replaces the list reference and tells the view to redraw all rows.
     */
    public void refreshData(List<DoctorsInfo> infos){
        this.doctorsInfos = infos;
        notifyDataSetChanged();
    }

    private LayoutInflater mInflater;
    private Context _context;

    /**
     * The list is kept by reference; the inflater comes from the given context.
     */
    public ConsultAdapter(Context context, List<DoctorsInfo> list) {
        _context = context;
        doctorsInfos = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return doctorsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return doctorsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up only when a row is first inflated; reused rows get them back from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.consult_item,
                    null);
            holder = new ViewHolder();
            holder.nameTxt = (TextView) convertView
                    .findViewById(R.id.doctor_name);
            holder.instructionTxt = (TextView) convertView
                    .findViewById(R.id.introduction_txt);
            holder.timeTxt = (TextView) convertView
                    .findViewById(R.id.time);
            holder.doctorIcon = (ImageView) convertView
                    .findViewById(R.id.doctor_icon);
            holder.hintTxt = (TextView) convertView
                    .findViewById(R.id.hint_txt);
            holder.tag1Txt = (TextView) convertView
                    .findViewById(R.id.tag1_txt);
            holder.tag2Txt = (TextView) convertView
                    .findViewById(R.id.tag2_txt);
            holder.tag3Txt = (TextView) convertView
                    .findViewById(R.id.tag3_txt);
            holder.costTxt = (TextView) convertView
                    .findViewById(R.id.cost);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoctorsInfo item = doctorsInfos.get(position);

        // The icon is cropped round by the circle option.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.doctorIcon, OptionsUtil.getCircleOption());

        holder.nameTxt.setText(item.getName());
        // A woid of "0" hides the time label; any other value shows it.
        if (item.getWoid().equals("0")) {
            holder.timeTxt.setVisibility(View.GONE);
        } else {
            holder.timeTxt.setVisibility(View.VISIBLE);
        }

        // Hidden first so a reused row does not keep the previous doctor's count; it is shown
        // again only for a count other than "0".
        holder.hintTxt.setVisibility(View.GONE);
        if (!item.getNum().equals("0")) {
            holder.hintTxt.setVisibility(View.VISIBLE);
            holder.hintTxt.setText(item.getNum());
        }

        holder.instructionTxt.setText(item.getIntroduction());
        // Full-width commas become ASCII commas before splitting, so "a，b,c,d" yields four tags,
        // of which only the first three are shown.
        String[] tag = item.getTag().replace("，",",").split(",");

        // All three tag views are made visible and blank before this row's tags are applied,
        // undoing whatever a reused row showed.
        holder.tag1Txt.setVisibility(View.VISIBLE);
        holder.tag1Txt.setText("");
        holder.tag2Txt.setVisibility(View.VISIBLE);
        holder.tag2Txt.setText("");
        holder.tag3Txt.setVisibility(View.VISIBLE);
        holder.tag3Txt.setText("");

        // split never returns null; an empty tag string gives one empty element, so tag1 stays
        // visible but blank, and only a string made of commas alone gives length 0.
        if (tag.length > 0) {
            if (tag.length == 1) {
                holder.tag1Txt.setText(tag[0]);
                holder.tag2Txt.setVisibility(View.GONE);
                holder.tag3Txt.setVisibility(View.GONE);
            } else if (tag.length == 2) {
                holder.tag1Txt.setText(tag[0]);
                holder.tag2Txt.setText(tag[1]);
                holder.tag3Txt.setVisibility(View.GONE);
            } else if (tag.length >= 3) {
                holder.tag1Txt.setText(tag[0]);
                holder.tag2Txt.setText(tag[1]);
                holder.tag3Txt.setText(tag[2]);
            }
        } else {
            holder.tag1Txt.setVisibility(View.GONE);
            holder.tag2Txt.setVisibility(View.GONE);
            holder.tag3Txt.setVisibility(View.GONE);
        }

        return convertView;
    }
}
