/*
 * Keeps the indicator and the auto-slide countdown in step with the pager. In loop mode it hides
 * the padding pages at each end by jumping, without animation, to the real page that shows the
 * same image. imageIndex is also used by the click listener.
 */
package com.teltetra.view.base;

import android.support.v4.view.ViewPager;

/**
 * 页面切换监听：更新指示器，重新开始自动切换倒计时；循环模式下从补位页跳到其对应的页面
 */
final class ImageBrowsePageListener implements ViewPager.OnPageChangeListener
{
	private ImageBrowseView view;

	ImageBrowsePageListener(ImageBrowseView view)
	{
		this.view = view;
	}

	@Override
	public final void onPageSelected(int position)
	{
		view.updateIndicator(imageIndex(view, position));
		// Resetting remainTime restarts AutoSlideThread's countdown after any page change, manual
		// or automatic.
		view.remainTime = view.autoChangeTime;
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
		if (state != ViewPager.SCROLL_STATE_IDLE || !view.isLoopSlide())
		{
			return;
		}
		int current = view.viewPager.getCurrentItem();
		int count = view.pagerAdapter.getCount();
		// Example: 3 images give 5 pages; settling on page 0 jumps to page 3, and on page 4 jumps
		// to page 1. With two pages or fewer there is no padding to leave.
		if (count > 2 && current == 0)
		{
			view.viewPager.setCurrentItem(count - 2, false);
		} else if (count > 2 && current == count - 1)
		{
			view.viewPager.setCurrentItem(1, false);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	/**
	 * The image a page shows: in loop mode page i + 1 holds image i, and the padding pages at
	 * both ends copy the last and the first image.
	 */
	static int imageIndex(ImageBrowseView view, int page)
	{
		if (!view.isLoopSlide())
		{
			return page;
		}
		// Example with 3 images: page 0 gives 2, pages 1 to 3 give 0 to 2, and page 4 gives 0.
		int count = view.pagerAdapter.getCount() - 2;
		if (page == 0)
		{
			return count - 1;
		}
		return page == count + 1 ? 0 : page - 1;
	}
}
