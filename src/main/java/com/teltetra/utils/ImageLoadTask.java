/*
 * Gets a bitmap for one address off the main thread: the manager's memory cache first, otherwise a
 * download into imgPath cut to a width x height thumbnail and cached under the address.
 * onPostExecute then shows the result on the main thread.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.teltetra.common.utils.ImageUtils;

/**
 * 加载图片：内存缓存，否则下载到imgPath后按控件尺寸解码并缓存；execute(uri, position)
 */
final class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageBrowseManageUtil manager;
	private ImageView imageView;
	private int width;
	private int height;
	private String uri;

	ImageLoadTask(ImageBrowseManageUtil manager, ImageView imageView, int width, int height) {
		this.manager = manager;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
	}

	@Override
	protected final Bitmap doInBackground(Object... params) {
		uri = (String) params[0];
		Bitmap bitmap = manager.getBitmapFromMemCache(uri);
		if (bitmap == null) {
			String fileName = manager.downFile(uri);
			// A null file name means the download failed, and the task then returns null.
			if (fileName != null) {
				bitmap = ImageUtils.getImageThumbnail(manager.imgPath + fileName, width, height);
				if (bitmap != null) {
					manager.addBitmapToMemoryCache(uri, bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		// The view may have been reused for another address meanwhile.
		if (bitmap != null && uri.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		} else if (bitmap == null && manager.defaultImg > 0) {
			// A failed load falls back to defaultImg when one is set; zero means none.
			imageView.setImageResource(manager.defaultImg);
		}
	}
}
