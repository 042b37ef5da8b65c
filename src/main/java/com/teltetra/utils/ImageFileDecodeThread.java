/*
 * Decodes a local file at full size on its own thread, then posts the result through
 * loader.handler for ImageDisplayRunnable; a file that fails to decode yields null, which clears
 * the view.
 */
package com.teltetra.utils;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 解码本地图片文件并显示
 */
final class ImageFileDecodeThread extends Thread {
	private ImageSpecialLoader loader;
	private String uri;
	private ImageView imageView;

	ImageFileDecodeThread(ImageSpecialLoader loader, String uri, ImageView imageView) {
		this.loader = loader;
		this.uri = uri;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		loader.handler.post(new ImageDisplayRunnable(loader, imageView, BitmapFactory.decodeFile(uri)));
	}
}
