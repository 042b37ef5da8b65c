/*
 * Follows the same flow as ImageQueueThread, reusing its unlock wait, type choice and
 * registration, but builds the ImageLoadThread with a fixed w x h size. An interrupted wait starts
 * nothing.
 */
package com.teltetra.utils;

import android.widget.ImageView;

/**
 * ImageQueueThread的指定尺寸版本，图片裁剪为w x h
 */
final class SizedImageQueueThread extends Thread {
	private ImageSpecialLoader loader;
	private Integer position;
	private ImageView imageView;
	private int w;
	private int h;
	private String fileUrl;

	SizedImageQueueThread(ImageSpecialLoader loader, Integer position, ImageView imageView, int w, int h, String fileUrl) {
		this.loader = loader;
		this.position = position;
		this.imageView = imageView;
		this.w = w;
		this.h = h;
		this.fileUrl = fileUrl;
	}

	@Override
	public final void run() {
		if (ImageQueueThread.awaitUnlock(loader)) {
			ImageQueueThread.begin(loader, new ImageLoadThread(loader, position, imageView, w, h, fileUrl,
					ImageQueueThread.typeOf(fileUrl)));
		}
	}
}
