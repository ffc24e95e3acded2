/*
 * Binds GoodsAddress records to address_item rows for ManagerAddressActivity, each showing name,
 * phone, the joined address, a check icon and a default-address label. Which row gets the check is
 * decided in getView from shared state. Once selectPosition is no longer -1, it wins. Until then,
 * the row whose id equals addressId is checked, and an empty addressId falls back to the row
 * flagged default. Setters that change what is drawn call notifyDataSetChanged so visible rows are
 * rebound.
 */
package com.weltemex.health.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.uil.pay.ManagerAddressActivity;

import java.util.List;

public class AddressAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	private ManagerAddressActivity mContext;

	private List<GoodsAddress> receiveInfoList;

	/**
	 * -1 means no row has been picked in this list yet, which leaves the check to addressId and
	 * the default flag.
	 */
	private int selectPosition = -1;

	private boolean isFromBuy = true;

	/**
	 * Compared with equals in getView, so it must not be null.
	 */
	private String addressId = "";

	public AddressAdapter(ManagerAddressActivity context, List<GoodsAddress> receiveInfoList)
	{
		this.mContext = context;
		this.receiveInfoList = receiveInfoList;
		mInflater = LayoutInflater.from(context);
	}

	public void setAddressId(String addressId)
	{
		this.addressId = addressId;
		notifyDataSetChanged();
	}

	public void setReceiveInfoList(List<GoodsAddress> receiveInfoList)
	{
		this.receiveInfoList = receiveInfoList;
		notifyDataSetChanged();
	}

	public void setSelecPosition(int selecPosition)
	{
		this.selectPosition = selecPosition;
		notifyDataSetChanged();
	}

	public void setFromBuy(boolean isFromBuy)
	{
		this.isFromBuy = isFromBuy;
	}

	@Override
	public int getCount()
	{
		return receiveInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return receiveInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.address_item, null);

			holder.selectStatus = (ImageView) convertView.findViewById(R.id.select_icon);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.receiveName = (TextView) convertView.findViewById(R.id.receive_name);
			holder.receivePhone = (TextView) convertView.findViewById(R.id.receive_phone);
			holder.receiveAddress = (TextView) convertView.findViewById(R.id.receive_address);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Both the label and the icon are reset first because a recycled row may still carry the
		// previous address's state.
		holder.status.setVisibility(View.GONE);
		GoodsAddress goodsAddress = receiveInfoList.get(position);

		holder.selectStatus.setTag(position);
		holder.selectStatus.setBackgroundResource(R.drawable.choose_no);
		
		if(selectPosition == -1)
		{
			if(addressId.equals(goodsAddress.getId())){
				holder.selectStatus.setBackgroundResource(R.drawable.choose_yes);
			}else if(addressId.equals("")){
				// Example: with addressId empty and rows flagged "0" and "1", only the second row
				// gets choose_yes. A non-empty addressId that matches no id leaves every row
				// unchecked.
				if(goodsAddress.getDefault().equals("1"))
				{
					holder.selectStatus.setBackgroundResource(R.drawable.choose_yes);
				}
			}
			
			if(goodsAddress.getDefault().equals("1"))
			{
				holder.status.setVisibility(View.VISIBLE);
			}
			
		}else{
			// Here addressId is ignored: after setSelecPosition(0), row 0 is checked even if
			// another row matches addressId or is the default.
			if(selectPosition == position){
				holder.selectStatus.setBackgroundResource(R.drawable.choose_yes);
			}
			if(goodsAddress.getDefault().equals("1"))
			{
				holder.status.setVisibility(View.VISIBLE);
			}
		}
		
		holder.receiveName.setText(goodsAddress.getName());
		holder.receivePhone.setText(goodsAddress.getPhoneNumber());
		// The two address parts are joined with no separator.
		holder.receiveAddress.setText(goodsAddress.getPreAddress() + goodsAddress.getDetailAddress());

		return convertView;
	}

	class ViewHolder
	{
		private ImageView selectStatus;
		private TextView status;
		private TextView receiveName;
		private TextView receivePhone;
		private TextView receiveAddress;

	}

	public interface RefreshStatus
	{
		public void modficationAddress(GoodsAddress goodsAddress);
	}
}
