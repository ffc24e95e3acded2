/*
 * Shows products as a picture, a name and a price, with each picture's height fixed by the caller.
 * setProductList swaps in a new list and redraws; otherwise the list is held by reference.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.R;
import com.weltemex.health.bean.RecommendProduct;

import java.util.List;

/**
 * 商品列表：图片、名称和价格
 */
public class RecommendGoodAdapter extends BaseAdapter {

	private Context context;
	private List<RecommendProduct> productList;
	private int imageHeight;

	public RecommendGoodAdapter(Context context, List<RecommendProduct> productList, int imageHeight) {
		this.context = context;
		this.productList = productList;
		this.imageHeight = imageHeight;
	}

	public void setProductList(List<RecommendProduct> productList) {
		this.productList = productList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_layout, parent, false);
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);
			// Height is fixed at inflation, and recycled rows keep it because all rows share it.
			holder.goodsImg.getLayoutParams().height = imageHeight;
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendProduct product = productList.get(position);
		// 图片地址以","分隔，取第一张
		ImageLoader.getInstance().displayImage(product.getImageL().split(",")[0], holder.goodsImg);
		holder.goodsName.setText(product.getTitle());
		// 价格单位为分
		holder.goodsPrice.setText(String.format("¥%.2f", Double.parseDouble(product.getPrice()) / 100));
		return convertView;
	}

	/**
	 * Holds the row's picture, name and price views, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsPrice;
	}
}
