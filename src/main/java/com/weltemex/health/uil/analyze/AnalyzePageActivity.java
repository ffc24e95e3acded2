/*
 * Shows the user's step or calorie history as a line chart over one or six months, with total and
 * average figures above it. Selecting a period sends two service requests, one for the totals and
 * one for the per-period series, and onJsonResponse stores their results in fields and redraws the
 * chart. Switching between steps and calories only redraws from data already held. Clicks go
 * through monthUIHandler, which updates the two shared flags, the tab styling and the chart, in
 * that order. Calorie values are step values times the scale from the application's health
 * message, and they are not computed when that message is null.
 */
package com.weltemex.health.uil.analyze;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.adapter.MotionData;
import com.weltemex.health.ctl.net.service.HomeMainService;
import com.weltemex.health.ctl.net.service.HomeSportService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AnalyzePageActivity extends BaseActivity implements View.OnClickListener {

    private TextView footStepTv, heatTv, oneMonthTv, sixMonthTv;
    private TextView averageTv, totalTv, oneMonthLineTv, sixMonthLineTv, pingjunStep;
    private ImageButton footStepArrowsIB, heatArrowsIB;
    private ImageView renliangIv, jiaobuShuIv;
    private RelativeLayout oneMonthRl, sixMonthRl;

    private GraphicalView graphicalView;
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private LinearLayout chatLl;

    /**
     * True shows the one-month view and false the six-month view; month clicks set it, and every
     * chart refresh reads it together with stepOrHeatFlag.
     */
    private boolean oneOrSixMonthFlag = true;
    /**
     * True shows steps and false shows calories; switching months always resets it to true.
     */
    private boolean stepOrHeatFlag = true;
    /**
     * Totals and averages from the reqFlag 0 response, truncated to whole numbers; the heat pair
     * keeps its previous value (0 at start) when no health message is available.
     */
    private int totalStep, totalHeat, averageStep, averageHeat;
    /**
     * Chart type codes passed to updateChartData; refreshChartData picks one of them from the two
     * flags.
     */
    private final int OneMonthStepCode = 1;
    private final int OneMonthHeatCode = 2;
    private final int SixMonthStepCode = 3;
    private final int SixMonthHeatCode = 4;

    /**
     * Filled together with timeList from the reqFlag 2 response, so the same index gives a point's
     * value and its label; heatDatas stays empty when no health message exists.
     */
    private List<Integer> stepDatas = new ArrayList<Integer>();//步数
    private List<Integer> heatDatas = new ArrayList<Integer>();//热量

    private List<String> timeList = new ArrayList<String>();//时间

    /**
     * The fixed x range of 0 to 6 with six numeric labels is re-applied before every redraw;
     * getYLabelMaxValue replaces yMax on each redraw, and 3000 is only its starting value.
     */
    private double xMax = 6;
    private double xMin = 0;
    private int xSpace = 6;
    private double yMax = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_analyze_page);
        // Views must be bound before iniData, which styles them and attaches the chart to chatLl.
        iniView();
        iniData();
    }

    /**
     * Both flags start as true, meaning one month and steps. iniChart must run before any
     * updateChartData call, because that uses mDataset, mRenderer and graphicalView.
     */
    private void iniData() {
        oneOrSixMonthFlag = true;
        stepOrHeatFlag = true;
        selectMonthState(oneOrSixMonthFlag);
        footStepHeatUIState(stepOrHeatFlag);
        iniChart();
        // Draws the first chart from the still empty lists, which gives an empty series and the
        // default y maximum of 3000.
        updateChartData(OneMonthStepCode);
    }

    /**
     * 初始化图表
     */
    private void iniChart() {
        mDataset = new XYMultipleSeriesDataset();
        // The dataset always holds exactly one series at index 0; updateChartData removes it and
        // collectionDataXY adds its replacement.
        XYSeries series = new XYSeries("", 0);
        mDataset.addSeries(series);

        mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        mRenderer.setAxisTitleTextSize(15);
        mRenderer.setAxesColor(getResources().getColor(R.color.transparent));
        mRenderer.setPanEnabled(false);

        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.green_chart_label));
        mRenderer.setXLabelsColor(getResources().getColor(R.color.green_chart_label));

        mRenderer.setLabelsTextSize(14);
        mRenderer.setLegendTextSize(12);
        mRenderer.setPointSize(5f);

        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(yMax);
        mRenderer.setYLabels(4);
        //设置Y轴标签右对齐
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        // updateChartData overwrites this title on every redraw, including the first one made in
        // iniData.
        mRenderer.setYTitle("单位/大卡", 0);

        mRenderer.setXAxisMax(xMax);
        mRenderer.setXAxisMin(xMin);
        mRenderer.setXLabels(xSpace);
        mRenderer.setXTitle("单位/日期");

        mRenderer.setShowGridX(true);

        mRenderer.setGridColor(getResources().getColor(R.color.green_deep));

        mRenderer.setZoomEnabled(false, false);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setAntialiasing(true);

        mRenderer.setMargins(new int[]{50, 50, 0, 30});

        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(Color.WHITE);
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(true);
        r.setDisplayChartValues(true);
        r.setDisplayBoundingPoints(false);
        r.setChartValuesTextSize(12);
        r.setGradientEnabled(false);
        r.setChartValuesSpacing(15);
        r.setShowLegendItem(false);
        r.setLineWidth(2);

        mRenderer.addSeriesRenderer(r);
        // 0x888888 has a zero alpha byte, so as an ARGB colour it paints the margin area fully
        // transparent.
        mRenderer.setMarginsColor(0x888888);

        // The view is created once; later redraws change mDataset and mRenderer in place and
        // invalidate this view instead of building a new one.
        graphicalView = ChartFactory.getLineChartView(this, mDataset, mRenderer);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) chatLl.getLayoutParams();
        // The height is 320 pixels whatever the screen density, and the width follows the screen
        // width held by MyApplication.
        ll.height = 320;
        ll.width = MyApplication.screenWidth;
        chatLl.setLayoutParams(ll);
        chatLl.addView(graphicalView);
    }

    /**
     * 一月或六月选择状态
     */
    private void selectMonthState(boolean flag) {
        if (flag) {
            oneMonthTv.setTextColor(getResources().getColor(R.color.white));
            oneMonthLineTv.setVisibility(View.VISIBLE);
            sixMonthTv.setTextColor(getResources().getColor(R.color.sport_text_gray));
            sixMonthLineTv.setVisibility(View.INVISIBLE);
            // Each tap on a month tab sends both requests again. The second arguments, 0 and 2,
            // match the reqFlag values that onJsonResponse switches on, and the third argument is
            // 2 for one month and 3 for six months.
            sendRequest(new HomeMainService(), 0, 2); // 获取总步数和平均步数
            sendRequest(new HomeSportService(), 2, 2); // 获取一个月的步数
        } else {
            oneMonthTv.setTextColor(getResources().getColor(R.color.sport_text_gray));
            oneMonthLineTv.setVisibility(View.INVISIBLE);
            sixMonthTv.setTextColor(getResources().getColor(R.color.white));
            sixMonthLineTv.setVisibility(View.VISIBLE);
            sendRequest(new HomeMainService(), 0, 3); // 获取总步数和平均步数
            sendRequest(new HomeSportService(), 2, 3); // 获取六个月的步数
        }
    }

    /**
     * 步数卡路里状态切换
     */
    private void footStepHeatUIState(boolean flag) {
        // The visible arrow marks the current mode, and onClick reads its visibility to ignore
        // taps on the mode already shown; the two icons swap backgrounds between modes.
        if (flag) {
            footStepArrowsIB.setVisibility(View.VISIBLE);
            heatArrowsIB.setVisibility(View.INVISIBLE);
            pingjunStep.setText(R.string.pingjun_step);
            jiaobuShuIv.setBackgroundResource(R.drawable.step);
            renliangIv.setBackgroundResource(R.drawable.circle);
        } else {
            footStepArrowsIB.setVisibility(View.INVISIBLE);
            heatArrowsIB.setVisibility(View.VISIBLE);
            pingjunStep.setText(R.string.mlr_str);
            renliangIv.setBackgroundResource(R.drawable.step);
            jiaobuShuIv.setBackgroundResource(R.drawable.circle);
        }
    }

    private void iniView() {
        footStepTv = (TextView) findViewById(R.id.footstep_tv);
        heatTv = (TextView) findViewById(R.id.heat_tv);
        // Only the two mode labels and the two month layouts take clicks here; the arrow buttons
        // are only shown or hidden.
        footStepTv.setOnClickListener(this);
        heatTv.setOnClickListener(this);

        footStepArrowsIB = (ImageButton) findViewById(R.id.footstep_arrows_ib);
        heatArrowsIB = (ImageButton) findViewById(R.id.heat_arrows_ib);

        oneMonthTv = (TextView) findViewById(R.id.one_month_tv);
        oneMonthLineTv = (TextView) findViewById(R.id.one_month_line);
        sixMonthLineTv = (TextView) findViewById(R.id.six_month_line);
        sixMonthTv = (TextView) findViewById(R.id.six_month_tv);
        oneMonthRl = (RelativeLayout) findViewById(R.id.one_month_rl);
        sixMonthRl = (RelativeLayout) findViewById(R.id.six_month_rl);
        oneMonthRl.setOnClickListener(this);
        sixMonthRl.setOnClickListener(this);

        chatLl = (LinearLayout) findViewById(R.id.chat_ll);

        averageTv = (TextView) findViewById(R.id.average_tv);
        totalTv = (TextView) findViewById(R.id.total_tv);
        pingjunStep = (TextView) findViewById(R.id.step_jiaobu);
        jiaobuShuIv = (ImageView) findViewById(R.id.bushu_tv);
        renliangIv = (ImageView) findViewById(R.id.renniang_tv);
    }


    @Override
    protected void onJsonResponse(Map<String, Object> resultMap) {
        super.onJsonResponse(resultMap);
        // Responses with any other reqFlag are ignored, and both handled cases end by redrawing
        // with the current flags.
        switch ((Integer) resultMap.get("reqFlag")) {
            case 0:
                // Values arrive as text that may hold decimals, so they are parsed as double and
                // truncated; for example "8456.9" becomes 8456.
                totalStep = (int) (Double.parseDouble(resultMap.get("total").toString()));
                averageStep = (int) (Double.parseDouble(resultMap.get("average").toString()));
                Log.e("totalStep", "totalStep-->" + totalStep);
                if (MyApplication.getInstance().getHealthMessage() != null) {
                    // Calories are steps times the health message scale; with a scale of 0.05,
                    // 8456 steps give 422.8, truncated to 422.
                    totalHeat = (int) (totalStep * MyApplication.getInstance().getHealthMessage()
                            .getScale());
                    averageHeat = (int) (averageStep * MyApplication.getInstance().getHealthMessage()
                            .getScale());
                }
                refreshChartData(oneOrSixMonthFlag, stepOrHeatFlag);
                break;
            case 2:
                List<MotionData> motionDatas = (List<MotionData>) resultMap.get("motionData");
                // A null list keeps the previous series and labels, and the chart is redrawn from
                // them.
                if (motionDatas != null) {
                    stepDatas.clear();
                    heatDatas.clear();
                    timeList.clear();
                    for (int i = 0; i < motionDatas.size(); i++) {
                        int stepData = (int) Double.parseDouble(motionDatas.get(i).getData());
                        stepDatas.add(stepData);
                        int heatData;
                        if (MyApplication.getInstance().getHealthMessage() != null) {
                            // Heat is computed from the unrounded value, so with data "1234.7" and
                            // a scale of 0.04 the step point is 1234 but the heat point is (int)
                            // 49.388 = 49.
                            heatData = (int) (Double.parseDouble(motionDatas.get(i).getData())
                                    * MyApplication.getInstance().getHealthMessage().getScale());
                            heatDatas.add(heatData);
                        }
                        // A time is added on every pass, which keeps timeList the same length as
                        // stepDatas.
                        timeList.add(motionDatas.get(i).getTime());
                    }
                }
                refreshChartData(oneOrSixMonthFlag, stepOrHeatFlag);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_month_rl:
                // Month taps always go through, even on the tab already selected, and so request
                // the data again.
                monthUIHandler.sendEmptyMessage(0);
                break;
            case R.id.six_month_rl:
                monthUIHandler.sendEmptyMessage(1);
                break;
            case R.id.footstep_tv:
                int footStepIn = footStepArrowsIB.getVisibility();
                // Steps are selected only when the step arrow is hidden, meaning calories are
                // showing; message 3 then switches back without a request.
                if (footStepIn == View.INVISIBLE) {
                    monthUIHandler.sendEmptyMessage(3);
                }
                break;
            case R.id.heat_tv:
                int heatIn = heatArrowsIB.getVisibility();
                if (heatIn == View.INVISIBLE) {
                    monthUIHandler.sendEmptyMessage(2);
                }
                break;
        }
    }

    /**
     * 根据步数卡路里、一月六月两种状态刷新图表
     *
     * @param monthFlag 一月六月
     * @param footHeat  根据步数卡路里
     */
    public void refreshChartData(boolean monthFlag, boolean footHeat) {
        if (monthFlag) {
            if (footHeat) {
                updateChartData(OneMonthStepCode);
            } else {
                updateChartData(OneMonthHeatCode);
            }
        } else {
            if (footHeat) {
                updateChartData(SixMonthStepCode);
            } else {
                updateChartData(SixMonthHeatCode);
            }
        }
    }


    /**
     * @param chartType 图表类型：1一月步数，2一月热量，3六月步数，4六月热量
     */
    protected void updateChartData(int chartType) {
        List<Integer> xD = new ArrayList<Integer>();
        // Drops the single series so that collectionDataXY can add a fresh one at index 0.
        mDataset.removeSeries(0);

        // collectionDataXY sets the label count to 0 when there is data, so the axis range and the
        // six numeric labels are restored here before each redraw.
        mRenderer.setXAxisMax(xMax);
        mRenderer.setXAxisMin(xMin);
        mRenderer.setXLabels(xSpace);


        // X positions 0 to 5, one for each data point in list order.
        for (int i = 0; i < 6; i++) {
            xD.add(i);
        }
        // The averages, totals and y title follow steps or calories, while the x title reads dates
        // for one month and months for six. Both period codes draw the same lists, which hold
        // whichever period was loaded last.
        if (chartType == OneMonthStepCode) {
            averageTv.setText(String.valueOf(averageStep));
            totalTv.setText(String.valueOf(totalStep));
            mRenderer.setYTitle("单位/步", 0);
            mRenderer.setXTitle("单位/日期");
            collectionDataXY(xD, stepDatas);
        } else if (chartType == OneMonthHeatCode) {
            averageTv.setText(String.valueOf(averageHeat));
            totalTv.setText(String.valueOf(totalHeat));
            mRenderer.setYTitle("单位/大卡", 0);
            mRenderer.setXTitle("单位/日期");
            collectionDataXY(xD, heatDatas);
        } else if (chartType == SixMonthStepCode) {
            averageTv.setText(String.valueOf(averageStep));
            totalTv.setText(String.valueOf(totalStep));
            mRenderer.setYTitle("单位/步", 0);
            mRenderer.setXTitle("单位/月份");
            collectionDataXY(xD, stepDatas);
        } else if (chartType == SixMonthHeatCode) {
            averageTv.setText(String.valueOf(averageHeat));
            totalTv.setText(String.valueOf(totalHeat));
            mRenderer.setYTitle("单位/大卡", 0);
            mRenderer.setXTitle("单位/月份");
            collectionDataXY(xD, heatDatas);
        }

    }

    /**
     * 用数组数据将xy坐标添加到chart中
     */
    private void collectionDataXY(List<Integer> xD, List<Integer> yD) {
        XYSeries series = new XYSeries("", 0);
        int size = yD.size();
        // With no data the series stays empty and the numeric x labels remain.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                series.add(xD.get(i), yD.get(i));
                // timeList supplies each point's text label at the same index.
                mRenderer.addXTextLabel(xD.get(i), timeList.get(i));
            }
            // Zero numeric labels leaves only the text labels added above on the x axis.
            mRenderer.setXLabels(0);
        }
        mDataset.addSeries(series);
        // The y maximum is recomputed from the plotted values on every redraw, then the view is
        // invalidated so it repaints with the changed dataset and renderer.
        yMax = getYLabelMaxValue(yD);
        mRenderer.setYAxisMax(yMax);
        graphicalView.invalidate();
    }

    /**
     * 确定y坐标最大值
     */
    private double getYLabelMaxValue(List<Integer> yD) {
        double declareYLable = 3000;
        if (yD.size() > 0) {
            // Sorting a copy of the list puts the largest value last.
            Object[] arr = yD.toArray();
            Arrays.sort(arr);
            double maxValue = Double.parseDouble(String.valueOf(arr[arr.length - 1]));
            // The value is read through its double text, such as "1234.0", and the digits before
            // the point give the integer part and its length.
            String intMaxStr = String.valueOf(maxValue);
            String intNum = intMaxStr.substring(0, intMaxStr.indexOf("."));
            char[] maxChar = intNum.toCharArray();
            int index = maxChar.length;
            char firstMaxChar = maxChar[0];

            // Rounds the maximum up to a step of half the leading power of ten. For 1234 the
            // second digit, 2, is below 5, giving 15 × 10^2 = 1500; for 1789 it is 7, giving (1 +
            // 1) × 10^3 = 2000.
            if (index >= 2) {
                char secondMaxChar = maxChar[1];
                if (Integer.parseInt(secondMaxChar + "") >= 5) {
                    declareYLable = (Integer.parseInt(firstMaxChar + "") + 1) * (Math.pow(10, index - 1));
                } else {
                    declareYLable = Integer.parseInt(firstMaxChar + "5") * (Math.pow(10, index - 2));
                }
            } else {
                // Any one-digit maximum, including 0, gives an axis top of 10.
                declareYLable = 10;
            }
        } else {
            // An empty list keeps the default top of 3000.
            declareYLable = 3000;
        }
        return declareYLable;
    }

    // 切换一个月或六个月的Ui变化
    private Handler monthUIHandler = new Handler() {
        // Created without a looper argument at field initialization, so it handles messages on the
        // thread that builds the activity. Messages 0 and 1 pick one or six months, reset to steps
        // and request fresh data before redrawing with what is held now; messages 2 and 3 switch
        // to calories or steps and only redraw.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                oneOrSixMonthFlag = true;
                stepOrHeatFlag = true;
                selectMonthState(oneOrSixMonthFlag);
                footStepHeatUIState(true);
                // This redraw uses the previous data until the new responses arrive and
                // onJsonResponse redraws again.
                refreshChartData(oneOrSixMonthFlag, true);
            } else if (msg.what == 1) {
                oneOrSixMonthFlag = false;
                stepOrHeatFlag = true;
                selectMonthState(oneOrSixMonthFlag);
                footStepHeatUIState(true);
                refreshChartData(oneOrSixMonthFlag, true);
            } else if (msg.what == 2) {
                stepOrHeatFlag = false;
                footStepHeatUIState(false);
                refreshChartData(oneOrSixMonthFlag, false);
            } else if (msg.what == 3) {
                stepOrHeatFlag = true;
                footStepHeatUIState(true);
                refreshChartData(oneOrSixMonthFlag, true);
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page to the statistics service on each resume, and onPause reports the
        // matching pause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

}
