package com.teltetra.view.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch callback for ScrollViewLazy, registered with setOnTouchListener.
 */
public interface ScrollViewLazy_OnTouchListener
{

	/**
	 * scrollView收到触摸事件
	 */
	void onTouch(View view, MotionEvent event);
}
