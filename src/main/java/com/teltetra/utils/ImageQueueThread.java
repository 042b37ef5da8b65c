/*
 * Defers an image load until loading is unlocked, then picks the load type from the address and
 * registers and starts an ImageLoadThread. Its static helpers are shared with
 * SizedImageQueueThread.
 */
package com.teltetra.utils;

import android.widget.ImageView;

/**
 * 等待加载解锁后，创建并启动图片的ImageLoadThread
 */
final class ImageQueueThread extends Thread {
	private ImageSpecialLoader loader;
	private Integer position;
	private ImageView imageView;
	private String fileUrl;

	ImageQueueThread(ImageSpecialLoader loader, Integer position, ImageView imageView, String fileUrl) {
		this.loader = loader;
		this.position = position;
		this.imageView = imageView;
		this.fileUrl = fileUrl;
	}

	@Override
	public final void run() {
		if (awaitUnlock(loader)) {
			begin(loader, new ImageLoadThread(loader, position, imageView, fileUrl, typeOf(fileUrl)));
		}
	}

	/**
	 * Waits on lockObject while loading is locked; false when the wait is interrupted.
	 */
	static boolean awaitUnlock(ImageSpecialLoader loader) {
		synchronized (loader.lockObject) {
			// A loop rather than a single wait, so a spurious wakeup or a notify while still
			// locked waits again.
			while (!loader.loadingEnabled) {
				try {
					loader.lockObject.wait();
				} catch (InterruptedException e) {
					// An interrupted wait starts no load at all.
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * "1" downloads an http or https address to imgPath, "2" decodes a local path in place.
	 */
	static String typeOf(String fileUrl) {
		return fileUrl != null && (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) ? "1" : "2";
	}

	/**
	 * Adds the thread to loadThreads, so that stop() reaches it, and starts it.
	 */
	static void begin(ImageSpecialLoader loader, ImageLoadThread thread) {
		synchronized (loader.loadThreads) {
			// Added before start, and under the list's lock because many queue threads run at
			// once.
			loader.loadThreads.add(thread);
		}
		thread.start();
	}
}
