/*
 * Lists bank names with a check image that is set only on the row at selectPosition. Setting a new
 * position redraws the list so the previous check is cleared, and the initial value of -1 leaves
 * every row unchecked.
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
import com.weltemex.health.bean.CardBankInfo;

import java.util.List;

/**
 * 选择银行列表，选中的一行打勾
 */
public class BankAdapter extends BaseAdapter {

	private Context context;
	private List<CardBankInfo> bankList;
	/**
	 * Any value outside 0 to count minus 1 marks no row.
	 */
	private int selectPosition = -1;

	public BankAdapter(Context context, List<CardBankInfo> bankList) {
		this.context = context;
		this.bankList = bankList;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		// Redraws all rows so that both the old and the new selection update.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.select_bank_item, null);
			holder.selectStatus = (ImageView) convertView.findViewById(R.id.select_status_btn);
			holder.bankName = (TextView) convertView.findViewById(R.id.bank_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bankName.setText(bankList.get(position).getBankName());
		// Set on every bind, not only on creation, since a recycled row may still show another
		// row's check.
		holder.selectStatus.setBackgroundResource(position == selectPosition ? R.drawable.choose_yes : R.drawable.choose_no);
		return convertView;
	}

	/**
	 * Kept in the row's tag to avoid repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView selectStatus;
		TextView bankName;
	}
}
