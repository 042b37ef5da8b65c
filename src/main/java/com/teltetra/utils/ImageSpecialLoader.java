/*
 * Loads images into ImageView widgets on background threads, downloading remote files once and
 * keeping decoded bitmaps in a soft-reference cache keyed by URL. Each loadImage overload checks
 * its input and starts one worker thread; the queued overloads first try showCachedBitmap on the
 * calling thread. Workers share this object's cache, pendingUrls list, flags, limits and
 * lockObject. downloadToFile keeps one download per URL, lock clears both enabled flags, and
 * unlock sets loadingEnabled again and wakes threads waiting on lockObject.
 */
package com.teltetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageSpecialLoader {

	// Load threads add to the cache while the UI thread reads it, so the map is synchronized.
	Map<String, SoftReference<Bitmap>> bitmapCache;

	/**
	 * Monitor on which unlock calls notifyAll, waking every thread waiting on it.
	 */
	Object lockObject = new Object();

	boolean loadingEnabled = true;
	boolean queueEnabled = true;

	// Every load thread adds and removes its address here, so the list is synchronized.
	private List pendingUrls;

	int loadLimitMin = 0;
	int loadLimitMax = 0;

	int displayDelay = 0;

	String imgPath;

	List loadThreads;

	/**
	 * Created without a Looper argument, so it posts to the thread that built this loader, which
	 * must have a Looper.
	 */
	Handler handler = new Handler();

	/**
	 * Creates the cache and lists with no download folder; setImgPath sets one.
	 */
	public ImageSpecialLoader(Context context) {
		this(context, null);
	}

	public ImageSpecialLoader(Context mContext, String imgPath) {

		this.imgPath = imgPath;

		bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

		pendingUrls = Collections.synchronizedList(new ArrayList());

		loadThreads = new ArrayList();

	}

	/**
	 * A range with min above max is ignored and the previous limits stay; equal values are
	 * accepted.
	 */
	public void setLoadLimit(int loadLimitMin, int loadLimitMax) {
		if (loadLimitMin > loadLimitMax) {
			return;
		}
		this.loadLimitMin = loadLimitMin;
		this.loadLimitMax = loadLimitMax;
	}

	public void loadImage(ImageView imageView, String uri) {
		if (imageView == null) {
			LogUtil.e(ImageSpecialLoader.class.getSimpleName(), "图片控件为空");
			return;
		}
		if (StringUtil.isNull(uri) || !uri.contains("/") || !uri.contains(".")
				|| uri.lastIndexOf("/") >= uri.lastIndexOf(".")) {
			LogUtil.e(ImageSpecialLoader.class.getSimpleName(), "URL<" + uri
					+ ">路径不合法！");
			return;
		}
		ImageFileDecodeThread fileDecodeThread = new ImageFileDecodeThread(
				this, uri, imageView);
		fileDecodeThread.start();

	}

	public void loadImage(ImageView imageView, int width, int height, String uri) {
		if (imageView == null) {
			LogUtil.e(ImageSpecialLoader.class.getSimpleName(), "图片控件为空");
			return;
		}
		if (StringUtil.isNull(uri) || !uri.contains("/") || !uri.contains(".")
				|| uri.lastIndexOf("/") >= uri.lastIndexOf(".")) {
			LogUtil.e(ImageSpecialLoader.class.getSimpleName(), "URL<" + uri
					+ ">路径不合法！");
			return;
		}
		ThumbnailLoadThread thumbnailLoadThread = new ThumbnailLoadThread(this,
				uri, width, height, imageView);
		thumbnailLoadThread.start();

	}

	public void loadImage(Integer position, ImageView imageView, String fileUrl) {
		if (imageView == null) {
			LogUtil.e(ImageSpecialLoader.class.getSimpleName(), "图片控件为空");
			return;
		}

		// A cached bitmap is shown at once on the calling thread; a worker thread starts only on a
		// cache miss.
		if (!showCachedBitmap(imageView, fileUrl)) {
			ImageQueueThread queueThread = new ImageQueueThread(this, position,
					imageView, fileUrl);
			queueThread.start();
		}

	}

	public void loadImage(Integer position, ImageView imageView, int w, int h,
			String fileUrl) {
		if (imageView == null) {
			LogUtil.e(ImageSpecialLoader.class.getSimpleName(), "图片控件为空");
			return;
		}

		if (!showCachedBitmap(imageView, fileUrl)) {
			SizedImageQueueThread queueThread = new SizedImageQueueThread(this,
					position, imageView, w, h, fileUrl);
			queueThread.start();
		}

	}

	private boolean showCachedBitmap(ImageView imageView, String fileUrl) {

		if (fileUrl == null || !bitmapCache.containsKey(fileUrl)) {
			return false;
		}

		// A soft reference that the collector has cleared leaves a stale entry, which is removed
		// so the caller loads the image again.
		Bitmap bitmap = bitmapCache.get(fileUrl).get();
		if (bitmap == null) {
			bitmapCache.remove(fileUrl);
			return false;
		}
		int bitmapSize;
		// Before API 12 there is no getByteCount, so the size is row bytes times height: a 100x50
		// ARGB_8888 bitmap gives 400 * 50 = 20000 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			bitmapSize = bitmap.getByteCount();
		} else {
			bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
		}
		if (bitmapSize > 0) {
			imageView.setImageBitmap(bitmap);
			return true;
		}
		bitmapCache.remove(fileUrl);
		return false;
	}

	boolean downloadToFile(String url, File destFile) {
		// A URL already downloading is not started again. The caller gets false as if it failed.
		// The check and the add are one step, so two threads cannot both start the same URL.
		synchronized (pendingUrls) {
			if (pendingUrls.contains(url))
				return false;

			// The parent folder is created when missing. When it already exists, a non-empty
			// destination file counts as done and no download starts.
			File parent = destFile.getParentFile();

			if (!parent.exists())
				parent.mkdirs();
			else if (destFile.exists() && destFile.length() > 0)
				return true;

			pendingUrls.add(url);
		}
		try {
			boolean ret = NetWorkUtils.downFile(url, destFile.getParent(),
					destFile.getName());
			// The URL leaves pendingUrls on success here and after a caught failure below, so a
			// later call may try it again.
			pendingUrls.remove(url);
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		pendingUrls.remove(url);
		return false;
	}

	// 将图片以软引用的形式放入缓存
	void addBitmapToCache(String fileUrl, Bitmap bitmap) {
		// An entry that is already present is not replaced, so showCachedBitmap must drop a
		// cleared one before a new bitmap can be stored under that URL.
		if (bitmap != null && !bitmapCache.containsKey(fileUrl)) {
			bitmapCache.put(fileUrl, new SoftReference<Bitmap>(bitmap));
		}
	}

	public void lock() {
		queueEnabled = false;
		loadingEnabled = false;
	}

	/**
	 * Only loadingEnabled is restored; queueEnabled stays false after lock.
	 */
	public void unlock() {
		loadingEnabled = true;
		synchronized (lockObject) {
			lockObject.notifyAll();
		}

	}

	public void stop() {
		// Only threads still alive are cancelled, and every entry stays in loadThreads.
		Iterator i = loadThreads.iterator();
		while (i.hasNext()) {
			ImageLoadThread t = (ImageLoadThread) i.next();
			if (t.isAlive()) {
				t.cancel();
			}
		}
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

}
