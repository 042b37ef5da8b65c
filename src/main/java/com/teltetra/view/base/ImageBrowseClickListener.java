/*
 * Maps a clicked image to its page, then to the image index, and reports that to onPagerListener.
 */
package com.teltetra.view.base;

import android.view.View;

/**
 * 页面图片的点击监听，把所显示图片的序号交给onPagerListener
 */
final class ImageBrowseClickListener implements View.OnClickListener
{
	private ImageBrowseView view;

	ImageBrowseClickListener(ImageBrowseView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(View v)
	{
		// The image sits in its page's layout, so the page index comes from that layout.
		int page = view.pageViews.indexOf(v.getParent());
		// indexOf gives -1 when the parent is not one of the pages, and then nothing is reported.
		if (view.onPagerListener != null && page >= 0)
		{
			view.onPagerListener.onPageClick(ImageBrowsePageListener.imageIndex(view, page));
		}
	}
}
