/*
 * Background thread that turns one image URL into a bitmap for an ImageSpecialLoader. It resolves
 * a local path, downloading into loader.imgPath for type "1" or using the URL itself for type "2",
 * and decodes it. It caches the result under the URL and, when the position lies in the loader's
 * window or queueing is on, posts an ImageDisplayRunnable on the loader's handler. Threads share
 * loader.displayDelay, which staggers those posts.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.StringUtil;

import java.io.File;

/**
 * 加载图片的线程
 * 
 * 
 */
final class ImageLoadThread extends Thread
{

	private ImageView imageView;

	private String url;

	private String type;

	private int width = 0;

	private int height = 0;

	private ImageSpecialLoader loader;

	private int position;
	/**
	 * @param url
	 *            图片地址
	 * @param iv
	 *            ImageView
	 */
	public ImageLoadThread(ImageSpecialLoader loader, int position, ImageView iv, String url, String type)
	{
		this.loader = loader;
		this.position = position;
		imageView = iv;
		this.url = url;
		this.type = type;
	}

	/**
	 * Width and height are set after delegating; if either stays 0, run decodes the full image.
	 */
	public ImageLoadThread(ImageSpecialLoader loader, int position, ImageView iv, int width, int height, String url, String type)
	{
		this(loader, position, iv, url, type);
		this.width = width;
		this.height = height;
	}

	/**
	 * run checks the interrupt flag once, after the path is resolved, so a later cancel still
	 * caches and shows the image.
	 */
	public final void cancel()
	{
		interrupt();
	}

	@Override
	public final void run()
	{
		boolean isExist = false;
		String path = null;
		if (!StringUtil.isNull(url) && url.contains("/") && url.contains(".") && url.lastIndexOf("/") < url.lastIndexOf("."))
		{
			if (type != null && type.equals("1"))
			{
				String imgName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
				File file = new File(loader.imgPath + imgName);
				isExist = loader.downloadToFile(url, file);
				if (!isExist)
					return;
				path = file.toString();
			} else if (type != null && type.equals("2"))
			{
				path = url;
			} else
			{
				return;
			}
		} else
		{
			LogUtil.e("ImageSpecialLoader", "URL<" + url + ">路径不合法！");
			return;
		}

		// A cancelled thread ends here, before its image is cached or shown.
		if (isInterrupted())
			return;

		// Each image shows 10 ms after the one before it.
		loader.displayDelay += 10;
		Bitmap bitmap = null;
		if (width != 0 && height != 0)
		{
			bitmap = ImageUtils.getImageThumbnail(path, width, height);
		} else
		{
			bitmap = BitmapFactory.decodeFile(path);
		}
		loader.addBitmapToCache(url, bitmap);

		if ((position <= loader.loadLimitMax && position >= loader.loadLimitMin) || loader.queueEnabled)
		{
			loader.handler.postDelayed(new ImageDisplayRunnable(loader, imageView, bitmap), loader.displayDelay);
		}
		// Starting from 10, successive posts wait 20, 30, 40 and 50 ms, then the delay drops back
		// to 10.
		if (loader.displayDelay >= 50)
		{
			loader.displayDelay = 10;
		}
	}

}
