/*
 * Holds the button's title text and background resource for ImageBrowseView.
 */
package com.teltetra.view.base;

/**
 * 「进入体验」按钮的标题与背景
 */
final class NavigationBtnConfig
{
	private ImageBrowseView view;

	String title;

	int background;

	NavigationBtnConfig(ImageBrowseView view)
	{
		this.view = view;
	}
}
