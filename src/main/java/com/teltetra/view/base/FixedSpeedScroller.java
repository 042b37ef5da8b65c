/*
 * Scroller that runs every scroll over its own duration, 1000 ms unless set, whatever duration the
 * caller asks for; ImageBrowseView swaps one into its ViewPager by reflection to set paging speed.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller
{

	// 默认时长
	private int duration = 1000;

	public FixedSpeedScroller(Context context)
	{
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, duration);
	}

	/**
	 * Larger values scroll slower; only scrolls started afterwards are affected.
	 */
	public void setmDuration(int duration)
	{
		this.duration = duration;
	}

	public int getmDuration()
	{
		return duration;
	}
}
