/*
 * Wraps a failure with a type byte and, for HTTP status failures, the status code. Static
 * factories choose the type from the cause, and makeToast maps that type to a short localized
 * message.
 */
package com.weltemex.health.ctl.net;

import android.content.Context;
import android.widget.Toast;

import com.weltemex.health.R;

/**
 * 应用程序异常：按类型提示用户
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_JSON = 0x05;
	public final static byte TYPE_IO = 0x06;
	public final static byte TYPE_RUN = 0x07;

	private byte type;
	private int code;

	/**
	 * Private, so instances come only from the factories below, which always set type and code
	 * together.
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		// A type outside the seven constants, which noNetwork can pass through, shows no message
		// at all.
		switch (type) {
		case TYPE_HTTP_CODE:
			// The stored status code is the format argument of http_status_code_error; only
			// http(int) sets a nonzero code.
			Toast.makeText(ctx, ctx.getString(R.string.http_status_code_error, code), Toast.LENGTH_SHORT).show();
			break;
		case TYPE_HTTP_ERROR:
			Toast.makeText(ctx, R.string.http_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SOCKET:
			Toast.makeText(ctx, R.string.socket_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_JSON:
			Toast.makeText(ctx, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_IO:
			Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_RUN:
			Toast.makeText(ctx, R.string.app_run_code_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException io(Exception e) {
		// ConnectException is itself a SocketException. This test must therefore come before the
		// SocketException branch, or refused connections would be reported as socket errors.
		if (e instanceof java.net.UnknownHostException || e instanceof java.net.ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof java.net.SocketException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	/**
	 * Uses whatever type the caller gives, with no cause and a code of 0.
	 */
	public static AppException noNetwork(byte type) {
		return new AppException(type, 0, null);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}
}
