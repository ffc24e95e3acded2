/*
 * Fills a product grid from HealthShopBean entries, showing a title, a price converted from cents
 * and the first image of a comma-separated list. Cells are recycled through a ViewHolder. Each
 * binding first resets the image to a placeholder, then loads the real picture, whose listener
 * changes the scale type on success or restores the placeholder on failure. setHealthShopList
 * swaps the data and redraws.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.HealthShopBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 营养商品的GridView适配器
 */
public class HealthGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context _context;
    private List<HealthShopBean> healthShopList;

    private List<String> data = new ArrayList<String>();

    public boolean flag = true;
    public int count = 2;

    public HealthGridAdapter(Context context, List<HealthShopBean> list) {
        _context = context;
        this.mInflater = LayoutInflater.from(context);
        this.healthShopList = list;
    }

    /**
     * Replaces the list reference and tells the grid to redraw.
     */
    public void setHealthShopList(List<HealthShopBean> list) {
        this.healthShopList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return healthShopList.size();
    }

    @Override
    public Object getItem(int position) {
        return healthShopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only on first inflation; reused cells get them from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_health_item,
                    null);
            holder = new ViewHolder();
            holder.grid_iamge = (ImageView) convertView
                    .findViewById(R.id.grid_iamge);
            holder.grid_name = (TextView) convertView
                    .findViewById(R.id.grid_name);
            holder.grid_price = (TextView) convertView
                    .findViewById(R.id.grid_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HealthShopBean healthShopBean = healthShopList.get(position);

        // The placeholder is set before loading so a reused cell never shows the previous
        // product's picture while the new one loads.
        holder.grid_iamge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.grid_iamge.setImageResource(R.drawable.no_picture);

        // A null entry keeps the placeholder image.
        if (healthShopBean != null) {
            // The price is in cents: "1999" becomes 19.99 and shows as "¥19.99", while "1000"
            // becomes 10.0 and shows as "¥10.0", because the double's own toString drops the
            // second zero.
            BigDecimal b = new BigDecimal(Double.parseDouble(healthShopBean.getPrice())/100);
            double price = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            holder.grid_price.setText("¥" + price);
            holder.grid_name.setText(healthShopBean.getTitle());
            // 图片地址以","分隔，取第一张
            String[] imgL = healthShopBean.getImageL().split(",");
            // An empty image list splits to one empty string, so no load starts and the
            // placeholder stays.
            if (!StringUtils.isEmpty(imgL[0])) {
                ImageLoader.getInstance().displayImage(imgL[0], holder.grid_iamge, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ((ImageView) view).setImageResource(R.drawable.no_picture);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        }
        return convertView;
    }

    final class ViewHolder {
        public ImageView grid_iamge;
        public TextView grid_name;
        public TextView grid_price;
    }
}
