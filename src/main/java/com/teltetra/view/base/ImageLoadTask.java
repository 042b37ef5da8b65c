/*
 * Downloads every path in order on a background thread and posts IMAGES_LOADED with the array only
 * when all of them succeeded.
 */
package com.teltetra.view.base;

/**
 * 下载path中的每一张图片，全部完成后由handler用path重建页面；有一张失败则保留占位图
 */
final class ImageLoadTask implements Runnable
{
	private ImageBrowseView view;

	private String[] path;

	ImageLoadTask(ImageBrowseView view, String[] path)
	{
		this.view = view;
		this.path = path;
	}

	@Override
	public final void run()
	{
		for (int i = 0; i < path.length; i++)
		{
			if (view.imageManager.downFile(path[i]) == null)
			{
				// The first failed download ends the task, so later paths are not tried.
				return;
			}
		}
		view.handler.obtainMessage(ImageBrowseHandler.IMAGES_LOADED, path).sendToTarget();
	}
}
