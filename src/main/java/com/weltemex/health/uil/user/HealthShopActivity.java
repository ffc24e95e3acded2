/*
 * Shows a shop screen with an auto-scrolling advertisement banner over a grid of goods that loads
 * page by page. onCreate builds the views and then sends two requests, one for banner ads (flag 5)
 * and one for the first goods page (flag 1); onJsonResponse tells the answers apart by reqFlag.
 * Touch moves that reach the bottom of the scroll view ask for the next page, and pageNo, pages
 * and isLoading gate those requests. The banner uses at most one scheduled executor that advances
 * currentItem off the main thread and posts to a handler that moves the pager. That executor is
 * created when ads arrive, on start, and when page scrolling changes state, and it is shut down on
 * stop and while pages scroll.
 */
package com.weltemex.health.uil.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.HealthGridAdapter;
import com.weltemex.health.adapter.MyAdsPagerAdapter;
import com.weltemex.health.bean.ActivityInfo;
import com.weltemex.health.bean.HealthShopBean;
import com.weltemex.health.ctl.net.service.ActivityService;
import com.weltemex.health.ctl.net.service.HealthShopService;
import com.weltemex.health.uil.health.AllGoodsActivity;
import com.weltemex.health.uil.health.CommodityDetailActivity;
import com.weltemex.health.uil.view.HealthGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HealthShopActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    /**
     * Holds every goods item loaded so far; the grid adapter wraps this same list, so new pages
     * are appended here and then shown through notifyDataSetChanged.
     */
    private List<HealthShopBean> healthShopList;
    private HealthGridAdapter healthGridAdapter;
    private HealthGridView health_grid;
    private LinearLayout health_tea, health_xiang, health_sports;
    private ScrollView health_srcoll;
    /**
     * Number of the last goods page requested, starting at 1 for the request sent in onCreate.
     */
    private int pageNo = 1;
    /**
     * Total page count reported by the server, overwritten by each list response.
     */
    private int pages = 0;
    // 下一页请求未返回前不再请求
    private boolean isLoading = false;
    /**
     * Copied from each list response; the prescription tile goes to ConsultActivity only when this
     * is "0", so before the first response it falls to the price screen with an empty pretionId.
     */
    private String flg = "";
    private String pretionId = "";
    private LinearLayout prescriptionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_mall_layout);
        initSecTitlebar(R.string.heath_shop);
        // Views and the adapter must exist before the requests go out, because both responses
        // write into them.
        initView();
        // 活动数据
        sendRequest(new ActivityService(), 5, "ad", 0,
                5);
        // 药品列表
        sendRequest(new HealthShopService(), 1, pageNo,
                8);
    }

    private ImageView noActivityImg;
    private int viewPagerWidth;
    private int viewPagerHeight;
    private FrameLayout activityLayout;

    private void initView() {
        healthShopList = new ArrayList<HealthShopBean>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewPagerWidth = dm.widthPixels;
        // Gives the banner a 16:9 shape from the screen width; for example 1080 px wide gives 1080
        // * 0.5625 = 607.5, cast down to 607 px high.
        viewPagerHeight = (int) (viewPagerWidth * 0.5625);
        noActivityImg = (ImageView) findViewById(R.id.no_activitys);
        activityLayout = (FrameLayout) findViewById(R.id.activity_layout);
        dotsLayout = (LinearLayout) findViewById(R.id.card_discount_dots);
        viewPager = (ViewPager) findViewById(R.id.card_discount_vp);

        // The banner container spans the full width at the computed height, so the pager and every
        // ad image share that height.
        LinearLayout.LayoutParams ff = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, viewPagerHeight);
        activityLayout.setLayoutParams(ff);

        healthGridAdapter = new HealthGridAdapter(this, healthShopList);
        health_grid = (HealthGridView) findViewById(R.id.health_grid);
        health_srcoll = (ScrollView) findViewById(R.id.health_srcoll);
        // Touches on the scroll view drive the bottom detection in onTouch.
        health_srcoll.setOnTouchListener(this);
        health_grid.setAdapter(healthGridAdapter);
        health_grid.setOnItemClickListener(this);
        health_tea = (LinearLayout) findViewById(R.id.health_tea);
        health_xiang = (LinearLayout) findViewById(R.id.health_xiang);
        health_sports = (LinearLayout) findViewById(R.id.health_sports);
        prescriptionLayout = (LinearLayout) findViewById(R.id.prescription_layout);
        health_tea.setOnClickListener(this);
        health_xiang.setOnClickListener(this);
        health_sports.setOnClickListener(this);
        prescriptionLayout.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE is checked, so the bottom is detected while a finger is moving, not
        // after a fling comes to rest.
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            int scrollY = v.getScrollY();
            int height = v.getHeight();
            int scrollViewMeasuredHeight = health_srcoll.getChildAt(0)
                    .getMeasuredHeight();
            // The bottom is reached when the scroll offset plus the visible height equals the
            // content height; for example content 3000 px, view 1800 px, scrollY 1200 px. The test
            // is exact equality, so an offset that never lands exactly on it does not count.
            if (scrollY + height == scrollViewMeasuredHeight) {
                System.out.println("滑动到了底部 scrollViewMeasuredHeight="
                        + scrollViewMeasuredHeight);
                // pages stays 0 until the first list response arrives, so no extra page is asked
                // for before that; pageNo is raised before the request so the same page is not
                // fetched twice, and no page is asked for while the last one is still on its way.
                if (pageNo < pages && !isLoading) {
                    isLoading = true;
                    pageNo++;
                    // 药品列表
                    sendRequest(new HealthShopService(),
                            1, pageNo, 8);
                }
            }
            break;
        default:
            break;
        }
        // Returning false leaves the touch unconsumed, so the ScrollView still scrolls normally.
        return false;
    }

    @Override
    protected void onJsonResponse(Map<String, Object> resultMap) {
        super.onJsonResponse(resultMap);
        if (resultMap != null) {
            // The flag is the second argument given to sendRequest: 1 for the goods list and 5 for
            // the ads.
            switch ((Integer) resultMap.get("reqFlag")) {
            case 1:
                // Clearing the flag here lets the next bottom scroll ask for the following page.
                isLoading = false;
                pages = Integer.parseInt(resultMap.get("pages").toString());
                flg = resultMap.get("flg").toString();
                pretionId = resultMap.get("pretionId").toString();
                // Each page is appended rather than replacing the list, so the grid keeps earlier
                // pages.
                healthShopList
                        .addAll((List<HealthShopBean>) resultMap
                                .get("healthShopList"));
                healthGridAdapter.notifyDataSetChanged();
                break;
            case 5:
                @SuppressWarnings("unchecked")
                List<ActivityInfo> activityInfoList = (ArrayList<ActivityInfo>) resultMap
                        .get("activityInfoList");
                final int size = activityInfoList.size();
                // An empty ad list shows the placeholder image and leaves the banner without
                // pages, so auto-scroll never starts.
                if (size == 0) {
                    noActivityImg.setVisibility(View.VISIBLE);
                } else {
                    noActivityImg.setVisibility(View.GONE);
                }
                // Every ad is copied into tempList in its original order before being handed to
                // addAds.
                List<ActivityInfo> tempList = new ArrayList<ActivityInfo>();
                ActivityInfo activityInfo = null;
                for (int i = 0; i < size; i++) {
                    activityInfo = activityInfoList.get(i);
                    activityInfo.getType();
                    tempList.add(activityInfoList.get(i));
                }
                addAds(tempList);
                break;
            }
        }
    }

    @Override
    protected void onErrorResponse(Map<String, Object> resultMap) {
        super.onErrorResponse(resultMap);
        // 列表请求失败后可再次加载下一页
        if ((Integer) resultMap.get("reqFlag") == 1) {
            isLoading = false;
        }
    }

    @Override
    public void exceptionCallBack(Exception exception, int reqFlag) {
        // Exceptions on the list request likewise clear the flag so scrolling can request again.
        if (reqFlag == 1) {
            isLoading = false;
        }
    }

    /***************************** 广告 start ****************************************/
    private ViewPager viewPager;
    /**
     * One view per ad, in the same order as the list given to addAds.
     */
    private List<View> imageViews;// 滑动的图片集合
    private LinearLayout dotsLayout;
    /**
     * One indicator per ad, index-aligned with imageViews.
     */
    private List<View> dots; // 图片标题正文的那些点
    /**
     * Number of ads loaded; start checks need it above 0 before creating an executor.
     */
    private int count;// 总共的图片数

    /**
     * Index of the page to show; written by the executor thread and by onPageSelected, read by the
     * handler.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * Null means no auto-scroll is running; each start point checks for null, so no second
     * executor is created while one is held.
     */
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public void onStart() {
        // On the first start count is still 0, so the timer is started from addAds instead; later
        // starts resume it once ads exist.
        if (count > 0 && scheduledExecutorService == null) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
                    4, TimeUnit.SECONDS);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // The reference is cleared after shutdown so the next onStart builds a fresh executor.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        super.onStop();
    }

    /**
     * Runs on the executor thread and never touches the pager itself; it only advances the index
     * and posts a message.
     */
    private class ScrollTask implements Runnable {

        public void run() {
            synchronized (viewPager) {
                // Wraps around; with 3 ads the index goes 0, 1, 2, 0.
                currentItem = (currentItem + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may change
     * the pager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The message carries no data; the page to show is read from currentItem.
            viewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * Builds one image and one dot per ad, then sets the pager adapter and starts auto-scroll.
     */
    private void addAds(final List<ActivityInfo> activityInfoList) {

        count = activityInfoList.size();
        imageViews = new ArrayList<View>();
        dots = new ArrayList<View>();
        for (int i = 0; i < count; i++) {

            ImageView imageView = new ImageView(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, viewPagerHeight);
            imageView.setLayoutParams(layoutParams);
            // CENTER is used while the image loads; the loading listener switches to FIT_XY once
            // the bitmap arrives so it stretches to fill the banner.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            WindowManager wm = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getWidth();
            ImageLoader.getInstance().displayImage(activityInfoList.get(i).getLogo(),
                    imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            ImageView img_index = (ImageView) view;
                            img_index.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }
                    });

            imageViews.add(imageView);

            ImageView dotsView = new ImageView(this);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 5 on the left, right and bottom.
            para.setMargins(5, 0, 5, 5);
            dotsView.setLayoutParams(para);
            dotsView.setBackgroundResource(R.drawable.banner);

            // The first dot starts highlighted to match page 0.
            if (i == 0)
                dotsView.setBackgroundResource(R.drawable.banner_icon); // 默认选中第一张图片
            dotsLayout.addView(dotsView);

            dots.add(dotsView);

        }

        // The adapter receives both the views and the ad list, in matching order.
        viewPager.setAdapter(new MyAdsPagerAdapter(this, imageViews,
                activityInfoList));
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        // First advance after 1 second, then every 4 seconds.
        if (count > 0 && scheduledExecutorService == null) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
                    4, TimeUnit.SECONDS);
        }
    }

    /**
     * Keeps the dots and currentItem in step with the page shown, and pauses or resumes
     * auto-scroll around page movement.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Index of the dot currently highlighted.
         */
        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position) {
            // Updating currentItem makes the next automatic advance continue from a page the user
            // picked.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.banner); // 取消圆点选中
            dots.get(position).setBackgroundResource(R.drawable.banner_icon); // 圆点选中
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Restarts auto-scroll with a 2 second first delay when the scroll state changes and
            // no executor is held.
            if (count > 0 && scheduledExecutorService == null) {
                scheduledExecutorService = Executors
                        .newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
                        2, 4, TimeUnit.SECONDS);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any reported page scroll stops the executor until the next state change restarts it.
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        }

    }

    /***************************** 广告 end ****************************************/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.health_tea:
            Intent intentTea = new Intent(HealthShopActivity.this,
                    AllGoodsActivity.class);
            // Each category tile opens the same goods list screen with its own type string.
            intentTea.putExtra("type", "1");
            startActivity(intentTea);
            break;
        case R.id.health_xiang:
            Intent intentXiang = new Intent(HealthShopActivity.this,
                    AllGoodsActivity.class);
            intentXiang.putExtra("type", "2");
            startActivity(intentXiang);
            break;
        case R.id.health_sports:
            Intent intentSports = new Intent(HealthShopActivity.this,
                    AllGoodsActivity.class);
            intentSports.putExtra("type", "4");
            startActivity(intentSports);
            break;
        case R.id.prescription_layout:
            // Uses flg and pretionId from the latest list response.
            if (flg.equals("0")) {
                Intent intent = new Intent(HealthShopActivity.this,
                        ConsultActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(HealthShopActivity.this,
                        Consult_Price_Activity.class);
                intent.putExtra("pretionId", pretionId);
                startActivity(intent);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(this, CommodityDetailActivity.class);
        // The position indexes healthShopList directly, which lines up because the grid adapter
        // was built on this same list.
        intent.putExtra("id", healthShopList.get(position).getId());
        startActivity(intent);
    }

}
