/*
 * Application singleton set up in onCreate: it publishes itself and the application context,
 * caches the screen width, starts the image loader and the map manager, and holds state shared
 * across screens such as the health record and the refresh callbacks. The small lookups read
 * stored strings through PreferenceUtils and treat an empty string as unset.
 */
package com.weltemex.health;

import java.util.UUID;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.weltemex.health.bean.HealthMessageBean;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.lcl.RefreshDataInterface;

/**
 * 全局应用程序类：保存全局状态，初始化图片加载与地图
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MyApplication instance;
	public static Context applicationContext;
	public static int screenWidth;
	public static BMapManager mBMapManager;

	public RefreshDataInterface sportRefreshData;
	public RefreshDataInterface refreshMainData;
	public RefreshDataInterface refreshData;

	private HealthMessageBean healthMessage;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = getApplicationContext();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// ImageLoader has to be initialised before any adapter calls displayImage, which is why
		// this is done at start-up.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mBMapManager = new BMapManager(this);
	}

	/**
	 * 健康档案，未查询到时为空档案
	 */
	public HealthMessageBean getHealthMessage() {
		// Created lazily, so callers never get null, even before setHealthMessage or after
		// setHealthMessage(null).
		if (healthMessage == null) {
			healthMessage = new HealthMessageBean();
		}
		return healthMessage;
	}

	public void setHealthMessage(HealthMessageBean healthMessage) {
		this.healthMessage = healthMessage;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns true while connecting as well as when connected; with no active network it
		// returns false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 获取App唯一标识
	 */
	public String getAppId() {
		String appId = PreferenceUtils.getString(this, "appId");
		// When the stored value is empty, a random UUID is generated, saved and returned, and
		// every later call returns the same saved value.
		if (appId.equals("")) {
			appId = UUID.randomUUID().toString();
			PreferenceUtils.setString(this, "appId", appId);
		}
		return appId;
	}

	public String getProperty(String key) {
		String value = PreferenceUtils.getString(this, key);
		// Maps an empty stored string to null.
		return value.equals("") ? null : value;
	}

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the package lookup fails, an empty PackageInfo with default fields is returned
		// instead of null.
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}
}
