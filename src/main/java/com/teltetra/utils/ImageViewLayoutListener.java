/*
 * Waits for the ImageView's layout, when its size is known, then retries the load through the
 * manager.
 */
package com.teltetra.utils;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * ImageView完成布局后移除自身，并重新加载图片
 */
final class ImageViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private ImageBrowseManageUtil manager;
	private ImageView imageView;
	private String uri;
	private Object position;

	ImageViewLayoutListener(ImageBrowseManageUtil manager, ImageView imageView, String uri, Object position) {
		this.manager = manager;
		this.imageView = imageView;
		this.uri = uri;
		this.position = position;
	}

	@Override
	public final void onGlobalLayout() {
		// Removed before loading so each registration reloads once; otherwise every later layout
		// pass would load again.
		imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		manager.loadImage(imageView, uri, position);
	}
}
