/*
 * Bitmap memory cache whose capacity maxKb is counted in KB.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，以KB计算每张图片的大小
 */
final class BitmapLruCache extends LruCache<String, Bitmap> {
	private ImageBrowseManageUtil manager;

	BitmapLruCache(ImageBrowseManageUtil manager, int maxKb) {
		super(maxKb);
		this.manager = manager;
	}

	@Override
	protected final int sizeOf(String key, Bitmap bitmap) {
		// Rounds down: a 100x100 ARGB_8888 bitmap has 40000 bytes and counts as 39 KB.
		return bitmap.getByteCount() / 1024;
	}
}
