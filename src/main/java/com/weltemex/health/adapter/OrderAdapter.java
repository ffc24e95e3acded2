/*
 * Backs the order list shown by OrderListActivity. getView inflates or reuses a row and fills it
 * from one OrderBean: the first item's title and first image, the total fee divided by 100 with
 * two-decimal rounding, and status text plus two action buttons chosen by the order's status
 * string. Each button carries its label as its tag, and the click listeners turn that tag into an
 * operation code passed with the order to the activity's operation method. setOrderBeanList swaps
 * the backing list and asks the list to redraw.
 */
package com.weltemex.health.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.bean.OrderItem;
import com.weltemex.health.uil.pay.OrderListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	/**
	 * Loaded from the total_goods_num string resource when the adapter is built; read only by
	 * logicAction.
	 */
	private String totalNumGoodsTemp;
	private List<OrderBean> orderBeanList;
	/**
	 * Typed as the activity, not a plain Context, because the click listeners call its operation
	 * method; it also serves to inflate rows and read strings.
	 */
	private OrderListActivity context;


	/**
	 * The list is kept by reference, and getCount calls size on it, so it must not be null once
	 * the list is drawn.
	 */
	public OrderAdapter(OrderListActivity context, List<OrderBean> orderBeanList) {
		this.context = context;
		this.orderBeanList = orderBeanList;
		totalNumGoodsTemp = context.getString(R.string.total_goods_num);
	}

	/**
	 * The caller's list is used as is, so later changes to it appear only after another
	 * notifyDataSetChanged.
	 */
	public void setOrderBeanList(List<OrderBean> orderBeanList) {
		this.orderBeanList = orderBeanList;// 更新adapter数据

		notifyDataSetChanged(); // 跟新UI线程
	}

	@Override
	public int getCount() {
		return orderBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an order when the list is reordered
		// or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		 
		// The ListView hands back scrapped rows; the holder stored as the tag lets a reused row
		// skip the findViewById lookups.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_order, null);


			viewHold.goodsMoney = (TextView) convertView.findViewById(R.id.goods_price);
			viewHold.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			viewHold.goodsPic = (ImageView)convertView.findViewById(R.id.goods_pic);	
			viewHold.status = (TextView) convertView.findViewById(R.id.status);
			viewHold.noPayTip = (TextView) convertView.findViewById(R.id.nopay_tip);
			viewHold.comfir = (TextView) convertView.findViewById(R.id.comfirbtn);
			viewHold.cancel = (TextView) convertView.findViewById(R.id.cancel);
			viewHold.sendTip = (TextView) convertView.findViewById(R.id.have_paid);
			
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		// A reused row may still show the previous order's picture, so the placeholder is reset
		// before binding.
		viewHold.goodsPic.setBackgroundResource(R.drawable.no_picture);
		OrderBean orderBean = orderBeanList.get(position);
		// Only the first item of the order is shown. Orders with a null or empty item list clear
		// the name and image.
		if (orderBean.getOrderItems() != null && orderBean.getOrderItems().size()>0) {
			OrderItem orderItem = orderBean.getOrderItems().get(0);
			viewHold.goodsName.setText(orderItem.getProductTitle());
			// getImageL holds comma-separated URLs and only the first is loaded, e.g.
			// "a.jpg,b.jpg" loads a.jpg; a null getImageL would throw here.
			String[] imageLUrls = orderItem.getImageL().split(",");
			
			if(imageLUrls != null && imageLUrls.length>0) {
				ImageLoader.getInstance().displayImage(imageLUrls[0], viewHold.goodsPic);
			}
		} else {
			viewHold.goodsName.setText("");
			// A null URI makes the loader apply its empty-URI handling to this view instead of
			// leaving a previous order's image.
			ImageLoader.getInstance().displayImage(null, viewHold.goodsPic);
		}
		/**
		 * 分转元
		 */
		double tempPrice = Double.parseDouble(orderBean.getTotalFee());
		// totalFee is parsed as a count of hundredths, divided by 100, rounded half-up to two
		// places, then turned back into a double, which drops trailing zeros: "1999" gives
		// "19.99", "1250" gives "12.5", "100" gives "1.0". A null or non-numeric totalFee throws.
		String totalFee = String.valueOf(new BigDecimal(tempPrice/100.0).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		viewHold.goodsMoney.setText("\u00a5" + totalFee);

		// 按订单状态设置状态文字和按钮
		if(orderBean.getStatus().equals("waiting_paid")) {
			viewHold.status.setText("\u5f85\u652f\u4ed8");
			viewHold.noPayTip.setVisibility(View.VISIBLE);
			viewHold.comfir.setVisibility(View.VISIBLE);
			viewHold.comfir.setText("\u53bb\u652f\u4ed8");
			// The click listener compares the tag, not the shown text, so label and tag must be
			// changed together or the button stops dispatching.
			viewHold.comfir.setTag("\u53bb\u652f\u4ed8");
			viewHold.cancel.setVisibility(View.VISIBLE);
			viewHold.cancel.setText("\u53d6\u6d88\u8ba2\u5355");
			viewHold.cancel.setTag("\u53d6\u6d88\u8ba2\u5355");
			viewHold.sendTip.setVisibility(View.GONE);
		}
		else if(orderBean.getStatus().equals("have_paid")) {

			viewHold.status.setText("\u5df2\u652f\u4ed8");
			viewHold.noPayTip.setVisibility(View.GONE);
			viewHold.comfir.setVisibility(View.GONE);
			viewHold.cancel.setVisibility(View.GONE);
			viewHold.sendTip.setVisibility(View.VISIBLE);
			viewHold.sendTip.setText("\u7b49\u5f85\u5546\u5bb6\u53d1\u8d27");
		}
		else if(orderBean.getStatus().equals("waiting_service")) {

			viewHold.status.setText("\u5df2\u652f\u4ed8");
			viewHold.noPayTip.setVisibility(View.GONE);
			viewHold.comfir.setVisibility(View.GONE);
			viewHold.cancel.setVisibility(View.GONE);
			viewHold.sendTip.setVisibility(View.VISIBLE);
			viewHold.sendTip.setText("\u7b49\u5f85\u5546\u5bb6\u670d\u52a1");
		}

		else if(orderBean.getStatus().equals("confirm_service")) {
			viewHold.status.setText("\u5df2\u670d\u52a1");
			viewHold.noPayTip.setVisibility(View.GONE);
			viewHold.comfir.setVisibility(View.VISIBLE);
			viewHold.comfir.setText("\u786e\u8ba4\u670d\u52a1");
			viewHold.comfir.setTag("\u786e\u8ba4\u670d\u52a1");
			viewHold.cancel.setVisibility(View.GONE);
			viewHold.sendTip.setVisibility(View.GONE);
		}
		
		else if(orderBean.getStatus().equals("have_sended")) {
			viewHold.status.setText("\u5f85\u6536\u8d27");
			viewHold.noPayTip.setVisibility(View.GONE);
			viewHold.comfir.setVisibility(View.VISIBLE);
			viewHold.comfir.setText("\u786e\u8ba4\u6536\u8d27");
			viewHold.comfir.setTag("\u786e\u8ba4\u6536\u8d27");
			viewHold.cancel.setVisibility(View.GONE);
			viewHold.sendTip.setVisibility(View.GONE);
		}
		else if(orderBean.getStatus().equals("trans_ok")) {
			viewHold.status.setText("\u4ea4\u6613\u6210\u529f");
			viewHold.noPayTip.setVisibility(View.GONE);
			viewHold.comfir.setVisibility(View.VISIBLE);
			viewHold.comfir.setText("\u7533\u8bf7\u552e\u540e");
			viewHold.comfir.setTag("\u7533\u8bf7\u552e\u540e");
			viewHold.cancel.setVisibility(View.VISIBLE);
			viewHold.cancel.setText("\u5220\u9664\u8ba2\u5355");
			
			viewHold.cancel.setTag("\u5220\u9664\u8ba2\u5355");
			viewHold.sendTip.setVisibility(View.GONE);
		}
		else if(orderBean.getStatus().equals("canceled")) {
			viewHold.status.setText("\u4ea4\u6613\u53d6\u6d88");
			viewHold.noPayTip.setVisibility(View.GONE);
			viewHold.comfir.setVisibility(View.GONE);
			viewHold.cancel.setVisibility(View.VISIBLE);
			viewHold.cancel.setText("\u5220\u9664\u8ba2\u5355");
			viewHold.cancel.setTag("\u5220\u9664\u8ba2\u5355");
			viewHold.sendTip.setVisibility(View.GONE);
		}else if (orderBean.getStatus().equals("waiting_price_of_nuclear")){
			// Overwrites the price text set above, since this status shows a pending-price label
			// instead of an amount.
			viewHold.goodsMoney.setText("\u5f85\u6838\u4ef7");
			viewHold.status.setText("\u6838\u4ef7\u4e2d");
			viewHold.noPayTip.setVisibility(View.GONE);
			viewHold.comfir.setVisibility(View.GONE);
			viewHold.cancel.setVisibility(View.GONE);
			viewHold.sendTip.setVisibility(View.VISIBLE);
			viewHold.sendTip.setText("\u8ba2\u5355\u6838\u4ef7\u4e2d");
		}
		// A new listener is attached on each bind so it captures this row's orderBean, not the one
		// the reused row showed before.
		viewHold.comfir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tags map to codes "1", "2", "6" and "3"; a tag matching none does nothing, and a
				// non-String tag would fail the cast.
				if(((String)v.getTag()).equals("\u53bb\u652f\u4ed8")) {
					context.operation(orderBean, "1");
				}
				else if(((String)v.getTag()).equals("\u786e\u8ba4\u6536\u8d27")) {
					context.operation(orderBean, "2"); 
				}
				else if(((String)v.getTag()).equals("\u786e\u8ba4\u670d\u52a1")) {
					context.operation(orderBean, "6");
				}else if(((String)v.getTag()).equals("\u7533\u8bf7\u552e\u540e")) {
					context.operation(orderBean, "3");
				}
			}
		});
		// Tags map to codes "4" and "5"; the button only gets a tag in the branches that make it
		// visible.
		viewHold.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((String)v.getTag()).equals("\u53d6\u6d88\u8ba2\u5355")) {
					context.operation(orderBean, "4");
				}
				else if(((String)v.getTag()).equals("\u5220\u9664\u8ba2\u5355")) {
					context.operation(orderBean, "5");
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated and reused on every
	 * later bind.
	 */
	class ViewHold {

		TextView goodsMoney, goodsName;
		ImageView goodsPic;
		TextView comfir,cancel;
		TextView noPayTip,status,sendTip;
	}
	/**
	 * Sets the price text to the renmingbig resource followed by the raw totalFee, without the
	 * division by 100 done in getView.
	 */
	private void logicAction(ViewHold viewHold, int position) {
		OrderBean temp = orderBeanList.get(position);
		totalNumGoodsTemp.replace("*", "5");
		viewHold.goodsMoney.setText(new StringBuilder(context
				.getString(R.string.renmingbig)).append(temp.getTotalFee())
				.toString());
	}
	/**
	 * Shape of the order-action callback: the order plus the code string that the button listeners
	 * produce.
	 */
	public interface OperationCallback {
		 void operation(OrderBean orderBean,String operationType);
	}
}
