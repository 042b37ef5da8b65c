/*
 * Counts view.remainTime down in 50 ms steps and asks the handler for the next page when it runs
 * out.
 */
package com.teltetra.view.base;

/**
 * 自动切换图片的倒计时线程，stopAutoChangeViewpager清除标志后结束
 */
final class AutoSlideThread extends Thread
{
	private static final int STEP = 50;

	private ImageBrowseView view;

	AutoSlideThread(ImageBrowseView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		while (view.autoChanging)
		{
			try
			{
				Thread.sleep(STEP);
			} catch (InterruptedException e)
			{
				return;
			}
			// Example: autoChangeTime 3000 means 60 steps between pages.
			view.remainTime -= STEP;
			// autoChanging is checked again because it may have been cleared during the sleep.
			if (view.remainTime <= 0 && view.autoChanging)
			{
				view.remainTime = view.autoChangeTime;
				view.handler.sendEmptyMessage(ImageBrowseHandler.NEXT_PAGE);
			}
		}
	}
}
