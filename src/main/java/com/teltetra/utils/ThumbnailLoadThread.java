/*
 * Decodes a local file on its own thread and posts the result through loader.handler for
 * ImageDisplayRunnable, so the view is changed on the handler's thread.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.teltetra.common.utils.ImageUtils;

/**
 * 解码本地图片文件，裁剪为width x height后显示
 */
final class ThumbnailLoadThread extends Thread {
	private ImageSpecialLoader loader;
	private String uri;
	private int width;
	private int height;
	private ImageView imageView;

	ThumbnailLoadThread(ImageSpecialLoader loader, String uri, int width, int height, ImageView imageView) {
		this.loader = loader;
		this.uri = uri;
		this.width = width;
		this.height = height;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		// As in ImageLoadThread, a size of 0 (a view not yet laid out) decodes the whole image.
		Bitmap bitmap = width != 0 && height != 0 ? ImageUtils.getImageThumbnail(uri, width, height) : BitmapFactory.decodeFile(uri);
		// A null bitmap, from a missing or unreadable file, clears the view.
		loader.handler.post(new ImageDisplayRunnable(loader, imageView, bitmap));
	}
}
