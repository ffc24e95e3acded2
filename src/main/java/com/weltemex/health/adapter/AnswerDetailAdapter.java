/*
 * Shows a numbered question-and-answer review, with questions from setQuestions and answers from
 * the constructor matched by index. getCount reads questions.length, so setQuestions must be
 * called before the list first asks for rows. answers must have at least as many entries as
 * questions. setQuestions does not call notifyDataSetChanged.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;

public class AnswerDetailAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	private Context context;

	private String[] answers;

	private String[] questions;
	
	public AnswerDetailAdapter(Context context,String[] answers)
	{
		this.context = context;
		this.answers = answers;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setQuestions(String[] questions)
	{
		this.questions = questions; 
	}
	@Override
	public int getCount()
	{
		return questions.length;
	}

	@Override
	public Object getItem(int position)
	{
		return questions[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.answer_detail_item, null);

			holder.questionNum = (TextView) convertView.findViewById(R.id.question_num);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Numbering is position plus one, so the first row shows "1、".
		holder.questionNum.setText((position + 1) + "、");
		// Drops everything up to and including the first "、", so "3、abc" becomes "abc". If there
		// is none, indexOf gives -1, the start index becomes 0 and the whole question is kept.
		holder.question.setText(questions[position].substring(questions[position].indexOf("、")+1));
		// Answer codes "1" to "5" map to a five-step frequency scale. Any other value leaves the
		// answer text as it was.
		if(answers[position].equals("1")){
			holder.answer.setText("没有");
		}else if(answers[position].equals("2")){
			holder.answer.setText("很少");
		}else if(answers[position].equals("3")){
			holder.answer.setText("有时");
		}else if(answers[position].equals("4")){
			holder.answer.setText("经常");
		}else if(answers[position].equals("5")){
			holder.answer.setText("总是");
		}
		return convertView;
	}

	class ViewHolder
	{
		private TextView questionNum;
		private TextView question;
		private TextView answer;
	}
}
