/*
 * Drives the home screen that shows weekly and daily heat, the weekly target, health age and a
 * comparison prompt, and it uploads locally stored step rows. On creation it starts a chain of
 * requests. The health data response (flag 4) fills the bean and asks for weekly totals (flag 2).
 * That response sets totalDay and then asks for sport history (flag 1), which sums the week's
 * earlier days into totalHeat and restores today's step counters. Two timers post to
 * consumeHandler: one refreshes today's and the week's heat every 300 ms from the live step count,
 * and one uploads stored rows with new steps every five minutes. The upload response (flag 3) then
 * rewrites the local table. The MainLogicManager and BLEManager singletons hold the health bean
 * and step counters that these paths read and write.
 */
package com.weltemex.health.uil.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.HealthMessageBean;
import com.weltemex.health.bean.HistoryMessageBean;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.db.SportHistoryDao;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.ctl.net.service.GetHealthDefeatService;
import com.weltemex.health.ctl.net.service.HomeMainService;
import com.weltemex.health.ctl.net.service.HomeSportService;
import com.weltemex.health.ctl.net.service.QueryHealthDataService;
import com.weltemex.health.ctl.net.service.UploadMotionService;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.lcl.MainLogicManager;
import com.weltemex.health.uil.myview.RoundProgressBar;
import com.weltemex.health.uil.service.StepDetector;
import com.weltemex.health.uil.user.ConsultActivity;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomePageActivity extends BaseActivity{
	/**比拼提示*/
	private TextView beatPromptTv;
	/**百分号*/
	private TextView progressTv;
	//本周目标*
	private TextView thisWeekConsumeTv;
	//今日消耗热量
	private TextView todayCosumeTv;
	/**健康年龄*/
	private TextView healthAgeTv;
	/**cap + hot*/
	private TextView weekConsumeTV;
	/**进度条*/
	private RoundProgressBar mRoundProgressBar;
	/**跟教练聊聊*/
	private LinearLayout consult;
	/**定时上传*/
	private Timer uploadTimer = null;
	/**
	 * Refresh timer; it posts what == 0 to consumeHandler every 300 ms.
	 */
	private Timer timer;
	/**上传列表*/
	private List<UploadSportBean> uploadList;
	/**本周消耗总热量*/
	private int  totalHeat = 0;
	/**总天数*/
	private int  totalDay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home_page_new);
		// Rows stored for this user; case 1 looks here for a row dated today.
		uploadList=SportHistoryDao.getInstance().queryAllUpload(UserInfoDao.getInstance().getId(this));
		uploadTimer = new Timer();
		// TimerTask runs on a background thread, so it only posts a message and leaves all view
		// updates to consumeHandler. The first run comes after five minutes, then it repeats every
		// five minutes.
		uploadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				consumeHandler.sendEmptyMessage(1);//检查并上传新增步数
			}
		}, 300000, 300000);
		iniView();
		// Fills the views from whatever bean the singleton already holds, before any server data
		// arrives.
		iniData(MainLogicManager.getInstance().getHealthMessageBean());
		// Flag 4 starts the chain 4 → 2 → 1 handled in onJsonResponse.
		sendRequestShowing(new QueryHealthDataService(), false, 4);
		sendRequest(new GetHealthDefeatService(), 1006);
		TimerTask t = new TimerTask() {

			@Override
			public void run() {

				consumeHandler.sendEmptyMessage(0);

			}
		};
		timer = new Timer();
		// First refresh after 1 s, then every 300 ms until onDestroy cancels it.
		timer.schedule(t, 1000, 300);
	}

	/**
	 * Built without an explicit Looper, so it is bound to the thread that creates the activity,
	 * and messages from the timer threads are handled where views may be touched.
	 */
	private Handler consumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (MainLogicManager.getInstance().getHealthMessageBean() != null) {
					// Heat is steps times the bean's scale, rounded. For example, 5000 steps at
					// scale 0.04 gives 200.
					int todayHeat = (int)Math.round(BLEManager.getInstance().getTodayStepNum() * MainLogicManager.getInstance().getHealthMessageBean().scale);
					todayCosumeTv.setText(String.valueOf(todayHeat));
					// The week's heat is the earlier days' sum from getTotalHeat plus today. With
					// totalHeat 800 and todayHeat 200, it is set to 1000.
					MainLogicManager.getInstance().getHealthMessageBean().setThisWeekConsumHeat(totalHeat + todayHeat);
					setWeekConsum(MainLogicManager.getInstance().getHealthMessageBean().getThisWeekConsumHeat()+"");
					// The fraction is scaled to a percentage and truncated by the int cast, so
					// 0.456 shows as 45%.
					int progress =(int) (MainLogicManager.getInstance().getWeekConsumPercent("0")*100);
					progressTv.setText(progress+"%");
				}
			}else if(msg.what == 1){
				stepNumTimeCompare();// 检查并上传新增步数
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 设置本周消耗数据
	 * @param weekTemp	本周消耗数据
	 */
	private void setWeekConsum(String weekTemp){
		String weekConsumStr = getString(R.string.home_comsume_cap);
		// The index is taken from the template before replacement, so the span starts where the
		// first "*" stood and covers exactly the inserted text. If "*" sits at index 4 and the
		// value is "1250", the span covers 4 to 8.
		int  weekIndex = weekConsumStr.indexOf("*");
		SpannableString ss = new SpannableString(weekConsumStr.replace("*", weekTemp));
		// 50 is a size in pixels and enlarges only the number.
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(50);
		ss.setSpan(span, weekIndex, weekIndex+weekTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		weekConsumeTV.setText(ss);
	}

	/**
	 * 初始化数据
	 */
	private void iniData(HealthMessageBean hmb){
		//本周目标
		thisWeekConsumeTv.setText(String.valueOf(hmb.target));
		healthAgeTv.setText(String.valueOf(hmb.healthAge));
		// Both callers pass the singleton's bean, so reading the week's heat from the singleton
		// here matches hmb.
		setWeekConsum(MainLogicManager.getInstance().getHealthMessageBean().getThisWeekConsumHeat()+"");
	}

	/**
	 * 初始化视图
	 */
	private void iniView() {
		weekConsumeTV = (TextView) findViewById(R.id.comsume_cap_tv);
		beatPromptTv = (TextView)findViewById(R.id.beat_tv);
		progressTv = (TextView)findViewById(R.id.progress_tv);
		/**本周目标*/
		thisWeekConsumeTv =(TextView)findViewById(R.id.this_week_heat_goal);
		//今日消耗热量
		todayCosumeTv = (TextView)findViewById(R.id.today_consume_tv);
		/**健康年龄*/
		healthAgeTv=(TextView)findViewById(R.id.health_year_tv);
		/**跟教练聊聊*/
		consult=(LinearLayout) findViewById(R.id.consult);
		consult.setOnClickListener(this);
		// Shows 0% until the flag 1006 response supplies the real value.
		beatPercent("0");
	}
	
	
	/**
	 * 
	 * @param percentStr 百分比
	 */
	private void beatPercent(String percentStr){
		String beatPromptStr = getString(R.string.home_beat_prompt);
		// The percent sign is part of the enlarged span. For example, "35" becomes "35%", and the
		// span is 3 characters long.
		String beatPromptTemp = percentStr+"%";
		int  beatIndex = beatPromptStr.indexOf("*");
		SpannableString ss = new SpannableString(beatPromptStr.replace("*", beatPromptTemp));
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(40);
		ss.setSpan(span, beatIndex, beatIndex+beatPromptTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		beatPromptTv.setText(ss);
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> mapObject) {
		// An empty response map is ignored.
		if (mapObject.size() > 0) {
			// reqFlag is the flag the request was sent with, and it selects the branch below.
			int requestMsg = (Integer) mapObject.get("reqFlag");
			switch (requestMsg) {
				case 1:
					//从服务器取运动历史数据计算数据
					MainLogicManager.getInstance().reSort();
					List<HistoryMessageBean> hmbL = MainLogicManager.getInstance().getHistoryMessageList();
					totalHeat = getTotalHeat(hmbL);
					Log.e("totalHeat","totalHeat-->"+totalHeat);
					// Compared by exact equality with stored row times and history times, so all
					// of them must use the same day value.
					long todayData = Util.getCurrentData();
					boolean flag = false;
					if(uploadList != null){
						for(int i = 0;i<uploadList.size();i++){
							UploadSportBean uploadSportBean = uploadList.get(i);
							long temTime = uploadSportBean.getTime();
							if(temTime == todayData){
								flag = true;
								// Loads the saved counts for today into the shared step state, so
								// counting goes on from the stored values.
								StepDetector.CURRENT_STEP = uploadSportBean.getStepNum();
								BLEManager.getInstance().setPhoneStepNum(uploadSportBean.getStepNum());
								BLEManager.getInstance().setBraceletStepNum(uploadSportBean.getBraceletStepNum());
								BLEManager.getInstance().setTodayAddStep(uploadSportBean.getAddStepNum());
								// Today's total is the last history entry's steps plus steps added
								// locally. For example, 4000 + 1200 gives 5200.
								int todayStep = hmbL.get(hmbL.size()-1).getStepNum()+uploadSportBean.getAddStepNum();
								//今日总步数
								BLEManager.getInstance().setTodayStepNum(todayStep);
								int todayHeat = (int)Math.round(todayStep * MainLogicManager.getInstance().getHealthMessageBean().scale);
								todayCosumeTv.setText(String.valueOf(todayHeat));
								//本周消耗
								MainLogicManager.getInstance().getHealthMessageBean().setThisWeekConsumHeat(totalHeat+todayHeat);
								Log.i("本周消耗","ThisWeekConsumHeat-->"+(totalHeat+todayHeat));
								setWeekConsum(MainLogicManager.getInstance().getHealthMessageBean().getThisWeekConsumHeat()+"");
								// Stops at the first row dated today.
								break;
							}
						}
					}
					// With no local row for today, today's heat is shown only when the last
					// history entry is dated today. Otherwise 0 is shown and today's count is 0.
					// The added-step counter is reset.
					if(!flag){
						// Both here and in the loop above, the last entry is read without a size
						// check, so a non-empty history is assumed.
						HistoryMessageBean bean = hmbL.get(hmbL.size() - 1);
						int todayHeat = (int)Math.round(bean.getStepNum() * MainLogicManager.getInstance().getHealthMessageBean().scale);
						if(bean.getTime() == todayData){
							BLEManager.getInstance().setPhoneStepNum(0);
							todayCosumeTv.setText(String.valueOf(todayHeat));
						}else{
							todayHeat = 0;
							todayCosumeTv.setText("0");
						}
						BLEManager.getInstance().setTodayStepNum(bean.getTime() == todayData ? bean.getStepNum() : 0);
						BLEManager.getInstance().setTodayAddStep(0);//重新计数为零
						//本周总消耗
						MainLogicManager.getInstance().getHealthMessageBean().setThisWeekConsumHeat(totalHeat+todayHeat);
						setWeekConsum(MainLogicManager.getInstance().getHealthMessageBean().getThisWeekConsumHeat()+"");
					}
					//让比拼提示获取焦点
		     		beatPromptTv.setFocusable(true);
					beatPromptTv.setFocusableInTouchMode(true);
					beatPromptTv.requestFocus();
					beatPromptTv.requestFocusFromTouch();
					break;
				case 2:
					//取本周总天数，计算总热量
					String thisWeekTotalFootStr = (String) mapObject.get("total");
					// The server sends these counts as strings. Integer.parseInt throws on null or
					// non-numeric text.
					int thisWeekTotalFoot = Integer.parseInt(thisWeekTotalFootStr);
					String daysStr = (String) mapObject.get("days");		
					totalDay = Integer.parseInt(daysStr);
					Log.e("totalDay","totalDay-->"+totalDay);
					MainLogicManager.getInstance().getHealthMessageBean().setThisWeekSteps(thisWeekTotalFoot);
					// History is requested only after totalDay is set, because getTotalHeat in
					// case 1 depends on it.
					sendRequest(new HomeSportService(), 1, 1);//历史日数
					break;
				case 3:
					String userId= PreferenceUtils.getString(HomePageActivity.this, "uid");
					// After a successful upload, the user's stored rows are cleared and replaced
					// by one row for today with the current phone and bracelet counts.
					SportHistoryDao.getInstance().emptyHistoryMessage(userId);//先清除数据
					long currentData = Util.getCurrentData();
					BLEManager ble=BLEManager.getInstance();
					int phoneStepNum = ble.getPhoneStepNum();
					int braceletStepNum = ble.getBraceletStepNum();
						UploadSportBean u = new UploadSportBean(braceletStepNum,phoneStepNum,currentData, userId, 0);//清除后重新添加当日数据
						SportHistoryDao.getInstance().addOneData(u);
					// With the added-step counter at zero, the next five-minute check finds
					// nothing new until more steps arrive.
					ble.setTodayAddStep(0);
					break;
				case 4: 
					MainLogicManager.getInstance().parseMapToHealthMessage(mapObject);
					iniData(MainLogicManager.getInstance().getHealthMessageBean());
					// Weekly totals are requested only after the health bean is parsed, since case
					// 2 writes into that bean.
					sendRequest(new HomeMainService(), 2, 1);//综合信息
					break;
				case 1006:
					// The server's msg text is put in place of the prompt's "*" placeholder.
					beatPercent((String)mapObject.get("msg"));
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 有新增步数时上传运动数据
	 */
	private  void stepNumTimeCompare(){
		// Re-read on every check so that rows written since creation, including the row rewritten
		// by case 3, are seen.
		uploadList = SportHistoryDao.getInstance().queryAllUpload(PreferenceUtils.getString(this,
				"uid"));
			boolean isUpload = false;
			// A null or empty list sends nothing and logs nothing.
			if (uploadList != null && uploadList.size() > 0) {
				for (int i = 0; i < uploadList.size(); i++) {
					UploadSportBean u = uploadList.get(i);
					if (u.getAddStepNum() > 0) {
						isUpload = true;
						break;
					}
				}
				if (isUpload) {
					UploadMotionService uploadService = new UploadMotionService();
					// The whole list is uploaded, not only the rows with added steps. The response
					// comes back as flag 3.
					uploadService.setUploadSportList(uploadList);
					sendRequest(uploadService, 3);

				} else {
					Log.i("stepNumTimeCompare", "没有需要上传的数据");
				}

			}
		}

	@Override
	protected void onResume() {
		super.onResume();
		// This call is paired with onPause so the statistics SDK can measure time spent on this
		// page.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Stops the five-minute upload checks and the 300 ms redraw.
		uploadTimer.cancel();
		uploadTimer=null;
		timer.cancel();
		super.onDestroy();
		
	}

	
	/**
	 * 获取本周消耗总热量
	 * @param hmbL
	 * @return		本周消耗总热量
	 */
	private int getTotalHeat(List<HistoryMessageBean> hmbL){
		int totalHeat = 0;
		// Sums the totalDay - 1 entries just before the last one, leaving out the latest day,
		// which is counted separately as today. With 10 entries and totalDay 3, the loop reads
		// indices 7 and 8. With totalDay 0, it reads nothing and returns 0.
		for(int i = hmbL.size()-totalDay;i <hmbL.size()-1;i++){
			int stepNum = hmbL.get(i).getStepNum();
			// Each day is rounded before it is added, which matches how today's heat is rounded
			// elsewhere.
			totalHeat += (int)Math.round(stepNum * MainLogicManager.getInstance().getHealthMessageBean().scale);
		}
		return totalHeat;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener was set on this layout in iniView, and a tap opens the consult screen.
		case R.id.consult:
			Intent intent=new Intent(this,ConsultActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
}
