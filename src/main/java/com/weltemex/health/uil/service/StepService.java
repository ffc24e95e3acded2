/*
 * Counts steps by attaching a StepDetector to the accelerometer for as long as the service lives.
 * The public static FLAG is true from onCreate until onDestroy so that other code can tell whether
 * the service runs. onBind returns null, so the service can only be started and stopped, not
 * bound.
 */
package com.weltemex.health.uil.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * 手机计步服务：在加速度传感器上运行StepDetector，运行期间FLAG为true
 */
public class StepService extends Service {
	public static boolean FLAG = false;
	private SensorManager mSensorManager;
	private StepDetector mStepDetector;

	@Override
	public void onCreate() {
		super.onCreate();
		// FLAG is set before the sensor lookup, so it reads true even on a device without an
		// accelerometer, where nothing gets registered.
		FLAG = true;
		mStepDetector = new StepDetector(this);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// SENSOR_DELAY_FASTEST delivers samples as often as the hardware allows, which gives
			// the detector the most data.
			mSensorManager.registerListener(mStepDetector, sensor,
					SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FLAG = false;
		mSensorManager.unregisterListener(mStepDetector);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
