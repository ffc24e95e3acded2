/*
 * Shows one product and lets the user dial its contact number or go on to purchase. onCreate reads
 * the "id" and "status" extras; a "deleted" status shows the no-data panel without a request,
 * otherwise onJsonResponse picks the product whose id matches from the returned list and fills the
 * views. addAds turns the comma-separated image URLs into ViewPager pages, each with an indicator
 * dot, and starts a single-thread scheduler that advances the pager every 4 seconds through the
 * Handler. currentItem is written both by that scheduler thread and by the page listener. The
 * scheduler is stopped in onStop and on any scroll, then restarted in onStart or after a scroll
 * state change.
 */
package com.weltemex.health.uil.health;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.MyAdsPagerAdapter;
import com.weltemex.health.bean.ProductInfo;
import com.weltemex.health.ctl.net.service.ProductDetailService;
import com.weltemex.health.uil.pay.BuyGoodsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CommodityDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout buyBtnLayout;
	private TextView goodsName;
	private TextView goodsPrice ,postPrice,detailTxt,phoneNum;
	private ImageView phoneicon;
	private Button buyBtn;                         
	private ViewPager viewPager;//轮播广告
	private LinearLayout dotsLayout;//广告小点
	private List<View> dots;//广告小点集合
	private List<View> imageViews;
	private ScheduledExecutorService scheduledExecutorService;// 切换当前显示的图片
	private int currentItem = 0;// 当前图片的索引号
	/**
	 * Number of carousel pages; it stays 0 until addAds runs, which keeps onStart and the scroll
	 * listener from scheduling the timer before any page exists.
	 */
	private int count;
	private ScrollView detailScroll;
	private LinearLayout noDataLayout;
	/**
	 * Display amounts, after dividing the raw value by 100 and rounding to two places.
	 */
	private double price;
	private double goodspostPrice;
	private Map<String,String> map;
	private String id;
	private String status="";
	private String type="";
	/**
	 * Stays null, and type stays "", until a response contains a product with the requested id;
	 * the buy button passes both on in whatever state they are in.
	 */
	private ProductInfo productInfo;
	private int viewPagerHeight,viewPagerWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commoditydetail);
		id=this.getIntent().getStringExtra("id");
		status=getIntent().getStringExtra("status");
		
		initView();
	}
	private void initView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		viewPagerWidth = dm.widthPixels;
		// Height is 9/16 of the screen width, truncated: a 1080 px wide screen gives 607.
		viewPagerHeight = (int) (viewPagerWidth * 0.5625);         // 0.5625由公式：高宽比16比9得出

		initSecTitlebar(R.string.commodity_detail);
		
		goodsName = (TextView)findViewById(R.id.goods_detail_name);
		goodsPrice = (TextView)findViewById(R.id.goods_detail_price);
		postPrice=(TextView)findViewById(R.id.postage);
		
		detailTxt = (TextView)findViewById(R.id.commoditydeatil_1);
		
		phoneNum = (TextView)findViewById(R.id.phone_num);
		phoneicon = (ImageView) findViewById(R.id.phone_icon);
		phoneicon.setOnClickListener(this);
		
		
		buyBtn = (Button)findViewById(R.id.commodity_buy);
		buyBtn.setOnClickListener(this);
		
		
		dotsLayout = (LinearLayout)findViewById(R.id.commodity_discount_dots);
		viewPager = (ViewPager) findViewById(R.id.commodity_detail);
		detailScroll= (ScrollView) findViewById(R.id.detail);
		noDataLayout=(LinearLayout) findViewById(R.id.no_data);
		buyBtnLayout=(RelativeLayout) findViewById(R.id.commodity_btn);
		
		
		
		// A "deleted" status never sends the request, so the carousel is never built and count
		// stays 0.
		if (status!=null&&status.equals("deleted"))
		{
			detailScroll.setVisibility(View.GONE);
			buyBtnLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}else
		{
			sendRequest(new ProductDetailService(), 0, id );
		}
		
	}
	@Override
	public void onStart(){
		// On the first start count is still 0, so nothing is scheduled here; this path matters
		// when returning after onStop has shut the timer down. The first switch comes after 1
		// second, then one every 4.
		if (count > 0) {
			if (scheduledExecutorService == null) {
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				// 当Activity显示出来后，每4秒钟切换一次图片显示
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
			}
			
		}

		super.onStart();
	}

	@Override
	public void onStop() {
		// 当Activity不可见的时候停止切换
		if (scheduledExecutorService != null) {
			// A shut-down executor cannot be reused, so the field is cleared and a new one is
			// created on the next start.
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		super.onStop();
	}
	@Override
	protected void onJsonResponse(Map<String,Object> map){
		super.onJsonResponse(map);
        if(map!=null){
            switch ((Integer)map.get("reqFlag")){
            case 0:
            	
            	// The service returns a list; the loop keeps only the product whose id equals the
            	// requested id. The break inside the loop leaves only the for loop, and the later
            	// break leaves the switch.
            	ArrayList<ProductInfo> productDetailList = (ArrayList<ProductInfo>) map.get("productsInfoList");
            	if(productDetailList!=null){
            			for (int i=0;i<productDetailList.size();i++)
            			{
            				ProductInfo product=productDetailList.get(i);
            			
            				if (product.getId().equals(id))
            				{
            					productInfo = product;
            					type = productInfo.getType();
            					// Raw values are divided by 100 and rounded half-up to two
            					// decimals: "1999" gives 19.99, and "2000" gives 20.0, which
            					// prints as "¥20.0" because a double drops trailing zeros.
            					BigDecimal priceDecimal = new BigDecimal(Double.parseDouble(product.getPrice())/100);
            					price=priceDecimal.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
            					
            					BigDecimal shippingDecimal = new BigDecimal(Double.parseDouble(product.getShippingFee())/100);
            					goodspostPrice=shippingDecimal.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
            					
            					goodsName.setText(product.getTitle());
            					goodsPrice.setText("¥"+price);
            					postPrice.setText("快递：¥"+goodspostPrice);
            					detailTxt.setText(Html.fromHtml(product.getDetail()));
            					// The number is shown only when the field is not the literal text
            					// "null"; otherwise phoneNum keeps its layout text, and the dial
            					// action uses that text.
            					if (!product.getPhoneNumber().equals("null")){
            						
            						phoneNum.setText(product.getPhoneNumber());
            					}
            					// Any status other than "valid" relabels and disables the buy
            					// button.
            					if (!product.getStatus().equals("valid"))
            					{
            						buyBtn.setText("该商品已下架");
            						buyBtn.setEnabled(false);
            					}else
            					{
            						buyBtn.setText("立即购买");
            					}
            					
            					
            					String imageUrl = product.getImageL();
            					// Each comma-separated entry becomes one page; an empty string
            					// still yields one page, because split returns a single empty
            					// element.
            					String imageL[]=imageUrl.split(",");
            					
            					addAds(imageL);
								break;
            				}
            				
            				
            			}
            		}
            	
                
                break;
            }
        }
	}
	private void addAds(String[] imageUrls) {
		// count, imageViews and dots share indexes: page i pairs with dot i, and ScrollTask and
		// the page listener rely on this when they index the lists.
		count = imageUrls.length;

		imageViews = new ArrayList<View>();
		dots = new ArrayList<View>();

		for (int i = 0; i < count; i++) {
			// 动态的创建轮播图组件
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewPagerHeight);

			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER);							  // 设置Imageview的缩放

			// CENTER applies while loading; once the bitmap arrives, FIT_XY stretches it to fill
			// the 16:9 frame.
			ImageLoader.getInstance().displayImage(imageUrls[i], imageView,new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}});

			imageViews.add(imageView);
			ImageView dotsView = new ImageView(this);
			// 线性布局的布局组件参数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 给轮播广告的小点添加外间距
			params.setMargins(5, 0, 5, 5);
			dotsView.setLayoutParams(params);
			// 设置小点的默认背景
			dotsView.setBackgroundResource(R.drawable.banner);
			// Dot 0 starts highlighted to match the page listener's initial oldPosition of 0.
			if (i == 0) {
				// 设置小点的高亮背景
				dotsView.setBackgroundResource(R.drawable.banner_icon);
			}
			// 将小点添加到线性布局中
			dotsLayout.addView(dotsView);
			dots.add(dotsView);

		}
		// 设置适配器
		viewPager.setAdapter(new MyAdsPagerAdapter(CommodityDetailActivity.this, imageViews, null));
		
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		if (count > 0) {
			if (scheduledExecutorService == null) {
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				// 当Activity显示出来后，每4秒钟切换一次图片显示
				// 定时调度的执行器
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
			}
		}
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.phone_icon:
			// ACTION_DIAL only opens the dialer with the trimmed text of phoneNum filled in; it
			// does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneNum.getText().toString().trim()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.commodity_buy:
			Intent buyIntent=new Intent(CommodityDetailActivity.this,BuyGoodsActivity.class);
			buyIntent.putExtra("type", type);
			buyIntent.putExtra("productInfo", productInfo);
			startActivity(buyIntent);
			break;
		}
	}

	/**
	 * 图片滚动
	 */

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				// Runs on the executor thread. It advances and wraps the index (with 3 pages, 2
				// becomes 0), then hands the page change to the main thread through handler.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and can change the ViewPager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * 广告页面滚动监听器
	 * 
	 */

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		/**
		 * Moves the highlight from the previous dot to the new one and syncs currentItem, so the
		 * timer continues from the page the user chose.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.banner);
			dots.get(position).setBackgroundResource(R.drawable.banner_icon);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (count > 0) {
				if (scheduledExecutorService == null) {
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					// 滚动状态变化后恢复自动切换，每4秒钟切换一次图片显示
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 4, TimeUnit.SECONDS);
				}
			}

		}

		/**
		 * Also fires for the scroll that setCurrentItem animates, so automatic switches stop the
		 * executor as well, and a following state change recreates it.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// 手动滚动时停止自动切换
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
				scheduledExecutorService = null;
			}
		}
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Pairs with StatService.onPause in onPause, so the statistics calls bracket the time the
	    // page is in the foreground.
	    StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
