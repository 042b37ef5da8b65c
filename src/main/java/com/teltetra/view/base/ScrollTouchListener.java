/*
 * Tracks the start Y, the last Y and their difference on the ScrollViewLazy for each gesture, and
 * forwards every event to touchListener. When the finger lifts, it queues ScrollHandler's settle
 * check. It returns false so that scrolling goes on.
 */
package com.teltetra.view.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the drag distance, passes each touch on and, when the finger lifts, has scrollChecker
 * watch the scroll position. The touch is not consumed, so the view still scrolls.
 */
final class ScrollTouchListener implements View.OnTouchListener
{
	private ScrollViewLazy view;

	// Set from the first event of a gesture to its ACTION_UP or ACTION_CANCEL. Over clickable rows
	// the ACTION_DOWN goes to the row, so the first event seen here is an ACTION_MOVE.
	private boolean inGesture;

	ScrollTouchListener(ScrollViewLazy view)
	{
		this.view = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A normal gesture starts here and clears the previous gesture's distance.
				view.startY = event.getY();
				view.lastY = view.startY;
				view.distance = 0;
				inGesture = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!inGesture)
				{
					// No ACTION_DOWN was seen, so the first move becomes the start point.
					view.startY = event.getY();
					inGesture = true;
				}
				view.lastY = event.getY();
				// Positive when the finger moves down; example: start 300 and now 250 give -50 for
				// an upward drag.
				view.distance = view.lastY - view.startY;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture queues no scroll check.
				inGesture = false;
				break;
			case MotionEvent.ACTION_UP:
				inGesture = false;
				// The check starts with the current position as its reference, so a fling that is
				// still moving is polled until it stops.
				view.scrollChecker.sendMessageDelayed(view.scrollChecker.obtainMessage(ScrollHandler.CHECK, view.getScrollY(), 0), ScrollHandler.DELAY);
				break;
			default:
				break;
		}
		if (view.touchListener != null)
		{
			view.touchListener.onTouch(v, event);
		}
		return false;
	}
}
