/*
 * After a touch ends, polls every DELAY ms until the scroll position stops changing, then reports
 * top, bottom or middle to scrollListener.
 */
package com.teltetra.view.base;

import android.os.Handler;
import android.os.Message;

/**
 * Looks at the scroll position again while it still changes; once settled, tells scrollListener
 * whether the view is at the top, at the bottom or in between.
 */
final class ScrollHandler extends Handler
{
	static final int CHECK = 1;

	static final int DELAY = 20;

	private ScrollViewLazy view;

	ScrollHandler(ScrollViewLazy view)
	{
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		int scrollY = view.getScrollY();
		// arg1 is the position seen last time.
		if (scrollY != msg.arg1)
		{
			// The position is still moving, so check again in 20 ms with the new position as the
			// reference.
			sendMessageDelayed(obtainMessage(CHECK, scrollY, 0), DELAY);
			return;
		}
		if (view.scrollListener == null)
		{
			return;
		}
		if (scrollY == 0)
		{
			view.scrollListener.onTop();
		} else if (scrollY + view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() >= view.contentView.getMeasuredHeight())
		{
			// Bottom when the scroll offset plus the inner height reaches the content height;
			// example: scrollY 600, height 500, no padding and content 1100 give onBottom.
			view.scrollListener.onBottom();
		} else
		{
			view.scrollListener.onScroll();
		}
	}
}
