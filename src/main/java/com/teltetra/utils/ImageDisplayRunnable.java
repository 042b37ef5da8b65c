/*
 * Posted through loader.handler by the decode threads so the bitmap is set on the handler's
 * thread; a null bitmap clears the view.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 在主线程把图片设置到ImageView
 */
final class ImageDisplayRunnable implements Runnable {
	private ImageSpecialLoader loader;
	private ImageView imageView;
	private Bitmap bitmap;

	ImageDisplayRunnable(ImageSpecialLoader loader, ImageView imageView, Bitmap bitmap) {
		this.loader = loader;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		imageView.setImageBitmap(bitmap);
	}
}
