/*
 * Two static helpers: take the text after the last slash of a path or URL, and delete the file at
 * a path.
 */
package com.weltemex.health.common;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 取url或路径最后一个"/"之后的文件名
	 */
	public static String getFileName(String url) {
		// Without a slash, lastIndexOf gives -1 and the whole string returns; a trailing slash
		// yields an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
