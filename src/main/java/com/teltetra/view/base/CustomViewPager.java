/*
 * ViewPager whose touch paging can be turned off with setIsSlide and is on by default. While it is
 * off, both touch handlers return false, so the pager neither intercepts its pages' touches nor
 * scrolls itself, though setCurrentItem still works.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager
{

	/**
	 * 是否可以滑动
	 */
	private boolean slideEnabled = true;

	public CustomViewPager(Context context)
	{
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (slideEnabled)
		{
			return super.onTouchEvent(event);
		} else
		{
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (slideEnabled)
		{
			return super.onInterceptTouchEvent(event);
		} else
		{
			return false;
		}
	}

	public void setIsSlide(boolean slideEnabled)
	{
		this.slideEnabled = slideEnabled;
	}
}
