/*
 * Lists rebate applications. Each row shows the creation time and a status label picked from four
 * known status strings. setRebateList swaps in a new list and redraws, and rows are reused through
 * a holder kept in the view's tag.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.RebateInfo;

import java.util.List;

/**
 * 返利申请记录列表
 */
public class RebateRecordAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater mInflater; // 设置布局装载器
    private List<RebateInfo> rebateInfos;
    private Context mContext;

    public RebateRecordAdapter(Context context,
                               List<RebateInfo> rebateInfos) {

        mContext = context;
        this.rebateInfos = rebateInfos;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setRebateList(List<RebateInfo> rebateInfos) {
        this.rebateInfos = rebateInfos;// 更新adapter数据
        notifyDataSetChanged(); // 跟新UI线程
    }

    public int getCount() {
        return rebateInfos.size();
    }

    public Object getItem(int position) {
        return rebateInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.rebate_record_item, null);
            holder.applyTime = (TextView) convertView.findViewById(R.id.apply_rebate_time);
            holder.status = (TextView) convertView.findViewById(R.id.apply_rebate_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the four statuses listed get a label; any other leaves the text the reused row last
        // showed, and a null status throws.
        if (rebateInfos.get(position).getStatus().equals("waiting_check")){
            holder.status.setText("\u7b49\u5f85\u5ba1\u6838");

        }else if (rebateInfos.get(position).getStatus().equals("not_passed")){
            holder.status.setText("\u5ba1\u6838\u672a\u901a\u8fc7");
        }else if (rebateInfos.get(position).getStatus().equals("waiting_rebate")){
            holder.status.setText("\u7b49\u5f85\u8fd4\u5229");
        }else if (rebateInfos.get(position).getStatus().equals("have_rebated")){
            holder.status.setText("\u5df2\u8fd4\u5229");
        }
        // The creation time is shown exactly as stored, with no formatting.
        holder.applyTime.setText(rebateInfos.get(position).getCreateTime());


        return convertView;
    }

    class ViewHolder {
        private TextView applyTime;
        private TextView status;

    }
}
