/*
 * Loads images into ImageView widgets, keeps decoded bitmaps in a size-bounded LRU memory cache
 * and downloads remote files to local storage under stable names. loadImage waits until the view
 * has a size, then hands the view and its measured size to an ImageLoadTask. That task,
 * ImageViewLayoutListener and BitmapLruCache all receive this object, whose downFile and
 * memory-cache methods serve them.
 */
package com.teltetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.teltetra.common.utils.FileUtils;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.IOException;

public class ImageBrowseManageUtil {

	private LruCache<String, Bitmap> memoryCache;

	String imgPath;
	int defaultImg;
	private Context context;

	public ImageBrowseManageUtil(Context mContext) {

		this.context = mContext;

		// Get max available VM memory, in kilobytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		int cacheSize = maxMemory / 8;
		// maxMemory is in bytes and is turned into kilobytes; with a 64 MB heap the cache gets
		// 65536 / 8 = 8192 KB.
		memoryCache = new BitmapLruCache(this, cacheSize);

	}

	public void loadImage(ImageView imageView, String uri, Object position) {
		if (imageView == null) {
			LogUtil.e(ImageBrowseManageUtil.class.getSimpleName(), "图片控件为空");
			return;
		}
		// A view not yet laid out reports 0 for width or height, so loading is deferred to a
		// global layout listener; otherwise the measured size goes straight to the task.
		if (imageView.getWidth() == 0 || imageView.getHeight() == 0) {
			ViewTreeObserver vto = imageView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ImageViewLayoutListener(this,
					imageView, uri, position));
		} else {
			ImageLoadTask imageLoadTask = new ImageLoadTask(this, imageView,
					imageView.getWidth(), imageView.getHeight());
			imageLoadTask.execute(uri, position);
		}
	}

	public String downFile(String fileUrl) {

		// The URL-to-filename mapping lives in the image_browse_storage preferences, so the same
		// URL always reuses one local name. An empty result means no name yet, and a new
		// img_<millis> name is saved before any download, so a failed download is retried under
		// that same name.
		String fileName = SharedPreferenceUtils.getInstance().getString(context,
				"image_browse_storage", fileUrl);
		if (fileName.equals("")) {
			fileName = "img_" + System.currentTimeMillis();
			SharedPreferenceUtils.getInstance().put(context,
					"image_browse_storage", fileUrl,
					fileName);
		}
		try {
			// imgPath falls back to FileUtils.getSDPATH() and is joined to fileName directly, so
			// it must end with a separator.
			if (this.imgPath == null || this.imgPath.equals("")) {
				this.imgPath = FileUtils.getSDPATH();
			}
			File file = new File(this.imgPath + fileName);
			if (file.exists()) {
				return fileName;
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!NetWorkUtils.downFile(fileUrl, this.imgPath, fileName)) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return fileName;

	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key is kept, and a later one for the same key is
		// ignored.
		if (getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgPath() {
		return imgPath;
	}

	public int getDefaultImg() {
		return defaultImg;
	}

	public void setDefaultImg(int defaultImg) {
		this.defaultImg = defaultImg;
	}

	public void clearSpace() {
		this.memoryCache.evictAll();
	}
}
