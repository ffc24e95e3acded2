/*
 * Lists the user's bank cards as card_list_item rows that show only the last four characters, each
 * with an unbind control. Tapping unbind reads the card id stored on that control's tag and passes
 * it to MyCardActivity.unbindCard. The activity handles the removal and can hand back a new list
 * through setCardList.
 */
package com.weltemex.health.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.BankCardInfo;
import com.weltemex.health.uil.pay.MyCardActivity;

import java.util.List;

public class CardNumberAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private MyCardActivity context;

	private List<BankCardInfo> cardList;

	public CardNumberAdapter(MyCardActivity context, List<BankCardInfo> cardList)
	{
		this.context = context;
		this.cardList = cardList;
		mInflater = LayoutInflater.from(context);
	}

	public void setCardList(List<BankCardInfo> cardList)
	{
		this.cardList = cardList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return cardList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return cardList.get(position);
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
			convertView = mInflater.inflate(R.layout.card_list_item, null);
			holder.cardNumTxt = (TextView) convertView.findViewById(R.id.card_num);
			holder.unbindTxt = (TextView) convertView.findViewById(R.id.unbind_card);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		BankCardInfo bankCardInfo = cardList.get(position);
		final String cardId = bankCardInfo.getCardId();
		String realCardNum = bankCardInfo.getCardNumber();
		// Everything before the last four characters is replaced with fifteen asterisks, so
		// "1234567890123456" becomes "***************3456". The number must be at least four
		// characters long or substring throws.
		String cardNum = realCardNum.replace(realCardNum.substring(0, realCardNum.length() - 4), "***************");

		holder.cardNumTxt.setText(cardNum);
		// The id travels on the view's tag rather than being captured, so the listener reads the
		// id bound to whichever row currently uses this view.
		holder.unbindTxt.setTag(cardId);
		holder.unbindTxt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String id = (String) v.getTag();
				context.unbindCard(id);
			}
		});

		return convertView;
	}

	class ViewHolder
	{
		private TextView cardNumTxt;
		private TextView unbindTxt;
	}

	public interface UnBindBankCard
	{
		public void unbindCard(String cardId);
	}
}
