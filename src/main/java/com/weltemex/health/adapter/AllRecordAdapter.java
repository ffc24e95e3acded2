/*
 * Fills a list with health_record_item rows, one per MyHealthCommons record, each showing the
 * record's creation time and a label picked from its type code. setMyhealthCommons swaps in a new
 * list and asks the list view to redraw. The list is read on every count and row request, so it
 * must not be null.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.MyHealthCommons;

import java.util.List;

public class AllRecordAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	private Context mContext;
	
	private List<MyHealthCommons> myHealthCommons;
	

	public AllRecordAdapter(Context context,List<MyHealthCommons> myHealthCommons)
	{
		this.mContext = context;
		this.myHealthCommons = myHealthCommons;
		mInflater = LayoutInflater.from(context);
	}

	
	public void setMyhealthCommons(List<MyHealthCommons> myHealthCommons){
		this.myHealthCommons = myHealthCommons;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return myHealthCommons.size();
	}

	@Override
	public Object getItem(int position)
	{
		return myHealthCommons.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids shift when records are reordered or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.health_record_item, null);

			holder.testType = (TextView) convertView.findViewById(R.id.test_type);
			holder.testTime = (TextView) convertView.findViewById(R.id.test_time);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// This local shadows the list field, which is reached through this.
		MyHealthCommons myHealthCommons = this.myHealthCommons.get(position);
		holder.testTime.setText(myHealthCommons.getCreateTime());
		
		// Only these three type codes have labels; any other type shows no label.
		if(myHealthCommons.getType().equals("freeTest")){
			holder.testType.setText("免费测试");
		}else if(myHealthCommons.getType().equals("face_diagnose")){
			holder.testType.setText("医师面诊");
		}else if(myHealthCommons.getType().equals("test_report")){
			holder.testType.setText("上传体检报告");
		}else{
			// Clearing the label matters because a recycled row would otherwise keep the previous
			// record's label.
			holder.testType.setText("");
		}
		

		return convertView;
	}

	class ViewHolder
	{
		private TextView testType;
		private TextView testTime;
	}
}
