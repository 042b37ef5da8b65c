/*
 * Tests ImageBrowseView, a ViewPager of image pages with a row of indicators. Data comes through
 * loadData: type "1" with resource ids, type "2" with image URLs, or URLs with either a
 * placeholder resource or placeholder URLs. Downloads go from TestServer into a temporary
 * directory and a memory cache, and awaitImages polls until each page shows the cached bitmap for
 * its own URL. Other tests cover the last-page button or view, loop mode with auto-change and
 * scroll speed, and which image index a page click reports.
 */
package com.teltetra.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltetra.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowseViewTest {
    private static final int[] RESOURCES = {android.R.drawable.ic_menu_camera, android.R.drawable.ic_menu_add,
            android.R.drawable.ic_menu_delete};
    private TestServer server;
    private File dir;
    private ImageBrowseView view;

    @Before
    public void setUp() throws Exception {
        server = TestServer.http();
        dir = Files.createTempDirectory("browse").toFile();
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new ImageBrowseView(activity);
        view.setImgPath(dir.getPath() + File.separator);
        // With a limit of 5, every page in these tests, at most five, stays instantiated by the
        // pager instead of being destroyed when off screen.
        view.getViewPager().setOffscreenPageLimit(5);
        activity.setContentView(view);
    }

    @After
    public void tearDown() {
        // Stopping auto-change keeps its scheduled page changes from running past the test.
        view.stopAutoChangeViewpager();
        server.stop();
    }

    /**
     * Each page is a ViewGroup whose first child is the ImageView.
     */
    private ImageView image(int page) {
        return (ImageView) ((ViewGroup) view.pageViews.get(page)).getChildAt(0);
    }

    private Bitmap bitmap(int page) {
        return image(page).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image(page).getDrawable()).getBitmap() : null;
    }

    private int resource(int page) {
        // The resource id the page's drawable was created from, read through the Robolectric
        // shadow.
        return shadowOf(image(page).getDrawable()).getCreatedFromResId();
    }

    private LinearLayout indicators() {
        // The indicator row is the view's second child.
        return (LinearLayout) view.getChildAt(1);
    }

    private String[] urls(String... sizes) {
        String[] urls = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            urls[i] = server.url("/img/" + sizes[i] + ".png");
        }
        return urls;
    }

    /** Waits until every page shows the bitmap cached for the address it carries. */
    private void awaitImages(String[] urls) throws Exception {
        TestServer.await(() -> {
            if (view.pageViews.size() != urls.length) {
                return false;
            }
            for (int i = 0; i < urls.length; i++) {
                Bitmap cached = view.imageManager.getBitmapFromMemCache(urls[i]);
                // A page counts as loaded only when it shows the very instance cached for its URL
                // and carries that URL as its tag; a bitmap alone could come from a placeholder.
                if (cached == null || bitmap(i) != cached || !urls[i].equals(image(i).getTag())) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void resourceImagesGetAPageAndIndicatorEachAndTheIndicatorFollows() {
        view.setMarkResId(android.R.drawable.radiobutton_off_background);
        // Three resource ids give three pages, each with one indicator.
        view.loadData("1", RESOURCES);
        assertEquals(3, view.pageViews.size());
        assertEquals(3, indicators().getChildCount());
        assertEquals(android.R.drawable.ic_menu_add, resource(1));
        // After moving to page 2, only indicator 2 may be selected.
        view.getViewPager().setCurrentItem(2);
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2, indicators().getChildAt(i).isSelected());
        }
    }

    @Test
    public void remoteImagesAreDownloadedOnceAndShownOnTheirOwnPages() throws Exception {
        String[] urls = urls("30x20", "20x30");
        view.loadData("2", urls);
        awaitImages(urls);
        // One file per downloaded image; the second loadData must reuse the cache, so each URL is
        // hit once.
        assertEquals(2, dir.listFiles().length);
        view.loadData("2", urls);
        awaitImages(urls);
        assertEquals(1, server.hits("/img/30x20.png"));
        assertEquals(1, server.hits("/img/20x30.png"));
    }

    @Test
    public void placeholdersShowFirstThenTheDownloadedImages() throws Exception {
        String[] path = urls("11x11", "12x12");
        // Until the downloads finish, a single page shows the placeholder resource; awaitImages
        // then needs both real pages.
        view.loadData(path, android.R.drawable.ic_menu_camera);
        assertEquals(1, view.pageViews.size());
        assertEquals(android.R.drawable.ic_menu_camera, resource(0));
        awaitImages(path);

        String[] placeholders = urls("5x5");
        // With placeholder URLs, the single placeholder page is tagged with the placeholder's URL.
        view.loadData(path, placeholders);
        assertEquals(1, view.pageViews.size());
        assertEquals(placeholders[0], image(0).getTag());
        awaitImages(path);

        // One address fails with a missing path, so the view is expected to stay on the single
        // placeholder page rather than show part of the set.
        view.loadData(new String[]{path[0], server.url("/missing.png")}, android.R.drawable.ic_menu_add);
        TestServer.await(() -> server.hits("/missing.png") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.pageViews.size());
        assertEquals(android.R.drawable.ic_menu_add, resource(0));
    }

    @Test
    public void navigationButtonOrLastViewEndsThePages() {
        List<View> clicks = new ArrayList<>();
        view.setNavigationListener(clicks::add);
        view.loadData("1", RESOURCES);
        // By default the last page gets a second child, a button with the default text, whose
        // clicks reach the navigation listener; page 1 keeps only its image.
        Button button = (Button) ((ViewGroup) view.pageViews.get(2)).getChildAt(1);
        assertEquals("开始体验", button.getText().toString());
        button.performClick();
        assertSame(button, clicks.get(0));
        assertEquals(1, ((ViewGroup) view.pageViews.get(1)).getChildCount());

        // Custom button text and background apply on the next loadData.
        view.setNavigationBtnAttribute("Go", android.R.drawable.btn_default);
        view.loadData("1", RESOURCES);
        assertEquals("Go", ((TextView) ((ViewGroup) view.pageViews.get(2)).getChildAt(1)).getText().toString());

        View last = new View(view.getContext());
        // A last view is added as an extra page with its own indicator (3 + 1 = 4), and page 2
        // then loses the button.
        view.setNavigationLastView(last);
        view.loadData("1", RESOURCES);
        assertEquals(4, view.pageViews.size());
        assertSame(last, view.pageViews.get(3));
        assertEquals(4, indicators().getChildCount());
        assertEquals(1, ((ViewGroup) view.pageViews.get(2)).getChildCount());
    }

    @Test
    public void loopingPagesAutoChangeAndSlidingAndSpeedCanBeSet() throws Exception {
        // With looping on, the scroller starts at 300 ms and setScrollSpeed changes it. Three
        // resources become five pages: page 0 copies the last image (delete) and page 4 the first
        // (camera).
        view.setAutoChangeTime(100, -1, true);
        assertEquals(300, scroller().getmDuration());
        view.setScrollSpeed(600);
        assertEquals(600, scroller().getmDuration());
        view.loadData("1", RESOURCES);
        assertEquals(5, view.pageViews.size());
        assertEquals(android.R.drawable.ic_menu_delete, resource(0));
        assertEquals(android.R.drawable.ic_menu_camera, resource(4));
        // In loop mode index 0 maps to pager item 1, the first real page.
        view.setViewPagerCurrentItem(0);
        assertEquals(1, view.getViewPager().getCurrentItem());

        view.startAutoChangeViewpager();
        // With a 100 ms interval, auto-change moves the pager from item 1 on to item 3.
        TestServer.await(() -> view.getViewPager().getCurrentItem() == 3);
        view.stopAutoChangeViewpager();
        shadowOf(Looper.getMainLooper()).idle();
        // The item is read after stopping; after 400 ms, four intervals, it must not have moved.
        int stoppedAt = view.getViewPager().getCurrentItem();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stoppedAt, view.getViewPager().getCurrentItem());

        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A touch is handled while sliding is on; after setIsSlide(false), the pager neither
        // handles nor intercepts it.
        assertTrue(view.getViewPager().onTouchEvent(down));
        view.setIsSlide(false);
        assertFalse(view.getViewPager().onTouchEvent(down));
        assertFalse(view.getViewPager().onInterceptTouchEvent(down));
    }

    /**
     * Reads ViewPager's private mScroller by reflection; the view is expected to have replaced it
     * with a FixedSpeedScroller.
     */
    private FixedSpeedScroller scroller() throws Exception {
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        return (FixedSpeedScroller) field.get(view.getViewPager());
    }

    @Test
    public void aClickOnAPageImageGivesThatImagesIndex() {
        List<Integer> clicked = new ArrayList<>();
        view.setOnPagerListener(clicked::add);
        view.loadData("1", RESOURCES);
        // Without looping, page 1 reports index 1. With looping, pages 0 to 4 report 2, 0, 1, 2,
        // 0, because the edge copies give the real image's index.
        image(1).performClick();
        view.setLoopSlide(true);
        view.loadData("1", RESOURCES);
        for (int page = 0; page < 5; page++) {
            image(page).performClick();
        }
        assertEquals("[1, 2, 0, 1, 2, 0]", clicked.toString());
    }
}
