/*
 * Full-screen image browser: a CustomViewPager fills a RelativeLayout, with a row of indicator
 * marks 20 dp above the bottom. loadData turns resource ids or image addresses into page layouts
 * in pageViews, the list the adapter shows. It rebuilds the marks and adds either a navigation
 * button on the last image or a caller-supplied lastView page. With looping, the list is padded
 * with a copy of the last image in front and the first at the end, so logical item i sits at pager
 * index i + 1. The page listener, click listener, handler and auto-slide thread are each given
 * this view, and the setters that loadData reads must be called before it.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltetra.adapter.ImageBrowsePagerAdapter;
import com.teltetra.common.utils.WindowUtils;
import com.teltetra.utils.ImageBrowseManageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowseView extends RelativeLayout
{

	private Context context;

	/**
	 * 标记图片，未被选中和被选中的图片
	 */
	private int markResId = -1;

	CustomViewPager viewPager;

	private LinearLayout indicatorLayout;

	/**
	 * 图片列表
	 */
	List pageViews;

	/**
	 * 图片加载器
	 */
	ImageBrowseManageUtil imageManager;

	/**
	 * 适配器
	 */
	ImageBrowsePagerAdapter pagerAdapter;

	/**
	 * 默认加载项
	 */
	private int selectItem;
	
	// 记录初始化的时候所选择的项
	int initItem;

	/**
	 * 自动切换图片的时间间隔
	 */
	int autoChangeTime;

	/**
	 * 当前剩余的时间
	 */
	int remainTime;

	/**
	 * 是否自动切换图片
	 */
	boolean autoChanging;

	/**
	 * 是否循环滑动
	 */
	private boolean loopSlide;

	ImageBrowseView_OnPageListener onPagerListener;

	/** navigationListener, lastView,最后一个view为跳到新的页面的布局 **/
	private View.OnClickListener navigationListener;

	private View lastView;

	/**
	 * 「进入体验」按钮的配置 每个阶段「进入体验」按钮的配置
	 */
	private NavigationBtnConfig navigationBtnConfig;

	Handler handler = new ImageBrowseHandler(this);

	public ImageBrowseView(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}

	public ImageBrowseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView()
	{
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		viewPager = new CustomViewPager(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(params);
		addView(viewPager);

		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorParams.bottomMargin = WindowUtils.dip2px(context, 20);
		indicatorLayout.setLayoutParams(indicatorParams);
		addView(indicatorLayout);

		pageViews = new ArrayList();
		imageManager = new ImageBrowseManageUtil(context);
		pagerAdapter = new ImageBrowsePagerAdapter(pageViews);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ImageBrowsePageListener(this));
	}

	/**
	 * Type "1" expects obj to be an int[] of drawable resource ids, copied to strings; any other
	 * type expects a String[] of image addresses, handed to imageManager with that type. Looping
	 * needs at least one entry, since pageObj[length - 1] is read.
	 */
	public void loadData(String type, Object obj)
	{
		String[] pageObj;
		int length;
		if (type.equals("1"))
		{
			length = ((int[]) obj).length;
			pageObj = new String[length];
			for (int i = 0; i < length; i++)
			{
				pageObj[i] = String.valueOf(((int[]) obj)[i]);
			}
		} else
		{
			pageObj = (String[]) obj;
			length = pageObj.length;
		}

		// Old marks, pages and loaded images are dropped first, so a second call replaces the
		// content instead of adding to it.
		indicatorLayout.removeAllViews();
		pageViews.clear();
		viewPager.removeAllViews();
		imageManager.clearSpace();

		initItem = selectItem;

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// There is one indicator per image, plus one for lastView when it is a page, that is
		// without looping. The padding pages used for looping get none.
		int count = (lastView == null || isLoopSlide()) ? length : length + 1;
		// For 3 images with a lastView and no looping, count is 4; with looping it stays 3.
		for (int i = 0; i < count; i++)
		{
			ImageView markView = new ImageView(context);
			if (markResId <= 0)
			{
				markView.setImageBitmap(null);
			} else
			{
				markView.setImageResource(markResId);
			}
			markView.setPadding(WindowUtils.dip2px(context, 2), 0, WindowUtils.dip2px(context, 2), 0);
			markView.setLayoutParams(params);
			indicatorLayout.addView(markView);
		}
		// The mark index is the logical item, not shifted by the loop padding.
		updateIndicator(selectItem);

		// Without looping, the last image page carries the navigation button only when there is no
		// lastView; otherwise lastView becomes an extra final page.
		if (!isLoopSlide())
		{
			for (int i = 0; i < length; i++)
			{
				if (i == length - 1 && lastView == null)
				{
					addPageView(type, pageObj[i], true);
				} else
					addPageView(type, pageObj[i], false);

			}
			if (lastView != null)
			{
				pageViews.add(lastView);
			}
		}
		else
		{
			// Looping over A, B, C builds C, A, B, C, A: five pages, with the real C still flagged
			// last; lastView is never added in this branch.
			addPageView(type, pageObj[length - 1], false);
			for (int i = 0; i < length; i++)
			{
				if (i == length - 1)
					addPageView(type, pageObj[i], true);
				else
					addPageView(type, pageObj[i], false);
			}
			addPageView(type, pageObj[0], false);
		}
		pagerAdapter.notifyDataSetChanged();
		// Both -1 and 0 open the first image; setViewPagerCurrentItem adds the loop offset.
		if (selectItem == 0 || selectItem == -1)
		{
			setViewPagerCurrentItem(0);
		} else
		{
			setViewPagerCurrentItem(selectItem);
		}
	}

	/**
	 * 加载图片资源
	 * 
	 * @param path
	 * @param obj
	 */
	public void loadData(String[] path, int obj)
	{
		// Shows one page with the given resource id at once, then runs ImageLoadTask with the
		// paths on a new thread.
		loadData("1", new int[] { obj });
		new Thread(new ImageLoadTask(this,path)).start();
	}

	/**
	 * 加载图片地址
	 * 
	 * @param path
	 * @param obj
	 */
	public void loadData(String[] path, String[] obj)
	{
		// Builds pages from the addresses in obj, then runs ImageLoadTask with path on a new
		// thread.
		loadData("2", obj);
		new Thread(new ImageLoadTask(this,path)).start();
	}

	/**
	 * Builds one page: a full-size image stretched with FIT_XY and, on the page flagged last, a
	 * navigation button when navigationListener is set and there is no lastView.
	 */
	private void addPageView(String type, Object object, boolean last)
	{
		RelativeLayout resultLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		resultLayout.setLayoutParams(pageParams);
		ImageView imageView = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setId(100);
		if (onPagerListener != null)
		{
			// Only pages built after setOnPagerListener get a click listener.
			imageView.setOnClickListener(new ImageBrowseClickListener(this));
		}
		resultLayout.addView(imageView);
		if (lastView == null && last)
		{
			if (null != navigationListener)
			{
				Button nextBtn = new Button(context);
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				buttonParams.bottomMargin = WindowUtils.dip2px(context, 35);
				nextBtn.setLayoutParams(buttonParams);
				nextBtn.setPadding(WindowUtils.dip2px(context, 10), 0, WindowUtils.dip2px(context, 10), 0);
				if (navigationBtnConfig != null)
				{
					nextBtn.setBackgroundResource(navigationBtnConfig.background);
					nextBtn.setText(navigationBtnConfig.title);
				} else
				{
					// Without setNavigationBtnAttribute the button keeps its default background
					// and shows a fixed label.
					nextBtn.setText("开始体验");
				}
				nextBtn.setOnClickListener(navigationListener);
				resultLayout.addView(nextBtn);
			}
		}

		// Resource ids are set directly; addresses go on the tag and are loaded through
		// imageManager.
		if (type.equals("1"))
		{
			imageView.setImageResource(Integer.valueOf(object.toString()));
		} else
		{
			imageView.setTag(object.toString());
			imageManager.loadImage(imageView, object.toString(), type);
		}
		pageViews.add(resultLayout);
	}

	/**
	 * 设置图片管理类的路径
	 * 
	 * @param imgPath
	 *            指定的路径
	 */
	public void setImgPath(String imgPath)
	{
		imageManager.setImgPath(imgPath);
	}

	/**
	 * 获取ImageBrowseView管理工具的缓存路径
	 * 
	 * @return String
	 */
	public String getImgPath()
	{
		return imageManager.getImgPath();
	}

	/**
	 * 设置显示位置位图
	 * 
	 * @param id
	 *            显示位置的id
	 */
	public void setMarkResId(int id)
	{
		markResId = id;
	}

	/**
	 * 设置默认加载选项
	 * 
	 * @param selectItem
	 */
	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}

	/**
	 * 设置浏览结束后跳转到下个Activity的监听事件
	 * 
	 * @param navigationListener
	 */
	public void setNavigationListener(View.OnClickListener navigationListener)
	{
		this.navigationListener = navigationListener;
	}

	/*
	 * 触发图片点击事件的接口
	 */
	public void setOnPagerListener(ImageBrowseView_OnPageListener onPagerListener)
	{
		this.onPagerListener = onPagerListener;
	}

	public void setNavigationBtnAttribute(String title, int background)
	{
		// This replaces any earlier config and takes effect on pages built by the next loadData.
		navigationBtnConfig = new NavigationBtnConfig(this);
		navigationBtnConfig.title = title;
		navigationBtnConfig.background = background;
	}

	public void setNavigationLastView(View lastView)
	{
		this.lastView = lastView;
	}

	/**
	 * 更新显示位置
	 * 
	 * @param selectItem
	 *            当前选择项
	 */
	final void updateIndicator(int selectItem)
	{
		// selectItem indexes the marks directly, so callers pass the logical item; a value outside
		// the range leaves every mark unselected.
		if (markResId <= 0)
			return;
		for (int i = 0; i < indicatorLayout.getChildCount(); i++)
		{
			ImageView markView = (ImageView) indicatorLayout.getChildAt(i);
			if (i == selectItem)
			{
				markView.setSelected(true);
			} else
			{
				markView.setSelected(false);
			}
		}
	}

	/**
	 * 获取ImageBrowseView中的viewPager
	 * 
	 * @return ViewPager
	 */
	public ViewPager getViewPager()
	{
		return viewPager;
	}

	public void setViewPagerCurrentItem(int item)
	{
		// In loop mode, index 0 holds the padding copy of the last image, so the real item is one
		// further on.
		if (this.isLoopSlide())
		{
			viewPager.setCurrentItem(item + 1);
		} else
			viewPager.setCurrentItem(item);
	}

	/**
	 * 设置自动切换图片的事件，并设置切换速度
	 * 
	 * @param millSec
	 *            设置图片切换的时间
	 * @param millSpeed
	 *            设置图片切换的速度 如果不需要设置speed的话 speed参数的值请传-1
	 * @param circle
	 *            是否循环切换
	 */
	public void setAutoChangeTime(int millSec, int millSpeed, boolean circle)
	{
		// This also resets remainTime and sets looping. Since loadData reads the looping flag,
		// call this before loadData. A speed of -1 means 300 ms.
		autoChangeTime = millSec;
		remainTime = millSec;
		if (millSpeed == -1)
			setScrollSpeed(300);// 如果不需要设置speed的话 speed参数的值请传-1
		else
			setScrollSpeed(millSpeed);
		setLoopSlide(circle);
	}

	/**
	 * 设置ViewPager的滑动速度
	 * 
	 */
	public void setScrollSpeed(int millSpeed)
	{
		try
		{
			// Replaces ViewPager's private mScroller with a FixedSpeedScroller that uses an
			// AccelerateInterpolator; if reflection fails, the stack trace is printed and the
			// pager keeps its own scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
			scroller.setmDuration(millSpeed);// 值越大，速度越慢
			field.set(viewPager, scroller);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/***
	 * 开始自动切换图片
	 */
	public void startAutoChangeViewpager()
	{
		// Each call restarts the countdown from autoChangeTime; a new AutoSlideThread starts only
		// when autoChanging was false, so repeated calls add no threads.
		remainTime = autoChangeTime;
		if (!autoChanging)
		{
			autoChanging = true;
			AutoSlideThread autoSlide = new AutoSlideThread(this);
			autoSlide.start();
		}
	}

	/**
	 * 结束自动切换图片
	 */
	public void stopAutoChangeViewpager()
	{
		// Only clears the flag; nothing here stops the thread directly.
		autoChanging = false;
	}

	/**
	 * 当item的数量大于一的时候，可以控制ViewPager是否可以滑动，true为可以滑动，false为不可以滑动
	 * 
	 * @param status
	 */
	public void setIsSlide(boolean status)
	{
		// Forwards to CustomViewPager, which ignores touch paging while false.
		viewPager.setIsSlide(status);
	}

	public boolean isLoopSlide()
	{
		return loopSlide;
	}

	public void setLoopSlide(boolean loopSlide)
	{
		this.loopSlide = loopSlide;
	}

	public int getDefaultImg()
	{
		return imageManager.getDefaultImg();
	}

	public void setDefaultImg(int defaultImg)
	{
		imageManager.setDefaultImg(defaultImg);
	}

	/**
	 * 展示结束，清除集合和缓存。
	 */
	public void clearSpace()
	{
		// imageManager is set to null afterwards, so methods that use it, such as loadData or
		// setImgPath, cannot be called after this.
		imageManager.clearSpace();
		imageManager = null;
	}
}
