/*
 * Callbacks for a scroll view: any scroll, reaching the top, and reaching the bottom.
 */
package com.teltetra.view.base;

public interface ScrollViewLazy_OnScrollListener
{

	/**
	 * scrollView监听接口
	 */
	void onScroll();

	/**
	 * scrollView到达顶部的监听接口
	 */
	void onTop();

	/**
	 * 获取scrollView底部的监听接口
	 */
	void onBottom();
}
