/*
 * Holds shared constants for networking and caching: cache path fragments, codes that tag a server
 * response as a JSON object, JSON array or bitmap, network error and cancel codes, a connection
 * timeout in milliseconds, one static Timer, and the server endpoint URL.
 */
package com.weltemex.health.lcl;

import java.util.Timer;
import com.weltemex.health.ctl.net.URLs;

public class FusionCode {
	/** 文件缓存路径 */
	public static final String FILE_CACHE_DATA = "/data/";
	/** 图片缓存地址 */
	public static final String IMAGE_PAHT = "/image/";
	/** 服务器端 查询的返回Object json表示 */
	public static final int RETURN_JSONOBJECT = 300;
	/** 服务器端 查询的返回JsonArray json表示 */
	public static final int	RETURN_JSONARRAY = 301;
	/** 服务器端 查询的返回Bitmap 图片 */
	public static final int	RETURN_BITMAP = 302;
	/** 网络请求取消 */
	public static final int	MSG_REQUEST_CANCLE = 0;
	/** 网络请求超时 */
	public static final int MAX_CONNECTION_TIMEOUT = 50 * 1000;
	/** 网络异常 */
	public static final int NETWORK_ERROR = 500;
	/** 网络连接超时 */
	public static final int NETWORK_TIMEOUT_ERROR = 520;
	/** 网络请求页面被用户取消 */
	public static final int NETWORK_CANCLE = 521;
	/** 行业代码 */
	public static final int GAMEID = 1276;
	/** 获取图片成功 */
	public static final int GET_PIC_SUCCESS = 600;
	/** 获取图片失败 */
	public static final int GET_PIC_FAILED = 601;
	
	/**
	 * Created once when the class loads and shared by every caller.
	 */
	public static Timer timer = new Timer();

	/**
	 * Built from URLs.SERVER when the class initializes. It is not final, so any code may replace
	 * it at run time.
	 */
	public static String HOST_URL = "http://" + URLs.SERVER + "/inf/mobile.inf";
}
