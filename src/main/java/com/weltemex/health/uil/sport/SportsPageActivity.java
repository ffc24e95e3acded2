/*
 * Shows a two-page screen in a pager: page 0 has step count, heat and the weekly consumption ring,
 * and page 1 has a sleep bar chart. All figures are read from the MainLogicManager and BLEManager
 * singletons. A background thread ticks every 300 ms into stepHandler, which refreshes the live
 * numbers. Bracelet readings reach dataHandle once refreshUIHandler has registered it. Sleep data
 * is fetched on a worker thread and comes back through sleepDataHandler. The fields
 * middleDayIndex, isToday and maxValue are shared between the date arrows, the handlers and the
 * chart builders.
 */
package com.weltemex.health.uil.sport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.adapter.SleepData;
import com.weltemex.health.bean.BraceletDataBean;
import com.weltemex.health.bean.BraceletDevice;
import com.weltemex.health.bean.HealthMessageBean;
import com.weltemex.health.bean.HistoryMessageBean;
import com.weltemex.health.ctl.ProgressDialogUtil;
import com.weltemex.health.ctl.ToastUtil;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.lcl.MainLogicManager;
import com.weltemex.health.lcl.RefreshDataInterface;
import com.weltemex.health.uil.myview.RoundProgressBar;
import com.weltemex.health.uil.service.StepDetector;
import com.weltemex.health.uil.service.StepService;
import com.weltemex.health.view.CustomViewPager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

