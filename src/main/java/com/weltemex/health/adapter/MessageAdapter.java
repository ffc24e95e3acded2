/*
 * Lists MessageBean entries in recycled message_item rows with title, formatted time and content.
 * Content starts clipped to three lines, and a "详情" label switches it between three lines and full
 * length. The expanded or collapsed state is kept in the adapter-wide flag, not per row.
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

import com.weltemex.health.R;
import com.weltemex.health.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Holds the looked-up views of a row; imageView and add_image are never assigned here.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView msg_title;
		public TextView msg_content;
		public TextView msg_change;
		public TextView msg_time;
		public LinearLayout add_image;
	}

	private LayoutInflater mInflater;
	private Context _context;
	private List<MessageBean> messageList;
	
	private List<String> data = new ArrayList<String>();

	/**
	 * One toggle state shared by every row: a tap expands when it is true and collapses when it is
	 * false, whichever row last changed it.
	 */
	public boolean flag=true;
	

	public MessageAdapter(Context context, List<MessageBean> list) {
		_context = context;
		
		this.messageList = list;
		this.mInflater = LayoutInflater.from(context);
		
	}

	/**
	 * Replaces the list reference and redraws the list.
	 */
	public void setMessageList(List<MessageBean> list){
		this.messageList = list;
		notifyDataSetChanged();
	}



	public int getCount() {
		return messageList.size();
	}

	public Object getItem(int position) {
		return messageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		final ViewHolder holder;
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.message_item, null);
			holder = new ViewHolder();
			holder.msg_title=(TextView)convertView.findViewById(R.id.msg_title);
			holder.msg_time=(TextView)convertView.findViewById(R.id.msg_time);
			holder.msg_content=(TextView)convertView.findViewById(R.id.msg_content);
			holder.msg_change=(TextView)convertView.findViewById(R.id.msg_change);
			
			//设置为只显示三行内容
			holder.msg_content.setMaxLines(3);
			// The label starts as the expand text; taps change it later.
			holder.msg_change.setText("详情");
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// The listener is set on each bind so it closes over the holder of the row shown now.
		holder.msg_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(flag){ //显示全文
					// 1000 lines lets the full text show.
					holder.msg_content.setMaxLines(1000);
					holder.msg_change.setText("收起");
					// The shared flag flips after each tap, so the next tap on any row does the
					// opposite.
					flag = !flag;
				}else{	//显示三行
					holder.msg_content.setMaxLines(3);
					holder.msg_change.setText("详情");
					flag = !flag;
				}
			}
		});
		
		
		holder.msg_title.setText(messageList.get(position).getTitle().toString());
		// createTime holds epoch milliseconds as a decimal string; parseLong throws on anything
		// else.
		holder.msg_time.setText(getFormatedDateTime(Long.parseLong(messageList.get(position).getCreateTime())));
		holder.msg_content.setText(messageList.get(position).getContent().toString());
		
		return convertView;
	}
	
	/**
	 * Formats in the default time zone with Chinese year, month and day markers, then the time to
	 * the second.
	 */
	private String getFormatedDateTime(long dateTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm:ss");
		String date = sDateFormat.format(new Date(dateTime));
		return date;
	}
	
}
