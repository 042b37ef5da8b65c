/*
 * Bound to the main looper, so NEXT_PAGE from AutoSlideThread and IMAGES_LOADED from ImageLoadTask
 * change views on the main thread.
 */
package com.teltetra.view.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ImageBrowseView的主线程Handler：切换到下一页，或在图片下载完成后重建页面
 */
final class ImageBrowseHandler extends Handler
{
	static final int NEXT_PAGE = 1;

	static final int IMAGES_LOADED = 2;

	private ImageBrowseView view;

	ImageBrowseHandler(ImageBrowseView view)
	{
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == NEXT_PAGE)
		{
			int next = view.viewPager.getCurrentItem() + 1;
			// A non-looping pager goes back to the first page after the last one.
			view.viewPager.setCurrentItem(next < view.pagerAdapter.getCount() ? next : 0);
		} else if (msg.what == IMAGES_LOADED)
		{
			// Rebuilds the pages in mode 2 from the downloaded paths carried in msg.obj.
			view.loadData("2", msg.obj);
		}
	}
}
