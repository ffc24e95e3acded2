/*
 * Loads images into ImageView widgets through three tiers: a soft-reference memory cache, a file
 * in an external-storage photos folder, and an HTTP download on a five-thread pool. A download
 * hands its bitmap back through a Handler made on the calling thread, which shows it only if the
 * view still maps to that URL and then writes the file tier. imageCache and the queue q are shared
 * by all paths; put purges collected entries, and closeCache nulls both. displayBmp is a separate
 * path for local files that runs on its own thread and reports through a callback.
 */
package com.weltemex.health.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.weltemex.health.ctl.net.URLs;

public class BitmapManager {
	private static BitmapManager bitmapManager;
	private static final String ONECARD_PHOTO = Environment
			.getExternalStorageDirectory() + "/onecard_ujcard/photos/";
	private Bitmap defaultBmp;
	/**
	 * When true, cache keys and file names use HmacSha1.hmacSha1 of the URL, and shown bitmaps get
	 * corner radius 14. If it changes between a load and its download, the key that is looked up
	 * and the key that is stored differ.
	 */
	private boolean isRounded;

	/**
	 * After this call the instance cannot be reused: imageCache and q are null, so put,
	 * getBitmapFromCache and loadBitmap would throw NullPointerException.
	 */
	public void closeCache() {
		cleanCache();
		imageCache.clear();
		System.gc();
		System.runFinalization();

		bitmapManager = null;
		imageCache = null;
		q = null;
	}

	/**
	 * 删除浸软引用
	 */
	private void cleanCache() {
		// Drains references that were enqueued once their bitmap was reclaimed, and removes each
		// one by its stored key so the map keeps no dead entries.
		MySoftRef ref = null;
		while ((ref = (MySoftRef) q.poll()) != null) {
			imageCache.remove(ref._key);
			ref.clear();
		}
	}

	/**
	 * 存入浸软引用
	 * 
	 * @param path
	 * @param bmp
	 */
	public void put(String path, Bitmap bmp) {
		Log.i("BitmapCache", "imageCache.put-->" + imageCache.size());
		// Empty paths and null bitmaps are ignored; a repeated path replaces its earlier
		// reference.
		if (!TextUtils.isEmpty(path) && bmp != null) {

			cleanCache();
			MySoftRef ref = new MySoftRef(bmp, q, path);
			imageCache.put(path, ref);

		}
	}

	/**
	 * 清空软引用
	 */
	public void clearCache() {

		cleanCache();

		imageCache.clear();

		System.gc();

		System.runFinalization();

	}

