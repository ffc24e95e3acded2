/*
 * Shows a questionnaire as a list in which each row holds one question and five answer buttons,
 * scored 1 to 5 from a to e. Answers are kept in a map keyed by question index. selectPosition
 * marks the next question to answer, and rows past it hide their buttons, so questions are
 * answered in order. A click records the answer, moves selectPosition to the following row, trims
 * answers past that point and reports the index to the host BaseActivity. getTestBAnswer joins the
 * answers into a comma-separated string.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.TestScore;

import java.util.HashMap;
import java.util.Map;

public class TestAdapter extends BaseAdapter implements OnClickListener {

	private Context mContext;
	private String[] testQuestion;
	private LayoutInflater inflater;
	/**
	 * Maps a question index to the chosen answer; a new click replaces the earlier entry for that
	 * question.
	 */
	private Map<Integer, TestScore> map;
	/**
	 * Starts at 0, so at first only the first row shows its buttons.
	 */
	private int selectPosition;

	public TestAdapter(Context context, String[] testQuestion) {
		super();
		this.mContext = context;
		this.testQuestion = testQuestion;
		inflater = LayoutInflater.from(mContext);
		map = new HashMap<Integer, TestScore>();

	}

	public interface SetSelected {
		public void setPosition(int position);
	}

	/**
	 * Redraws the list, which also runs the answer trimming in getView.
	 */
	public void setSelectedPosition(int position) {
		this.selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return testQuestion.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.test_item, null);
			holder.question = (TextView) convertView
					.findViewById(R.id.question);
			holder.btn_a = (Button) convertView.findViewById(R.id.option_btn_a);
			holder.btn_b = (Button) convertView.findViewById(R.id.option_btn_b);
			holder.btn_c = (Button) convertView.findViewById(R.id.option_btn_c);
			holder.btn_d = (Button) convertView.findViewById(R.id.option_btn_d);
			holder.btn_e = (Button) convertView.findViewById(R.id.option_btn_e);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.option_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags and listeners are set again on every bind because a recycled row may have belonged
		// to another question.
		holder.btn_a.setTag(position);
		holder.btn_a.setOnClickListener(this);
		holder.btn_b.setTag(position);
		holder.btn_b.setOnClickListener(this);
		holder.btn_c.setTag(position);
		holder.btn_c.setOnClickListener(this);
		holder.btn_d.setTag(position);
		holder.btn_d.setOnClickListener(this);
		holder.btn_e.setTag(position);
		holder.btn_e.setOnClickListener(this);
		holder.question.setText(testQuestion[position]);
		// Resets all five buttons to their unselected look first, or a recycled row would keep the
		// previous question's highlight.
		holder.btn_a.setTextColor(mContext.getResources().getColor(
				R.color.title_bar_bg));
		holder.btn_b.setTextColor(mContext.getResources().getColor(
				R.color.title_bar_bg));
		holder.btn_c.setTextColor(mContext.getResources().getColor(
				R.color.title_bar_bg));
		holder.btn_d.setTextColor(mContext.getResources().getColor(
				R.color.title_bar_bg));
		holder.btn_e.setTextColor(mContext.getResources().getColor(
				R.color.title_bar_bg));
		holder.btn_a.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.left_box));
		holder.btn_b.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.center2_box));
		holder.btn_c.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.center_box));
		holder.btn_d.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.center2_box));
		holder.btn_e.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.right_box));
		// 选中位置小于已答题数时，清除选中位置之后的答案
		if (map.size() > selectPosition) {
			// The size is read once, before the loop, so removing entries does not move the bound.
			// For example, with answers 0 to 4 stored, re-answering question 1 sets selectPosition
			// to 2, and the loop removes keys 2, 3 and 4.
			for (int i = selectPosition, size = map.size(); i < size; i++) {
				map.remove(i);
			}
		}
		// Highlights only the saved answer; codes outside 1 to 5 leave every button unselected.
		if (map.containsKey(position)) {
			switch (map.get(position).getAnswer()) {
			case 1:
				holder.btn_a.setTextColor(Color.WHITE);
				holder.btn_a.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.test_check_left));
				break;
			case 2:
				holder.btn_b.setTextColor(Color.WHITE);
				holder.btn_b.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.test_check_center));
				break;
			case 3:
				holder.btn_c.setTextColor(Color.WHITE);
				holder.btn_c.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.test_check_center));
				break;
			case 4:
				holder.btn_d.setTextColor(Color.WHITE);
				holder.btn_d.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.test_check_center));
				break;
			case 5:
				holder.btn_e.setTextColor(Color.WHITE);
				holder.btn_e.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.test_check_right));
				break;
			default:
				break;
			}
		}
		// The row at selectPosition keeps its buttons visible because it is the next question to
		// answer.
		if (selectPosition < position) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView question;
		private Button btn_a;
		private Button btn_b;
		private Button btn_c;
		private Button btn_d;
		private Button btn_e;
		private LinearLayout layout;
	}

	/**
	 * Highlights the clicked button at once; setSelectedPosition then redraws every row from the
	 * map. The last call needs mContext to be a BaseActivity, or the cast fails.
	 */
	@Override
	public void onClick(View v) {
		TestScore testScore = new TestScore();
		switch (v.getId()) {
		case R.id.option_btn_a:
			testScore.setAnswer(1);
			map.put((Integer) ((Button) v).getTag(), testScore);
			((Button) v).setTextColor(Color.WHITE);
			((Button) v).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.test_check_left));
			setSelectedPosition(((Integer) ((Button) v).getTag()) + 1);
			break;
		case R.id.option_btn_b:
			testScore.setAnswer(2);
			map.put((Integer) ((Button) v).getTag(), testScore);
			((Button) v).setTextColor(Color.WHITE);
			((Button) v).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.test_check_center));
			setSelectedPosition(((Integer) ((Button) v).getTag()) + 1);
			break;
		case R.id.option_btn_c:
			testScore.setAnswer(3);
			map.put((Integer) ((Button) v).getTag(), testScore);
			((Button) v).setTextColor(Color.WHITE);
			((Button) v).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.test_check_center));
			setSelectedPosition(((Integer) ((Button) v).getTag()) + 1);
			break;
		case R.id.option_btn_d:
			testScore.setAnswer(4);
			map.put((Integer) ((Button) v).getTag(), testScore);
			((Button) v).setTextColor(Color.WHITE);
			((Button) v).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.test_check_center));
			setSelectedPosition(((Integer) ((Button) v).getTag()) + 1);
			break;
		case R.id.option_btn_e:
			testScore.setAnswer(5);
			map.put((Integer) ((Button) v).getTag(), testScore);
			((Button) v).setTextColor(Color.WHITE);
			((Button) v).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.test_check_right));
			setSelectedPosition(((Integer) ((Button) v).getTag()) + 1);
			break;
		}
		((BaseActivity) mContext).setPosition(((Integer) ((Button) v).getTag()));
	}

	/**
	 * Returns the adapter's own map, so changes made by the caller show up in later redraws.
	 */
	public Map<Integer, TestScore> getAnswerMap() {
		return map;
	}

	/**
	 * Leaves selectPosition unchanged and does not redraw.
	 */
	public void cleanAnswer() {
		map.clear();
	}

	/**
	 * Walks keys 0 to size-1 in order; answers a, c and b for questions 0 to 2 give "1,3,2", and
	 * an empty map gives an empty string.
	 */
	public String getTestBAnswer() {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < map.size(); i++) {
			str.append(map.get(i).getAnswer());
			if (i != map.size() - 1) {
				str.append(",");
			}
		}
		return str.toString();
	}
}
