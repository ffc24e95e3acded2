/*
 * Counts phone steps from accelerometer events. It averages the three axes into one scaled value
 * and looks for peaks and troughs in that value. A swing between a peak and a trough counts as a
 * step when it exceeds SENSITIVITY, is comparable in size to the previous swing, and comes more
 * than 500 ms after the last matched swing. Each step raises the static CURRENT_STEP and the day
 * counters kept by BLEManager, then saves today's record through SportHistoryDao. The history
 * arrays belong to each instance, while the counters and timestamps are static and shared by all
 * instances.
 */
package com.weltemex.health.uil.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.db.SportHistoryDao;
import com.weltemex.health.lcl.BLEManager;

public class StepDetector implements SensorEventListener {
	public static boolean isGPSStart = false; // 服务使用GPS
	/**
	 * Only index 0 of these history arrays is read or written, because k is always 0.
	 */
	private float mLastValues[] = new float[3 * 2];
	private float mScale[] = new float[2];
	private float mYOffset;

	private float mLastDirections[] = new float[3 * 2];
	private float mLastExtremes[][] = { new float[3 * 2], new float[3 * 2] };
	private float mLastDiff[] = new float[3 * 2];
	private int mLastMatch = -1;

	private long collectTime = 500;
	private long startCollectTime = 0;
	private long endCollectTime = 0;
	private boolean timeFlag = true;
	public StepDetector(Context context) {
		int h = 480;
		mYOffset = h * 0.5f;
		mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
		mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
		SENSITIVITY = 10.5f;
	}

	public static int CURRENT_STEP = 0;
	public static float SENSITIVITY = 0; // SENSITIVITY灵敏度
	private static long end = 0;
	private static long start = 0;
	public void onSensorChanged(final SensorEvent event) {
		Sensor sensor = event.sensor;
		synchronized (this) {
			if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
			} else {
				// Accelerometer events get j == 1 and so use mScale[1], which is -(240 / 60) = -4.
				// For readings (0, 0, 9.8), v = 240 - 4 * 9.8 / 3, which is about 226.9.
				int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;
				if (j == 1) {
					float vSum = 0;
					for (int i = 0; i < 3; i++) {
						final float v = mYOffset + event.values[i] * mScale[j];
						vSum += v;
					}
					int k = 0;
					float v = vSum / 3;

					float direction = (v > mLastValues[k] ? 1
							: (v < mLastValues[k] ? -1 : 0));
					// A direction opposite to the last one means the previous value was an
					// extreme: rising after falling stores a minimum in slot 0, and falling after
					// rising stores a maximum in slot 1.
					if (direction == -mLastDirections[k]) {
						// Direction changed
						int extType = (direction > 0 ? 0 : 1); // minumum or
						// maximum?
						mLastExtremes[extType][k] = mLastValues[k];
						// diff is the swing between the extreme just stored and the last stored
						// extreme of the other kind.
						float diff = Math.abs(mLastExtremes[extType][k]
								- mLastExtremes[1 - extType][k]);

						if (diff > SENSITIVITY) {
							// With a last swing of 15, a new swing must be above 10 and below 45.
							// It also must not follow a match on the opposite kind of extreme.
							boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
							boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
							boolean isNotContra = (mLastMatch != 1 - extType);

							if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
								end = System.currentTimeMillis();
								// The 500 ms gap is measured from start, which is updated on every
								// matched swing, including ones not counted.
								if (end - start > 500) {
									CURRENT_STEP += 1;
									
									BLEManager.getInstance().setPhoneStepNum(CURRENT_STEP);
									
									int addStep = BLEManager.getInstance().getTodayAddStep();
									addStep += 1;
									BLEManager.getInstance().setTodayAddStep(addStep);
									
									int todayStepNum = BLEManager.getInstance().getTodayStepNum();
									todayStepNum += 1;
									BLEManager.getInstance().setTodayStepNum(todayStepNum);
									
									int braceletStepNum = BLEManager.getInstance().getBraceletStepNum();
									updateSport(braceletStepNum,CURRENT_STEP,addStep);
								}
								mLastMatch = extType;
								start = end;
							} else {
								// A swing that fails the pattern clears mLastMatch, so the next
								// qualifying swing of either kind can match.
								mLastMatch = -1;
							}
						}
						// The swing is recorded even when it is below SENSITIVITY, so small swings
						// also set the size the next one is compared with.
						mLastDiff[k] = diff;
					}
					mLastDirections[k] = direction;
					mLastValues[k] = v;
				}
				
			}
		}

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	
	public static int countStep(int currentStep) {
		return currentStep;
	}
	
	private void updateSport(int braceletStep,int phoneStep,int todayAddStep){
		long currentDate = Util.getCurrentData();
		Context context = MyApplication.getInstance().getApplicationContext();
		String uid = PreferenceUtils.getString(context, "uid");
		// There is one record per day and uid: it is updated if it already exists and inserted
		// otherwise.
		boolean isExist = SportHistoryDao.getInstance().isExistTodayUplodMessage(currentDate+"", uid);
		UploadSportBean uploadBean = new UploadSportBean(BLEManager.getInstance().getBraceletStepNum(), phoneStep, currentDate, uid, todayAddStep);
		if(isExist){
			SportHistoryDao.getInstance().modificationOneData(uploadBean);
		}else{
			SportHistoryDao.getInstance().addOneData(uploadBean);
		}
	}
	
}