	/**
	 * Carries the cache key so that an enqueued reference can be traced back to its map entry.
	 */
	private class MySoftRef extends SoftReference<Bitmap> {
		private String _key = "";

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}
	}

	// 软引用队列
	private ReferenceQueue<Bitmap> q;
	// 图片缓存容器
	private Hashtable<String, MySoftRef> imageCache;
	private final String TAG = getClass().getSimpleName();
	// Handler维护的是UI线程，多线程操作UI线程
	private Handler h = new Handler();
	private ExecutorService pool;
	/**
	 * Holds the latest URL requested for each view, so a late download for an older URL is
	 * discarded.
	 */
	private Map<ImageView, String> imageViews;

	public BitmapManager() {
		pool = Executors.newFixedThreadPool(5);// 固定5个线程来执行任务
		imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());// 弱引用，ImageView被回收后会从map中删除该映射

		imageCache = new Hashtable<String, MySoftRef>();
		q = new ReferenceQueue<Bitmap>();

	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	public void setRounded(boolean isRounded) {
		this.isRounded = isRounded;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		// Uses the shared default bitmap, with no progress bar, no scaling and no callback.
		loadBitmap(url, imageView, null, defaultBmp, 0, 0, null);
	}

	public void loadBitmap(final String url, final ImageView imageView,
			final ProgressBar bar, int width, int height,
			UpLoadImageCallback callback) {
		loadBitmap(url, imageView, bar, defaultBmp, width, height, callback);
	}

	public void loadBitmap(final String url, final ImageView imageView,
			Bitmap defaultBmp) {
		loadBitmap(url, imageView, null, defaultBmp, 0, 0, null);
	}

	public void loadBitmap(final String url, final ImageView imageView,
			final ProgressBar bar, Bitmap defaultBmp, int width, int height,
			UpLoadImageCallback callback) {
		if (url != null && !url.equals("")) {
			String fullUrl = url;
			if (!fullUrl.contains("http://")) {
				fullUrl = "http://" + URLs.HOST + url;
			}
			imageViews.put(imageView, fullUrl);// 存储ImageView对应的图片路径
			Bitmap bitmap;
			if (isRounded) {
				// The key must match the one downloadBitmap passes to put, or cached downloads are
				// never found.
				bitmap = getBitmapFromCache(HmacSha1.hmacSha1(fullUrl));// 从缓存中加载图片
			} else {
				bitmap = getBitmapFromCache(fullUrl);
			}
			if (bitmap != null) {
				// 显示缓存中的图片
				if (isRounded) {
					// Rounding happens at display time; the cache keeps the unrounded bitmap.
					bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 14);
				}
				imageView.setImageBitmap(bitmap);
				if (callback != null) {
					callback.imageLoad(imageView, bitmap, bar, fullUrl);
				}
			} else {
				// 获取文件位置，不存在则到服务器加载图片
				String filename = FileUtils.getFileName(fullUrl);
				if (isRounded) {
					filename = HmacSha1.hmacSha1(fullUrl);
				}
				String filepath = ONECARD_PHOTO + filename;
				File file = new File(filepath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (file.exists()) {
					// 文件存在，从本地加载
					Bitmap bmp = ImageUtils.getBitmapByPath(filepath);

					if (bmp != null) {
						if (isRounded) {
							bmp = ImageUtils.getRoundedCornerBitmap(bmp, 14);
						}
						imageView.setImageBitmap(bmp);
						if (callback != null) {
							callback.imageLoad(imageView, bmp, bar, fullUrl);
						}
					} else {
						// A file that no longer decodes is deleted and fetched again, and the
						// default bitmap is shown meanwhile.
						FileUtils.deleteFile(filepath);
						imageView.setImageBitmap(defaultBmp);
						queueJob(fullUrl, imageView, width, height, bar, callback);
					}
				} else {
					imageView.setImageBitmap(defaultBmp);
					queueJob(fullUrl, imageView, width, height, bar, callback);
				}
			}
		}
	}

	/**
	 * Returns null both when the key is absent and when its bitmap has been reclaimed.
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (imageCache.containsKey(url)) {
			bitmap = imageCache.get(url).get();
		}
		return bitmap;
	}

	
	
	public void queueJob(final String url, final ImageView imageView,
			final int width, final int height, final ProgressBar bar,
			final UpLoadImageCallback callback) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				// Skips the result if the view has since been bound to another URL; a null bitmap
				// from a failed download leaves the default image.
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						Bitmap bitmap = (Bitmap) msg.obj;
						if (isRounded) {
							bitmap = ImageUtils
									.getRoundedCornerBitmap(bitmap, 14);
						}
						imageView.setImageBitmap(bitmap);
						if (callback != null) {
							callback.imageLoad(imageView, bitmap, bar, url);
						}

						try {
							String filename = FileUtils.getFileName(url);
							if (isRounded)
								filename = HmacSha1.hmacSha1(url);
							String filepath = ONECARD_PHOTO + filename;
							File file = new File(filepath);
							try {
								file.createNewFile();
							} catch (IOException e) {
								Log.e("IOException", "createNewFile failed");
							}
							// Writes at quality 100 to the path loadBitmap checks; when isRounded
							// is true, the saved image is the rounded one.
							ImageUtils.saveImageToSD(filepath, bitmap, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		/* Create and start thread in thread pool. */
		pool.execute(new Runnable() {
			public void run() {
				Message message = Message.obtain();
				message.obj = downloadBitmap(url, width, height);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Download single image from url string.
	 */
	private Bitmap downloadBitmap(String url, int width, int height) {

		Bitmap bitmap = null;
		try {
			bitmap = loadImageFromUrl(url);
			// 压缩图片
			if (width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			// 把图片放到内存里面
			put(isRounded ? HmacSha1.hmacSha1(url) : url, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param bitmapUrl
	 * @return
	 */
	private Bitmap loadImageFromUrl(String bitmapUrl) {
		Log.i("BitmapManager", "loadBitmap-->time=" + System.currentTimeMillis());
		Bitmap res = null;
		try {
			URL uri = new URL(bitmapUrl);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream inputStream = null;
			// 判断响应状态
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
			}
			if (inputStream != null) {
				Log.i("BitmapManager", "loadBitmap-->time=" + System.currentTimeMillis());
				byte[] imgByte = readStream(inputStream);
				Log.i("BitmapManager", "loadBitmap-->imgByte.length="
						+ imgByte.length);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length,
						options);
				// The sample size comes from the compressed byte count in whole KB, not from the
				// bounds just decoded; for example, 750,000 bytes is 732 KB, which gives 4. Above
				// 3000 KB, inSampleSize keeps its default.
				if (imgByte.length / 1024 <= 100) {
					options.inSampleSize = 1;
				} else if (imgByte.length / 1024 <= 500) {
					options.inSampleSize = 2;
				} else if (imgByte.length / 1024 <= 1000) {
					options.inSampleSize = 4;
				} else if (imgByte.length / 1024 <= 2000) {
					options.inSampleSize = 8;
				} else if (imgByte.length / 1024 <= 3000) {
					options.inSampleSize = 12;
				}
				options.inJustDecodeBounds = false;
				res = BitmapFactory.decodeByteArray(imgByte,
						0, imgByte.length, options);
				Log.i("BitmapManager", "loadBitmap-->time=" + System.currentTimeMillis());
			}

		} catch (IOException e) {
			Log.d("ImageFromUrlLoader", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 读取流
	 * 
	 * @param inStream
	 * @return 字节数组
	 * @throws Exception
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Buffers the whole body in memory, 1 KB per read, then closes both streams.
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	/**
	 * 异步加载图片显示
	 * 
	 * @param iv
	 *            显示的控件 ImageView
	 * @param thumbPath
	 *            要显示的图片的缩略图路径
	 * @param sourcePath
	 *            要显示的图片的原图路径
	 * @param callback
	 *            ImageCallback接口 请实现接口中的imageLoad方法
	 */
	public void displayBmp(final ImageView iv, final String thumbPath,
			final String sourcePath, final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			Log.e(TAG, "no paths pass in");
			return;
		}

		final String path;
		final boolean isThumbPath;
		// The final else is unreachable after the check above, but it lets both final locals be
		// definitely assigned.
		if (!TextUtils.isEmpty(thumbPath)) {
			path = thumbPath;
			isThumbPath = true;
		} else if (!TextUtils.isEmpty(sourcePath)) {
			path = sourcePath;
			isThumbPath = false;
		} else {
			return;
		}
		// On a hit, sourcePath is passed to the callback and the view is set synchronously.
		if (imageCache.containsKey(path)) {
			MySoftRef ref = imageCache.get(path);
			Bitmap bmp = ref.get();
			if (bmp != null) {
				if (callback != null) {
					callback.imageLoad(iv, bmp, sourcePath);
				}
				iv.setImageBitmap(bmp);
				Log.d(TAG, "hit cache");
				return;
			}
		}
		// On a miss, the view is cleared and only the callback receives the loaded bitmap; this
		// method never sets it.
		iv.setImageBitmap(null);
		new Thread() {
			Bitmap thumb = null;

			@Override
			public void run() {
				try {
					if (isThumbPath) {
						thumb = revitionImageSize(thumbPath);
						// 如果缩略图不存在，则用原图替代
						if (thumb == null) {
							thumb = revitionImageSize(sourcePath);
						}
					} else {
						thumb = revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
				}
				Log.i(TAG, "-------thumb------" + thumb);
				// Stored under the chosen path so the next call can hit; put drops a null result.
				put(path, thumb);
				if (callback != null) {
					// Posted to h so the callback runs on the Looper thread that built the
					// manager.
					h.post(new Runnable() {
						public void run() {
							callback.imageLoad(iv, thumb, sourcePath);
						}
					});
				}
			}

		}.start();
	}

	/**
	 * 接口回调
	 */
	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... args);
	}

	public interface UpLoadImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				ProgressBar bar, Object... args);
	}

	public Bitmap revitionImageSize(String path) throws IOException {
		return null;
	}

}
