package com.teltetra.view.base;

/**
 * 触发图片点击事件的接口, registered with ImageBrowseView.setOnPagerListener.
 */
public interface ImageBrowseView_OnPageListener
{

	/**
	 * 图片被点击
	 * 
	 * @param index
	 *            被点击图片的序号
	 */
	void onPageClick(int index);
}
