/*
 * Robolectric tests that check which scroll callbacks ScrollViewLazy reports and what drag
 * distance it measures. Each test builds a measured and laid-out view with scrollView(), then
 * feeds it single synthetic events through touch(). The scroll listener appends to the shared
 * calls list, which JUnit starts fresh for each test instance.
 */
package com.teltetra.view.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.teltetra.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewLazyTest {
    /**
     * Records callback names in arrival order, so each index matches one touch in the first test.
     */
    private final List<String> calls = new ArrayList<>();

    private ScrollViewLazy scrollView() {
        Application app = RuntimeEnvironment.getApplication();
        ScrollViewLazy view = new ScrollViewLazy(app);
        LinearLayout child = new LinearLayout(app);
        child.setMinimumHeight(1000);
        view.addView(child);
        view.setPadding(0, 40, 0, 40);
        // Measure and layout must come before the tests scroll, giving a 100 by 200 view: 200 - 40
        // - 40 leaves 120 visible pixels of the 1000-high child.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        view.getView();
        view.setOnScrollListener(new ScrollViewLazy_OnScrollListener() {
            public void onScroll() {
                calls.add("scroll");
            }

            public void onTop() {
                calls.add("top");
            }

            public void onBottom() {
                calls.add("bottom");
            }
        });
        return view;
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTouchEndingAtTheBottomTopOrBetweenIsReported() throws Exception {
        ScrollViewLazy view = scrollView();
        // 880 is the deepest scroll the test expects: 1000 - 120 = 880.
        int[] positions = {880, 0, 800};
        String[] expected = {"bottom", "top", "scroll"};
        for (int i = 0; i < positions.length; i++) {
            view.scrollTo(0, positions[i]);
            touch(view, MotionEvent.ACTION_DOWN, 100);
            touch(view, MotionEvent.ACTION_UP, 100);
            int count = i + 1;
            // Each down and up pair must add exactly one report before its position is checked.
            TestServer.await(() -> calls.size() == count);
            assertEquals(expected[i], calls.get(i));
        }
    }

    @Test
    public void aDragIsMeasuredAndPassedToTheTouchListener() throws Exception {
        ScrollViewLazy view = scrollView();
        List<Integer> actions = new ArrayList<>();
        // The listener records the action of every event it receives, which the final count
        // checks.
        view.setOnTouchListener((ScrollViewLazy_OnTouchListener) (v, event) -> actions.add(event.getAction()));
        touch(view, MotionEvent.ACTION_DOWN, 150);
        touch(view, MotionEvent.ACTION_MOVE, 110);
        assertEquals(-40f, view.getDistance(), 0.01f);
        touch(view, MotionEvent.ACTION_UP, 90);
        // After the up, the test expects distance to count from the first new move: 150 - 300 =
        // -150.
        touch(view, MotionEvent.ACTION_MOVE, 300);
        touch(view, MotionEvent.ACTION_MOVE, 150);
        assertEquals(-150f, view.getDistance(), 0.01f);
        // Down, move, up and two moves make five events, all passed on.
        assertEquals(5, actions.size());
    }
}
