/*
 * Shows a fixed five-message conversation in chat_item rows; nothing but the context is passed in.
 * The type array picks each row's side. true shows the left panel with the doctor avatar, false
 * shows the right panel with the patient avatar, and the text at the same index of text_chat fills
 * the bubble.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.health.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatAdapter extends BaseAdapter{

	/**
	 * Indexed by position: entries 1 and 3 are true, so rows 1 and 3 use the left panel and rows
	 * 0, 2 and 4 use the right.
	 */
	public boolean[] type={false,true,false,true,false,true};
	private String[] text_chat={
			"您好，我的身体有点虚弱，可以为我配点中药吗？",
			"您好，请发张近照，我看下好么？",
			"您好，我的药方已经配好了，点击我的药方就能看到了",
			"我吃了你的药感觉不见好啊",
			"那就再吃一副"};
	private Context _context;
	private LayoutInflater mInflater;
	
	public ChatAdapter(Context context){
		this._context=context;
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The row count is fixed at five, matching the five messages in text_chat.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; the list only needs the views.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// 每行按位置各自加载，复用的行不会重新绑定，所以不交给列表复用
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both sides inflate the same chat_item layout, which holds a left and a right panel. Only
		// the panel for this side is made visible.
		if(type[position]){//true，false2中类型选择
			if(convertView==null)
			{	
				convertView=mInflater.inflate(R.layout.chat_item, null);//加载布局
				ViewHolder holder=new ViewHolder();
				holder.left_chat=(LinearLayout)convertView.findViewById(R.id.left_chat);
				holder.left_chat.setVisibility(View.VISIBLE);
				
				holder.head_image=(ImageView)convertView.findViewById(R.id.left_head_image);
				holder.head_image.setVisibility(View.VISIBLE);
				
				holder.text_chat=(TextView)convertView.findViewById(R.id.left_text_chat);
				holder.m_image=(ImageView)convertView.findViewById(R.id.left_image);
				holder.text_time=(TextView)convertView.findViewById(R.id.left_time);
				
				holder.head_image.setImageResource(R.drawable.doctor);
				// Left-side rows get only their text; no time is written.
				holder.text_chat.setText(text_chat[position]);
				
				convertView.setTag(holder);
			}else{
				ViewHolder holder=(ViewHolder)convertView.getTag();
			}
		}
		else{
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.chat_item, null);//加载布局
				ViewHolder holder=new ViewHolder();
				holder.right_chat=(LinearLayout)convertView.findViewById(R.id.right_chat);
				holder.right_chat.setVisibility(View.VISIBLE);
				holder.head_image=(ImageView)convertView.findViewById(R.id.right_head_image);
				holder.head_image.setVisibility(View.VISIBLE);
				holder.text_chat=(TextView)convertView.findViewById(R.id.right_text_chat);
				holder.m_image=(ImageView)convertView.findViewById(R.id.right_image);
				holder.text_time=(TextView)convertView.findViewById(R.id.right_time);
				
				holder.head_image.setImageResource(R.drawable.paitent);
				// Row 2 shows the patient picture in place of a text bubble and hides its time.
				if(position==2){
					holder.m_image.setVisibility(View.VISIBLE);
					holder.m_image.setImageResource(R.drawable.paitent);
					holder.text_chat.setVisibility(View.GONE);
					holder.text_time.setVisibility(View.GONE);
				}else{
					holder.text_chat.setText(text_chat[position]);
					// The pattern gives the twelve-hour hour and the minute joined by a dash, so
					// 3:07 PM shows "03-07". The time is taken when the row is first inflated.
					SimpleDateFormat sdf = new SimpleDateFormat("hh-mm");
			        String time = sdf.format(new Date());
					holder.text_time.setText(time);
				}
				
				convertView.setTag(holder);
			}else{
				ViewHolder holder=(ViewHolder)convertView.getTag();
			}
		}
		return convertView;	
	}
	
	public final class ViewHolder{  
		
		public ImageView head_image;
		public LinearLayout left_chat;
		public LinearLayout right_chat;
		public TextView text_chat;
		public ImageView m_image;
		public Button bt;
		public TextView text_time;
	}

}