// 运动界面
@SuppressLint("NewApi")
public class SportsPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the two pages from mSportsPageViews. In this class, pages change only through
     * setCurrentItem calls: index 0 is the sports page and index 1 is the sleep page.
     */
    private CustomViewPager mSportsViewPager;
    private ArrayList<View> mSportsPageViews;
    /**
     * True while the centered day label reads as today. It lets stepHandler and dataHandle
     * overwrite the numbers, and it makes showDateData use the live count instead of a history
     * entry. It starts true and changes only in fromLeftAction and fromRightAction.
     */
    private boolean isToday = true;
    private LinearLayout supportBracele;
    private LinearLayout leftIb;
    private LinearLayout rightIb;
    /**
     * Index into the history list of the day shown in the centre. The left label shows index - 1
     * and the right label shows index + 1. It is -1 when the history list is empty.
     */
    private int middleDayIndex;
    private TextView leftTv;
    private TextView currentTv;
    private TextView rightTv;
    private TextView stepNumTv;
    private TextView refuelWordTv;
    private TextView heatNumTv;
    private TextView sportTv;
    /**
     * Holds the last BraceletDataBean delivered to dataHandle with what == 1.
     */
    private BraceletDataBean bDB = null;
    private RoundProgressBar weekConsumPercentRPB;
    private RoundProgressBar weekConsumGoalTPB;
    private RelativeLayout sportsStatusLayout;
    private LinearLayout unconnectLayout;
    private TextView connectState;
    private TextView bindBracelet;
    private TextView disConnectTip;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViewPage must run before iniData, because iniData writes into the views that
        // initSportsView looks up.
        setContentView(R.layout.sports_viewpage);
        initViewPage();
        iniData();
    }

    // 加载历史日期信息
    private void addHistoryMessage(List<HistoryMessageBean> hmbList) {
        // The newest entry, the last index, becomes the centered day. The caller guarantees the
        // list is not empty. With one entry, both neighbour labels and both arrows are hidden.
        // Otherwise the previous day appears on the left, and the right side stays hidden because
        // nothing is newer. isToday is not recomputed here, so showDateData keeps its current
        // mode.
        int arrayLength = hmbList.size();
        this.middleDayIndex = arrayLength - 1;
        if (arrayLength == 1) {
            currentTv.setText(getDayStr(hmbList.get(middleDayIndex).getTime()));
            showDateData();
            rightTv.setVisibility(View.INVISIBLE);
            leftTv.setVisibility(View.INVISIBLE);
            rightIb.setVisibility(View.INVISIBLE);
            leftIb.setVisibility(View.INVISIBLE);
        } else {
            leftTv.setVisibility(View.VISIBLE);
            currentTv.setText(getDayStr(hmbList.get(middleDayIndex).getTime()));
            leftTv.setText(getDayStr(hmbList.get(middleDayIndex - 1).getTime()));
            showDateData();
            rightTv.setVisibility(View.INVISIBLE);
            rightIb.setVisibility(View.INVISIBLE);
            leftIb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The time argument is a date packed as an int in yyyyMMdd form. It is matched against today's
     * date in the same form by plain integer subtraction. Equal gives the today label, one less
     * gives the yesterday label, and two less gives the label for the day before that.
     */
    private CharSequence getDayStr(int time) {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        int today = Integer.parseInt(format.format(currentTime));
        String str = time + "";
        if (today == time) {
            str = "今天";
        } else if ((today - 1) == time) {
            str = "昨天";
        } else if ((today - 2) == time) {
            str = "前天";
        } else {
            // For an 8-digit value, substring(6) keeps the last two digits, which are the day of
            // month, and a day suffix is appended.
            str = str.substring(6, str.length()) + "日";
        }
        return str;
    }

    // 运动的头部信息
    private void iniData() {

        // The thread field is assigned only here, so one poller runs per activity instance. It
        // polls every 300 ms until onDestroy interrupts it.
        if (thread == null) {
            // Only one poller runs per activity, because the thread field is assigned only inside
            // the null check.
            thread = new Thread() {
                public void run() {
                    super.run();
                    int temp = 0;
                    while (true) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt from onDestroy ends the thread here. If it arrives
                            // outside the sleep, the interrupted flag makes the next sleep throw
                            // at once.
                            return;
                        }
                        // Ticks are posted only while StepService.FLAG is set. The message is
                        // empty because stepHandler reads every value itself from the singletons.
                        if (StepService.FLAG) {
                            Message msg = new Message();
                            if (temp != StepDetector.CURRENT_STEP) {
                                temp = StepDetector.CURRENT_STEP;
                            }
                            // stepHandler is created on the main thread, so the UI update runs there
                            // even though the message is sent from this worker thread.
                            stepHandler.sendMessage(msg);
                        }
                    }
                }
            };
            thread.start();
        }

        List<HistoryMessageBean> hmbList = MainLogicManager.getInstance().getHistoryMessageList();
        // When the list is empty, this gives -1. The arrow handlers then fall into their "nothing
        // to move to" branches, and addHistoryMessage is skipped.
        middleDayIndex = hmbList.size() - 1;
        if (hmbList.size() > 0) {
            addHistoryMessage(hmbList);
        }

        // The weekly heat label falls back to "0" when no HealthMessageBean has been loaded yet.
        if (MainLogicManager.getInstance().getHealthMessageBean() != null) {
            setWeekConsum(String.valueOf(MainLogicManager.getInstance().getHealthMessageBean()
                    .getThisWeekConsumHeat()));
        } else {
            setWeekConsum("0");
        }

    }

    /**
     * Created once in iniData and interrupted in onDestroy, which relies on it being non-null.
     */
    private Thread thread;

    /**
     * Each tick refreshes steps, heat and the weekly ring, but only while the current day is today
     * and a HealthMessageBean exists.
     */
    Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isToday) {
                HealthMessageBean hmb = MainLogicManager.getInstance().getHealthMessageBean();
                if (hmb != null) {
                    // Heat is the live step count times the bean's scale. It is formatted with
                    // pattern "0", so it shows no decimals, and 5000 steps at scale 0.04 shows
                    // 200.
                    stepNumTv.setText(BLEManager.getInstance().getTodayStepNum() + "");
                    double todayHeat = BLEManager.getInstance().getTodayStepNum()
                            * MainLogicManager.getInstance().getHealthMessageBean().scale;
                    DecimalFormat df = new DecimalFormat("0");
                    heatNumTv.setText(df.format(todayHeat));
                    // The weekly percentage comes back as a fraction and is scaled by 100 for the
                    // ring, so 0.455 becomes 45.5.
                    float percent = MainLogicManager.getInstance().getWeekConsumPercent("0") * 100;
                    weekConsumPercentRPB.setProgress(percent);
                    refuelWordTv.setText(getRefuleWordByPercent(percent));
                    setWeekConsum(String.valueOf(MainLogicManager.getInstance()
                            .getHealthMessageBean().getThisWeekConsumHeat()));
                }

            }
        }

    };

    /**
     * Puts the weekly value into the template at the '*' position and enlarges just that value to
     * a 30 px absolute size.
     */
    private void setWeekConsum(String weekTemp) {
        // 字符串中的*替换为本周消耗值并放大显示
        String weekConsumStr = getString(R.string.home_comsume_cap);
        // The index is taken from the template before replacement, so it is also where the
        // inserted value starts. If '*' is at 4 and weekTemp is "350", the span covers indices 4
        // to 7. The template must contain '*'; otherwise the index is -1 and setSpan rejects the
        // negative start.
        int weekIndex = weekConsumStr.indexOf("*");
        SpannableString ss = new SpannableString(weekConsumStr.replace("*", weekTemp));
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(30);
        ss.setSpan(span, weekIndex, weekIndex + weekTemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sportTv.setText(ss);
    }

    /**
     * Binds the sports page views and their click listeners, and sets up the goal ring. It then
     * picks one of four layouts from the BLE state: support flag off, connected, disconnected with
     * a saved device, or never bound. Last, it installs the application-wide binding callback that
     * repeats the same choices when the state changes later.
     */
    private void initSportsView(View view) {
        supportBracele = (LinearLayout) view.findViewById(R.id.support_bracele);
        sportsStatusLayout = (RelativeLayout) view.findViewById(R.id.layout_sport_status);
        unconnectLayout = (LinearLayout) view.findViewById(R.id.layout_unconnect);
        connectState = (TextView) view.findViewById(R.id.id_connect_state);
        bindBracelet = (TextView) view.findViewById(R.id.id_bind_bracelet);
        disConnectTip = (TextView) view.findViewById(R.id.disconnect_tip);
        funOptTV = (TextView) view.findViewById(R.id.fun_opt_tv);
        bindBracelet.setOnClickListener(this);
        funOptTV.setOnClickListener(this);
        leftIb = (LinearLayout) view.findViewById(R.id.left_function_ib);
        rightIb = (LinearLayout) view.findViewById(R.id.right_function_ib);
        leftIb.setOnClickListener(this);
        rightIb.setOnClickListener(this);
        leftTv = (TextView) view.findViewById(R.id.left_day_tv);
        currentTv = (TextView) view.findViewById(R.id.current_day_tv);
        rightTv = (TextView) view.findViewById(R.id.right_day_tv);
        stepNumTv = (TextView) view.findViewById(R.id.step_num_tv);
        refuelWordTv = (TextView) view.findViewById(R.id.refuel_word_tv);
        heatNumTv = (TextView) view.findViewById(R.id.heat_num_tv);
        sportTv = (TextView) view.findViewById(R.id.sport_this_week_tv);
        weekConsumPercentRPB = (RoundProgressBar) view.findViewById(R.id.week_consume_percent);
        weekConsumPercentRPB.setProgress(0.0f);
        weekConsumGoalTPB = (RoundProgressBar) view.findViewById(R.id.week_consume_goal);
        weekConsumGoalTPB.setTextType(false);
        // The goal ring uses a fixed maximum of 10000000, and its progress is the bean's target
        // converted to float through its string form.
        weekConsumGoalTPB.setMax(10000000);
        HealthMessageBean hmb = MainLogicManager.getInstance().getHealthMessageBean();
        if (hmb != null) {
            weekConsumGoalTPB.setProgress(Float.parseFloat(hmb.target + ""));
        } else {
            weekConsumGoalTPB.setProgress(0.0f);
        }

        if (!BLEManager.getInstance().isSupportServiceFlag()) {
            sportsStatusLayout.setVisibility(View.GONE);
        } else {
            sportsStatusLayout.setVisibility(View.VISIBLE);
            boolean isbind = BLEManager.getInstance().getConnected();
            if (isbind) {
                funOptTV.setText("睡眠情况");
                funOptTV.setVisibility(View.VISIBLE);
                this.unconnectLayout.setVisibility(View.GONE);
                // Registration goes through refreshUIHandler, so BLEManager.setDataHandle runs on
                // the main looper in a later message, not inside this call.
                refreshUIHandler.sendEmptyMessage(BLE_CONTROL_DATA);
            } else {
                // A saved BraceletDevice separates a bracelet that was bound and is now
                // disconnected from one that was never bound. The two cases show a disconnect tip
                // or a search prompt.
                BraceletDevice temp = Util.getBraceletDevice(this);
                if (temp != null) {
                    disConnectTip.setVisibility(View.VISIBLE);
                    disConnectTip.setText("连接已断开");
                    connectState.setVisibility(View.GONE);
                    bindBracelet.setVisibility(View.GONE);
                    funOptTV.setVisibility(View.GONE);
                    this.unconnectLayout.setVisibility(View.VISIBLE);
                } else {
                    disConnectTip.setVisibility(View.GONE);
                    connectState.setVisibility(View.VISIBLE);
                    bindBracelet.setVisibility(View.VISIBLE);
                    connectState.setText("未绑定手环，");
                    bindBracelet.setText("搜索附近手环");
                    funOptTV.setVisibility(View.GONE);
                    this.unconnectLayout.setVisibility(View.VISIBLE);
                }

            }
        }

        // Stored in a MyApplication field, so each run of initSportsView replaces the previous
        // callback. The anonymous class holds a reference to this activity and its views. Only
        // tranmitBundingState acts; the other methods are empty.
        MyApplication.getInstance().sportRefreshData = new RefreshDataInterface() {

            @Override
            public void tranmitStringData(String str) {

            }

            @Override
            public void sportStatus(boolean isPhone) {
            }

            @Override
            public void tranmitBundleData(Bundle bundle) {
            }

            @Override
            public void tranmitBundingState(boolean state) {
                // The true branch repeats the connected layout from initSportsView and
                // re-registers dataHandle through refreshUIHandler.
                if (state) {
                    funOptTV.setText("睡眠情况");
                    funOptTV.setVisibility(View.VISIBLE);
                    unconnectLayout.setVisibility(View.GONE);
                    refreshUIHandler.sendEmptyMessage(BLE_CONTROL_DATA);
                } else {
                    BraceletDevice temp = Util.getBraceletDevice(SportsPageActivity.this);
                    if (temp != null) {
                        disConnectTip.setVisibility(View.VISIBLE);
                        disConnectTip.setText("连接已断开");
                        connectState.setVisibility(View.GONE);
                        bindBracelet.setVisibility(View.GONE);
                        funOptTV.setVisibility(View.GONE);
                        unconnectLayout.setVisibility(View.VISIBLE);
                    } else {
                        disConnectTip.setVisibility(View.GONE);
                        connectState.setVisibility(View.VISIBLE);
                        bindBracelet.setVisibility(View.VISIBLE);
                        connectState.setText("未绑定手环，");
                        bindBracelet.setText("搜索附近手环");
                        funOptTV.setVisibility(View.GONE);
                        unconnectLayout.setVisibility(View.VISIBLE);
                    }
                    // After unbinding, a pager sitting on the sleep page (index 1) is sent back to
                    // the sports page.
                    int index = mSportsViewPager.getCurrentItem();
                    if (index == 1) {
                        mSportsViewPager.setCurrentItem(0);
                    }
                }
            }
        };

    }

    /**
     * Shows the function label with the "GPS" text and hides the unbound layout.
     */
    private void initBindState() {
        funOptTV.setVisibility(View.VISIBLE);
        funOptTV.setText("GPS");
        unconnectLayout.setVisibility(View.GONE);
    }

    /**
     * Message codes for refreshUIHandler: DATA hands dataHandle to BLEManager, and STOP calls
     * stopRTData.
     */
    private static final int BLE_CONTROL_DATA = 0x001;
    private static final int BLE_CONTROL_STOP = 0x002;
    private Handler refreshUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case BLE_CONTROL_DATA:
                    BLEManager.getInstance().setDataHandle(dataHandle);
                    break;
                case BLE_CONTROL_STOP:
                    BLEManager.getInstance().stopRTData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Maps a percentage to an encouragement string through closed bands: 0-30, 31-60, 61-90,
     * 91-99, exactly 100, and above 100. Values 75, 100 and 120 give words 3, 5 and 6. Values
     * between bands, such as 30.5 or 99.5, and negative values match no branch and keep the
     * default first word.
     */
    private String getRefuleWordByPercent(float percent) {
        String temp = getString(R.string.refule_word_1);
        if (percent >= 0f && percent <= 30f) {
            temp = getString(R.string.refule_word_1);
        } else if (percent >= 31f && percent <= 60f) {
            temp = getString(R.string.refule_word_2);
        } else if (percent >= 61f && percent <= 90f) {
            temp = getString(R.string.refule_word_3);
        } else if (percent >= 91f && percent <= 99f) {
            temp = getString(R.string.refule_word_4);
        } else if (percent == 100f) {
            temp = getString(R.string.refule_word_5);
        } else if (percent > 100f) {
            temp = getString(R.string.refule_word_6);
        }
        return temp;
    }

    // 运动界面点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The sleep page title acts as the back switch to page 0.
            case R.id.sports_sleep_title:// 切换显示界面
                mSportsViewPager.setCurrentItem(0);
                break;
            case R.id.id_bind_bracelet: // 绑定手环
                // Bind handling runs only while disconnected. A null adapter gets a toast. A
                // disabled adapter stops any running LE scan and asks the system to enable
                // Bluetooth. An enabled adapter opens SearchDeviceActivity with request code 2000,
                // unless the label shows the reconnect text.
                if (!BLEManager.getInstance().getConnected()) {
                    if (BLEManager.getInstance().getBluetoothAdapter() == null) {
                        ToastUtil.getInstance()
                                .showLongToast(R.string.phone_bluetooth_no_support_prompt);
                        return;
                    } else if (!BLEManager.getInstance().getBluetoothAdapter().isEnabled()) {
                        BLEManager.getInstance().getBluetoothAdapter()
                        .stopLeScan(BLEManager.getInstance().mLeScanCallback);
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, BLEManager.REQUEST_ENABLE_BT);
                    } else {
                        if (!bindBracelet.getText().equals("重新连接")) {
                            Intent intent = new Intent(this, SearchDeviceActivity.class);
                            startActivityForResult(intent, 2000);
                        }
                    }
                }

                break;
            case R.id.left_function_ib:
                fromLeftAction();
                break;
            case R.id.right_function_ib:
                fromRightAction();
                break;
            case R.id.fun_opt_tv:
                // Opens the sleep page. A fetch starts only when BLEManager.sleepDataList is
                // empty; otherwise the chart already drawn from the cached list stays as it is.
                mSportsViewPager.setCurrentItem(1);
                if (BLEManager.getInstance().sleepDataList.size() == 0) {
                    autoGetSleepDataAction();
                }
                break;
        }
    }

    // 自动获取睡眠状态
    private void autoGetSleepDataAction() {
        // The dialog is closed in sleepDataHandler for any reply code. The handler is registered
        // before getSleepData is called on the worker thread, so a reply always has a target.
        // Replies run on the main thread because sleepDataHandler was created there.
        ProgressDialogUtil.getInstance().showProgressDialog(this,
                getString(R.string.loading_sleep_data_message), true);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                BLEManager.getInstance().setSleepDataHandler(sleepDataHandler);
                BLEManager.getInstance().getSleepData();
            }
        };
        new Thread(run).start();
    }

    private TextView totalSleepTv;

    private TextView deepSleepTv;

    private GraphicalView barView;

    private LinearLayout chatSleep;

    /**
     * Its text switches between the sleep label and other labels, and a click always opens the
     * sleep page.
     */
    private TextView funOptTV;

    // 响应处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelling the enable-Bluetooth request shows a toast and returns early, which also
        // skips super.onActivityResult.
        if (requestCode == BLEManager.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // User did not enable Bluetooth
                ToastUtil.getInstance().showLongToast(R.string.open_bluetooth_prompt);
                return;
            }
        } else if (requestCode == 2000) {
            // Result 2001 from the search screen means a bind was attempted. Connection state is
            // then read back from BLEManager, and success is forwarded to the main screen through
            // refreshMainData.
            if (resultCode == 2001) {
                boolean isBind = BLEManager.getInstance().getConnected();
                if (isBind) {
                    funOptTV.setText("睡眠情况");
                    funOptTV.setVisibility(View.VISIBLE);
                    unconnectLayout.setVisibility(View.GONE);
                    MyApplication.getInstance().refreshMainData.tranmitBundingState(true);
                } else {
                    ToastUtil.getInstance().showShortToast(R.string.bunding_error);
                }
            }
        }
        // Checked for every request code. With a saved device, it turns on the BLE toast flag and
        // restarts the LE scan.
        if (resultCode == 2014) {
            BraceletDevice temp = Util.getBraceletDevice(this);
            if (temp != null) {
                BLEManager.getInstance().toastMessageFlag = true;
                BLEManager.getInstance().getBluetoothAdapter()
                .startLeScan(BLEManager.getInstance().mLeScanCallback);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the centre one day toward newer entries, which have higher indices. With size 5 and
     * centre 2, the centre becomes 3 with neighbours 2 and 4. Moving from 3 to 4 hides the right
     * label and arrow. At the newest end nothing moves; only the arrows are reset, with both
     * hidden for a single entry. showDateData runs in every case.
     */
    private void fromRightAction() {
        List<HistoryMessageBean> hmbList = MainLogicManager.getInstance()
                .getHistoryMessageList();
        int size = hmbList.size();
        if (middleDayIndex < (size - 1)) {
            middleDayIndex++;
            currentTv.setText(getDayStr(hmbList.get(middleDayIndex).getTime()));
            int leftDayIndex = middleDayIndex - 1;
            if (leftDayIndex < size && leftDayIndex >= 0) {
                leftTv.setVisibility(View.VISIBLE);
                leftTv.setText(getDayStr(hmbList.get(leftDayIndex).getTime()));
                leftIb.setVisibility(View.VISIBLE);
            } 
            int rightDayIndex = middleDayIndex + 1;
            if (middleDayIndex == size - 1) {
                rightTv.setVisibility(View.INVISIBLE);
                leftIb.setVisibility(View.VISIBLE);
                rightIb.setVisibility(View.INVISIBLE);
            } else {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(getDayStr(hmbList.get(rightDayIndex).getTime()));
                rightIb.setVisibility(View.VISIBLE);
            }
            
            // isToday follows the label text, so it matches exactly when getDayStr produced the
            // today label for the new centre.
            if (getDayStr(hmbList.get(middleDayIndex).getTime()).toString().equals("今天")) {
                isToday = true;
            } else {
                isToday = false;
            }
        } else if (size == 1) {
            rightIb.setVisibility(View.INVISIBLE);
            leftIb.setVisibility(View.INVISIBLE);
        } else {
            leftIb.setVisibility(View.VISIBLE);
            rightIb.setVisibility(View.INVISIBLE);
        }
        showDateData();
    }

    /**
     * In today mode, the live BLE step count is used. Otherwise the history entry at
     * middleDayIndex is used, so that index must be valid whenever isToday is false. Both branches
     * dereference the HealthMessageBean, which must be loaded before this runs.
     */
    public void showDateData() {
        HealthMessageBean hmb = MainLogicManager.getInstance().getHealthMessageBean();
        List<HistoryMessageBean> hmbList = MainLogicManager.getInstance()
                .getHistoryMessageList();
        if (this.isToday) {
            int todayStepNum = BLEManager.getInstance().getTodayStepNum();
            DecimalFormat df = new DecimalFormat("0");
            String temp = df.format(todayStepNum * hmb.scale);
            this.heatNumTv.setText(temp);
            this.stepNumTv.setText(String.valueOf(todayStepNum));
        } else {
            HistoryMessageBean h = hmbList.get(middleDayIndex);
            DecimalFormat df = new DecimalFormat("0");
            String temp = df.format(h.getStepNum() * hmb.scale);
            this.heatNumTv.setText(temp);
            this.stepNumTv.setText(h.getStepNum() + "");
        }
    }

    /**
     * Moves the centre one day toward older entries. With size 3 and centre 2, the centre becomes
     * 1, with the right label at 2, the left label at 0, and both arrows visible. Moving from 1 to
     * 0 gives a left index of -1, which hides the left label and arrow. At the oldest end, only
     * the arrows are reset.
     */
    private void fromLeftAction() {
        List<HistoryMessageBean> hmbList = MainLogicManager.getInstance()
                .getHistoryMessageList();
        int size = hmbList.size();
        if (middleDayIndex >= 1) {
            middleDayIndex--;
            currentTv.setText(getDayStr(hmbList.get(middleDayIndex).getTime()));
            int rightDayIndex = middleDayIndex + 1;
            if (rightDayIndex < size) {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(getDayStr(hmbList.get(rightDayIndex).getTime()));
            }
            int leftDayIndex = middleDayIndex - 1;
            if (leftDayIndex < size && leftDayIndex >= 0) {
                leftTv.setVisibility(View.VISIBLE);
                leftTv.setText(getDayStr(hmbList.get(leftDayIndex).getTime()));
                leftIb.setVisibility(View.VISIBLE);
                rightIb.setVisibility(View.VISIBLE);
            } else if (leftDayIndex == -1) {
                leftTv.setVisibility(View.INVISIBLE);
                rightIb.setVisibility(View.VISIBLE);
                leftIb.setVisibility(View.INVISIBLE);
            }
            
            if (getDayStr(hmbList.get(middleDayIndex).getTime()).toString().equals("今天")) {
                isToday = true;
            } else {
                isToday = false;
            }
        } else if (size == 1) {
            rightIb.setVisibility(View.INVISIBLE);
            leftIb.setVisibility(View.INVISIBLE);
        } else {
            rightIb.setVisibility(View.VISIBLE);
            leftIb.setVisibility(View.INVISIBLE);
        }
        showDateData();
    }

    /**
     * what == 1 carries a BraceletDataBean. The screen updates only while the bracelet-open flag
     * is set and today is shown. A bean with zero steps is ignored, and the displayed count is
     * re-read from BLEManager.getTodayStepNum, not taken from the bean. what == 2 only shows a
     * read toast.
     */
    private Handler dataHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    BLEManager ble = BLEManager.getInstance();
                    if (ble.getOpenBraceletFlag() && isToday) {
                        bDB = (BraceletDataBean) msg.obj;
                        int braceletSteps = bDB.getSteps();
                        if (braceletSteps != 0) {
                            stepNumTv.setText(BLEManager.getInstance().getTodayStepNum() + "");
                            double todayHeat = BLEManager.getInstance().getTodayStepNum()
                                    * MainLogicManager.getInstance().getHealthMessageBean().scale;
                            DecimalFormat df = new DecimalFormat("0");
                            heatNumTv.setText(df.format(todayHeat));
                            float percent = MainLogicManager.getInstance().getWeekConsumPercent(
                                    "0") * 100;
                            weekConsumPercentRPB.setProgress(percent);
                            refuelWordTv.setText(getRefuleWordByPercent(percent));
                            setWeekConsum(String.valueOf(MainLogicManager.getInstance()
                                    .getHealthMessageBean().getThisWeekConsumHeat()));
                        }
                    }
                    break;
                case 2:
                    ToastUtil.getInstance().showLongToast(R.string.read_bracelet_data);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Handler sleepDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Closed before the switch, so the loading dialog ends for every reply code, including
            // unknown ones.
            ProgressDialogUtil.getInstance().closeProgressDialog();
            switch (what) {
                case 0:
                    List<SleepData> sleepDataList = BLEManager.getInstance().sleepDataList;
                    // calSleepTime must run before getBarRenderer because it sets maxValue, which
                    // setChartSettings reads for the Y-axis top.
                    calSleepTime(sleepDataList);
                    // The old chart view is removed so the container holds only the newly built
                    // chart.
                    chatSleep.removeAllViews();
                    barView = ChartFactory.getBarChartView(SportsPageActivity.this,
                            getBarDataset(sleepDataList), getBarRenderer(), BarChart.Type.STACKED);
                    barView.setBackgroundColor(Color.TRANSPARENT);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.leftMargin = 40;
                    chatSleep.addView(barView, ll);
                    break;
                case 2:
                    ToastUtil.getInstance().showShortToast(R.string.no_sleep_data);
                    break;

            }
            super.handleMessage(msg);
        }

        // Only records with sportSleepFlag count. Each one adds 15 minutes of total sleep. Each of
        // its eight sub-values (FF to MM) that lies in (0, 1] adds 2 minutes of deep sleep. For
        // example, 5 flagged records with 7 qualifying sub-values give 75 and 14 minutes, shown as
        // 1.25h and 0.23h after rounding half-up to two decimals.
        private void calSleepTime(List<SleepData> sleepDataList) {
            double totalSleepTime = 0;
            double deepSleepTime = 0;
            int tempAverage = 0;
            for (SleepData temp : sleepDataList) {
                if (temp.sportSleepFlag) {
                    totalSleepTime += 15;
                    if (temp.FF <= 1 && temp.FF > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.GG <= 1 && temp.GG > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.HH <= 1 && temp.HH > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.II <= 1 && temp.II > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.JJ <= 1 && temp.JJ > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.KK <= 1 && temp.KK > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.LL <= 1 && temp.LL > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.MM <= 1 && temp.MM > 0) {
                        deepSleepTime += 2;
                    }
                    if (temp.getAverageSleepData() > tempAverage) {
                        tempAverage = temp.getAverageSleepData();
                    }
                }
            }
            // The Y-axis top is the highest flagged average plus 3 as headroom, but it never goes
            // past the average once 128 is reached. An average of 100 gives 103; 126 would give
            // 129, so it stays at 126; 128 stays 128. With no flagged records the average is 0, so
            // the top becomes 3.
            if (tempAverage == 128) {
                maxValue = tempAverage;
            } else {
                maxValue = tempAverage + 3;
                if (maxValue >= 128) {
                    maxValue = tempAverage;
                }
            }
            double totalSleep = new BigDecimal(totalSleepTime / 60).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            totalSleepTv.setText(totalSleep + "h");
            double deepSleep = new BigDecimal(deepSleepTime / 60).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            deepSleepTv.setText(deepSleep + "h");
        }
    };
    private static final int MEDVALUE = 80;
    private static final int LIGHTVALUE = 128;
    private static final int DEEPVALUE = 1;
    private String title = "时间";
    /**
     * The Y-axis top shared by the chart builders. It starts at 128 for the placeholder chart and
     * is reassigned by calSleepTime before each rebuild.
     */
    private double maxValue = 128;

    /**
     * Both pages are inflated up front and kept in mSportsPageViews. Their views are bound before
     * the adapter is attached, so the adapter always returns fully initialised views.
     */
    private void initViewPage() {
        mSportsViewPager = (CustomViewPager) findViewById(R.id.sports_viewpage);
        LayoutInflater mLi = getLayoutInflater();
        View v1 = mLi.inflate(R.layout.layout_sports_page, null);
        View v2 = mLi.inflate(R.layout.sports_sleep, null);
        mSportsPageViews = new ArrayList<View>();
        mSportsPageViews.add(v1);
        mSportsPageViews.add(v2);
        initSportsView(v1);
        initSleepView(v2);
        mSportsViewPager.setScrollable(false);
        mSportsViewPager.setAdapter(new GuidePageAdapter());
        mSportsViewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    private void initSleepView(View view) {
        TextView switchButton = (TextView) view.findViewById(R.id.sports_sleep_title);
        deepSleepTv = (TextView) view.findViewById(R.id.deep_sleep_tv);
        totalSleepTv = (TextView) view.findViewById(R.id.total_sleep_tv);
        switchButton.setOnClickListener(this);

        initComponent(view);
    }

    private void initComponent(View view) {
        chatSleep = (LinearLayout) view.findViewById(R.id.chat_sleep);
        ArrayList<SleepData> informations = new ArrayList<SleepData>();
        // Creates 96 empty placeholder entries with timeIndex 1 to 96, one per bar, so the chart
        // shows its axes and time labels before any sleep data arrives.
        for (int i = 1; i < 97; i++) {
            SleepData tem = new SleepData();
            tem.timeIndex = i;
            informations.add(tem);
        }

        barView = ChartFactory.getBarChartView(this, getBarDataset(informations),
                getBarRenderer(), BarChart.Type.STACKED);
        barView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.leftMargin = 40;
        chatSleep.addView(barView, ll);
    }

    /**
     * Builds the chart renderer: one colour for the single series, legend hidden, and the shared
     * axis settings from setChartSettings.
     */
    public XYMultipleSeriesRenderer getBarRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(Color.rgb(82, 224, 192));
        r.setShowLegendItem(false);
        renderer.addSeriesRenderer(r);
        setChartSettings(renderer);
        return renderer;
    }

    private void setChartSettings(XYMultipleSeriesRenderer renderer) {
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        renderer.setShowAxes(true);
        renderer.setAxesColor(getResources().getColor(R.color.green_deep));
        renderer.setYLabelsColor(0, getResources().getColor(R.color.green_chart_label));
        renderer.setXLabelsColor(getResources().getColor(R.color.green_chart_label));
        renderer.setLabelsTextSize(27f);
        renderer.setLegendTextSize(12f);
        renderer.setAxisTitleTextSize(15f);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setAntialiasing(true);
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(true, false);
        // The visible X window covers slots 0 to 17. Panning is horizontal only, held to X from -5
        // to 100 by setPanLimits, and zoom is off.
        renderer.setXAxisMin(0);
        renderer.setXAxisMax(17);
        renderer.setXLabels(7);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(maxValue);// Y轴最大坐标值
        renderer.setPanLimits(new double[] {
                -5, 100, -10, 0
        });
        // Automatic label counts are set to zero so only the text labels added below appear. The
        // later setXLabels(0) supersedes the earlier setXLabels(7).
        renderer.setYLabels(0);
        renderer.setShowGrid(false);
        renderer.setXLabels(0);
        renderer.setBarSpacing(.5);
        renderer.setZoomButtonsVisible(false);
        // The colour int has zero alpha, so the margin area is fully transparent.
        renderer.setMarginsColor(0x888888);
        // The array is top, left, bottom and right margins in pixels. The bottom and right values
        // leave room for the time and depth labels.
        renderer.setMargins(new int[] {
                0, 1, 20, 40
        });

        // Slots 0 to 96 are labelled so that every 4th slot gets an hour, hour = i / 4,
        // zero-padded below 10. Slot 36 reads "09:00" and slot 52 reads "13:00"; all other slots
        // get a blank label.
        for (int i = 0; i <= 96; i++) {
            int remainder = i % 4;
            if (remainder == 0) {
                String time;
                int hour = i / 4;
                if (hour < 10) {
                    time = "0" + hour + ":00";
                } else {
                    time = hour + ":00";
                }
                renderer.addXTextLabel(i, time);
            } else {
                renderer.addXTextLabel(i, "");
            }
        }
        renderer.addYTextLabel(0, "深度");
        // The light-sleep label sits at nine tenths of maxValue, so with 128 it appears at 115.2.
        renderer.addYTextLabel(this.maxValue / 10 * 9, "浅度");
    }

    /**
     * Builds a single series with one value per SleepData, the average sleep value, in list order.
     */
    private XYMultipleSeriesDataset getBarDataset(List<SleepData> informations) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        CategorySeries series = new CategorySeries("");
        for (SleepData information : informations) {
            series.add(information.getAverageSleepData());
        }
        dataset.addSeries(series.toXYSeries());
        return dataset;
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * Serves the same two stored views each time. instantiateItem adds the view at that position
     * to the pager and destroyItem removes it, and isViewFromObject compares by identity. No state
     * is saved.
     */
    private class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSportsPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mSportsPageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mSportsPageViews.get(position));
            return mSportsPageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    @Override
    protected void onResume() {
        // StatService page tracking is started here and paired with the onPause call.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // thread is non-null here because iniData always creates it from onCreate, and the
        // interrupt ends its polling loop.
        thread.interrupt();
        super.onDestroy();
    }

}
