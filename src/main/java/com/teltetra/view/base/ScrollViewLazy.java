/*
 * ScrollView whose listeners are wired only when getView is called after its child exists. getView
 * takes the first child as contentView and, if there is one, installs a ScrollTouchListener and
 * creates a ScrollHandler, both given this view. lastY, startY, distance and the two listeners are
 * package fields for those helpers.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewLazy extends ScrollView
{

	Handler scrollChecker;

	float lastY;

	float startY;

	float distance;

	ScrollViewLazy_OnTouchListener touchListener;

	ScrollViewLazy_OnScrollListener scrollListener;

	View contentView;

	public ScrollViewLazy(Context context)
	{
		super(context);
	}

	public ScrollViewLazy(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollViewLazy(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void getView()
	{
		contentView = getChildAt(0);
		if (null != contentView)
		{
			// The argument is a platform OnTouchListener, so this goes to View.setOnTouchListener
			// and not to the overload below.
			setOnTouchListener(internalTouchListener);
			scrollChecker = new ScrollHandler(this);
		}
	}

	private OnTouchListener internalTouchListener = new ScrollTouchListener(this);

	public float getDistance()
	{
		return distance;
	}

	public void setOnTouchListener(ScrollViewLazy_OnTouchListener onTouchListener)
	{
		this.touchListener = onTouchListener;
	}

	public void setOnScrollListener(ScrollViewLazy_OnScrollListener onScrollListener)
	{
		this.scrollListener = onScrollListener;
	}

}
