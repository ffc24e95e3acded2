/*
 * Sends the app's HTTP GET and POST requests through Apache HttpClient and returns each response
 * body as a string. httpGet and httpPost build a fresh client and request on every attempt. They
 * attach the shared custom headers, the stored token, the cookie and the user agent, and retry
 * network failures for up to three attempts. httpPostFile makes a single attempt with a file body.
 * Cookie and user agent are cached in static fields after first use. On failure each request
 * method first calls the caller's exceptionCallBack with reqFlag and then throws an AppException.
 */
package com.weltemex.health.ctl.net.http;

import android.text.TextUtils;
import android.util.Log;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApiClient {
	private static final String TAG = ApiClient.class.getSimpleName();

	public static final String UTF_8 = "UTF-8";

	/**
	 * Cached cookie value shared by all requests; it is loaded from the application's "cookie"
	 * property when empty and emptied by cleanCookie.
	 */
	private static String appCookie;
	private static String appUserAgent;
	/**
	 * Headers of the most recent GET that returned 200; null until one succeeds, and each later
	 * successful GET overwrites it.
	 */
	private static Header[] header;
	/**
	 * Parallel lists read by index when building requests, so headerValue must hold at least as
	 * many entries as headerName.
	 */
	private static List<String> headerName = new ArrayList<String>();
	private static List<String> headerValue = new ArrayList<String>();

	/**
	 * Replaces both lists by reference rather than copying them, so later changes the caller makes
	 * to its lists show up in the next request.
	 */
	public static void setCustomHeader(List<String> headerName,
			List<String> headerValue) {
		ApiClient.headerName = headerName;
		ApiClient.headerValue = headerValue;
	}

	/**
	 * Stores the empty literal, which makes the next getCookie call reload the value from the
	 * application property.
	 */
	public static void cleanCookie() {
		appCookie = "";
	}

	/**
	 * Lazily fills the static cache, so only the first request (or the first after cleanCookie)
	 * reads the property.
	 */
	private static String getCookie(MyApplication cardApplication) {
		if (appCookie == null || appCookie == "") {
			appCookie = cardApplication.getProperty("cookie");
		}
		return appCookie;
	}

	/**
	 * Built once and cached, e.g. versionName 1.2 and versionCode 5 give
	 * "Onecard/1.2_5/Android/<release>/<model>/<appId>".
	 */
	private static String getUserAgent(MyApplication cardApplication) {
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("Onecard");
			ua.append('/' + cardApplication.getPackageInfo().versionName + '_'
					+ cardApplication.getPackageInfo().versionCode);// App版本
			ua.append("/Android");// 手机系统平台
			ua.append("/" + android.os.Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + android.os.Build.MODEL); // 手机型号
			ua.append("/" + cardApplication.getAppId());// 手机AppID
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * A new client is created for each attempt, with 20000 ms connect and socket timeouts.
	 */
	private static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		return httpClient;
	}

	/**
	 * Header order is fixed: custom headers first, then Token if a non-empty "token" preference
	 * exists, then the fixed Connection, Content-Type, Cookie and User-Agent headers.
	 */
	private static HttpGet getHttpGet(MyApplication cardApplication, String url,
			String cookie, String userAgent) {
		HttpGet httpGet = new HttpGet(url);
		for (int i = 0; i < headerName.size(); i++) {
			httpGet.addHeader(headerName.get(i), headerValue.get(i));
		}
		if (!TextUtils.isEmpty(PreferenceUtils.getString(cardApplication,
				"token"))) {
			httpGet.addHeader("Token",
					PreferenceUtils.getString(cardApplication, "token"));
		}
		httpGet.addHeader("Connection", "Keep-Alive");
		httpGet.addHeader("Content-Type", "application/json;charset=utf-8");
		httpGet.addHeader("Cookie", cookie);
		httpGet.addHeader("User-Agent", userAgent);
		return httpGet;
	}

	/**
	 * Builds the same headers in the same order as getHttpGet; the caller sets the body
	 * afterwards.
	 */
	private static HttpPost getHttpPost(MyApplication cardApplication,
			String url, String cookie, String userAgent) {
		HttpPost httpPost = new HttpPost(url);
		// 设置自定义参数
		for (int i = 0; i < headerName.size(); i++) {
			httpPost.addHeader(headerName.get(i), headerValue.get(i));
		}

		if (!TextUtils.isEmpty(PreferenceUtils.getString(cardApplication,
				"token"))) {
			httpPost.addHeader("Token",
					PreferenceUtils.getString(cardApplication, "token"));
		}
		httpPost.addHeader("Connection", "Keep-Alive");
		httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
		httpPost.addHeader("Cookie", cookie);
		httpPost.addHeader("User-Agent", userAgent);
		return httpPost;
	}

	public static String appendURL(String url, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(url);

		if (sb.indexOf("?") < 0)
			sb.append('?');

		if (null != params && !params.isEmpty()) {
			for (String name : params.keySet()) {
				sb.append('&');
				sb.append(name);
				sb.append('=');
				sb.append(String.valueOf(params.get(name)));
			}
		}

		return sb.toString().replace("?&", "?");
	}

	/**
	 * Total attempts per request: failures at time 1 and 2 sleep one second and loop again, and
	 * the failure at time 3 ends the loop with an exception.
	 */
	private static final int RETRY_TIME = 3;
	// 自定义连接超时和Socket超时
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	public static String httpGet(Task.DataCallBack dataCallBack, int reqFlag,
			MyApplication cardApplication, String uri) throws AppException {
		String responseBody = "";

		Log.d("httpGet=====JSONDATA=====>", "httpGet-->uri=" + uri);
		String cookie = getCookie(cardApplication);
		String userAgent = getUserAgent(cardApplication);

		HttpClient httpClient = null;
		HttpGet httpGet = null;

		// 发送请求三次
		int time = 0;
		// The loop ends either by break after a 200 response or by a throw; continue re-checks
		// time < RETRY_TIME before the next attempt.
		do {
			try {
				httpClient = getHttpClient();
				httpGet = getHttpGet(cardApplication, uri, cookie, userAgent);
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				// The AppException thrown here matches neither catch below, so a non-200 status is
				// reported once and never retried.
				if (statusCode != HttpStatus.SC_OK) {
					dataCallBack.exceptionCallBack(null, reqFlag);
					throw AppException.http(statusCode);
				}
				responseBody = EntityUtils.toString(response.getEntity());
				// Only a successful GET records headers; POST calls leave this field untouched.
				header = response.getAllHeaders();
				break;
			} catch (ClientProtocolException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				dataCallBack.exceptionCallBack(e, reqFlag);
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				dataCallBack.exceptionCallBack(e, reqFlag);
				throw AppException.io(e);

			}
		} while (time < RETRY_TIME);
		Log.d("httpGet=====JSONDATA=====>", "httpGet-->responseBody="
				+ responseBody);
		return responseBody;
	}

	public static Header[] getHeader() {
		return header;

	}

	public static String httpPost(Task.DataCallBack dataCallBack, int reqFlag,
			MyApplication cardApplication, String uri, String obj)
			throws AppException {
		String responseBody = "";

		String cookie = getCookie(cardApplication);
		String userAgent = getUserAgent(cardApplication);

		HttpClient httpClient = null;
		HttpPost httpPost = null;

		int time = 0;
		do {
			try {
				httpClient = getHttpClient();
				httpPost = getHttpPost(cardApplication, uri, cookie, userAgent);
				// The JSON text is sent as a UTF-8 string entity; a null obj throws here and is
				// handled by the general catch below.
				httpPost.setEntity(new StringEntity(obj.toString(), UTF_8));
				Log.e(TAG, "httpPost-->uri=" + uri);
				// A second entity with the same text is built only for logging, so reading it does
				// not consume the request body.
				Log.i(TAG, "httpPost-->StringEntity="
						+ EntityUtils.toString(new StringEntity(
								obj.toString(), UTF_8)));
				HttpResponse response = httpClient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				Log.e(TAG, "httpPost-->code=" + code);
				// The error body is read for logging, the callback gets a null exception, and the
				// status code is thrown.
				if (code != HttpStatus.SC_OK) {
					Log.e(TAG, "httpPost-->responseBody="
							+ EntityUtils.toString(response.getEntity()));
					dataCallBack.exceptionCallBack(null, reqFlag);
					throw AppException.http(code);
				}
				if (code == HttpStatus.SC_OK) {
					responseBody = EntityUtils.toString(response.getEntity());
				}
				break;
			} catch (ClientProtocolException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				dataCallBack.exceptionCallBack(e, reqFlag);
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				dataCallBack.exceptionCallBack(e, reqFlag);
				throw AppException.io(e);

			} catch (AppException e) {
				// This catch must stay ahead of the Exception catch, otherwise the non-200
				// AppException would be retried as a generic failure.
				throw e;
			} catch (Exception e) {
				// Any other runtime failure is retried like a network error and, after the third
				// attempt, wrapped with AppException.run.
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				dataCallBack.exceptionCallBack(e, reqFlag);
				throw AppException.run(e);

			}
		} while (time < RETRY_TIME);
		Log.d("httpPost=====JSONDATA=====>", responseBody);
		return responseBody;
	}

	/**
	 * Makes one attempt with no retry loop; every exception, including file-opening errors, is
	 * reported through the callback and wrapped with AppException.run.
	 */
	public static String httpPostFile(Task.DataCallBack dataCallBack,
			int reqFlag, MyApplication application, String url,
			Map<String, String> params, File file) throws AppException {
		Log.d(TAG, "httpPostFile-->file=" + file);

		String cookie = getCookie(application);
		String userAgent = getUserAgent(application);
		HttpClient httpClient = getHttpClient();
		// 设置请求和传输超时时间
		httpClient.getParams().setParameter("http.connection.timeout",
				TIMEOUT_CONNECTION);
		// These values repeat the timeouts that getHttpClient already set.
		httpClient.getParams()
				.setParameter("http.socket.timeout", TIMEOUT_SOCKET);
		HttpPost httpPost = getHttpPost(application, url, cookie, userAgent);
		Log.e(TAG, "httpPost-->uri=" + url);
		try {
			// With a null file the POST goes out with no body; otherwise the file is streamed with
			// its length as the content length.
			if (file != null) {
				long length = file.length();
				InputStream isTemp = new FileInputStream(file);
				InputStreamEntity isEntity = new InputStreamEntity(isTemp,
						length);
				httpPost.setEntity(isEntity);
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, "httpPostFile-->statusCode=" + statusCode);
			String responseBody = "";

			if (statusCode == HttpStatus.SC_OK) {

				responseBody = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, "httpPostFile-->responseBody=" + responseBody);
			} else {
				// A non-200 response still returns its body after calling the callback with a null
				// exception, so callers must check the content themselves.
				responseBody = EntityUtils.toString(httpResponse.getEntity());
				dataCallBack.exceptionCallBack(null, reqFlag);
			}
			return responseBody;

		} catch (Exception e) {
			e.printStackTrace();
			dataCallBack.exceptionCallBack(e, reqFlag);
			throw AppException.run(e);
		}
	}

}
