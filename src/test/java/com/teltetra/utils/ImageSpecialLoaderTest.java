/*
 * Tests ImageSpecialLoader with a temporary cache directory and a TestServer whose /img paths are
 * expected to serve PNGs of the size named in the path. Loads finish asynchronously, so results
 * are polled with shown() until a bitmap appears. Overloads that take a leading position go
 * through a queue: lock holds it, and after unlock, setLoadLimit decides which positions are
 * actually shown. /slow paths are held until the gate is released, which lets a test stop loads
 * while they are running.
 */
package com.teltetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.teltetra.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageSpecialLoaderTest {
    private Application app;
    private TestServer server;
    private File dir;
    private ImageSpecialLoader loader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.http();
        dir = Files.createTempDirectory("images").toFile();
        // The directory is given with a trailing separator, so cached file names are appended
        // straight onto it.
        loader = new ImageSpecialLoader(app, dir.getPath() + File.separator);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String localPng(String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), TestServer.png(width, height));
        return file.getPath();
    }

    /**
     * Returns null until the loader has set a BitmapDrawable on the view.
     */
    static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void localFilesAreDecodedWholeOrCutAndBadAddressesRefused() throws Exception {
        String path = localPng("pic.png", 40, 30);
        ImageView whole = new ImageView(app);
        ImageView cut = new ImageView(app);
        ImageView refused = new ImageView(app);
        ImageView unsized = new ImageView(app);
        loader.loadImage(whole, path);
        // 12x10 asks for a resized decode of the 40x30 file; a size of 0x0 counts as no target,
        // and the file is decoded whole.
        loader.loadImage(cut, 12, 10, path);
        loader.loadImage(unsized, 0, 0, path);
        // This path sits in a directory that does not exist and has no extension; the view must
        // stay empty once the other three have loaded.
        loader.loadImage(refused, dir.getPath() + ".d/noextension");
        TestServer.await(() -> shown(whole) != null && shown(cut) != null && shown(unsized) != null);
        assertSize(40, 30, shown(whole));
        assertSize(40, 30, shown(unsized));
        assertSize(12, 10, shown(cut));
        assertNull(refused.getDrawable());
    }

    @Test
    public void queuedLoadsDownloadOnceCacheAndDecodeLocalPathsInPlace() throws Exception {
        String url = server.url("/img/40x30.png");
        ImageView first = new ImageView(app);
        // Position 0 sends the load through the queue.
        loader.loadImage(0, first, url);
        TestServer.await(() -> shown(first) != null);
        assertSize(40, 30, shown(first));
        // The download is saved in the cache directory under the last path segment without its
        // extension, here "40x30".
        assertTrue(new File(dir, "40x30").isFile());

        ImageView again = new ImageView(app);
        // The cached URL is served from memory at once, with no await, so both views show the same
        // Bitmap instance and the server sees one hit.
        loader.loadImage(0, again, url);
        assertSame(shown(first), shown(again));
        assertEquals(1, server.hits("/img/40x30.png"));

        ImageView sized = new ImageView(app);
        ImageView local = new ImageView(app);
        loader.loadImage(0, sized, 8, 6, server.url("/img/20x20.png"));
        // A loader built without a directory, given a local path, decodes that file in place
        // rather than downloading it.
        new ImageSpecialLoader(app).loadImage(0, local, localPng("local.png", 7, 5));
        TestServer.await(() -> shown(sized) != null && shown(local) != null);
        assertSize(8, 6, shown(sized));
        assertSize(7, 5, shown(local));
    }

    @Test
    public void lockHoldsTheQueueAndAfterwardsOnlyPositionsInRangeAreShown() throws Exception {
        // Positions 0 through 5 are shown, so 5 is in range and 9 is outside; lock holds both
        // requests in the queue.
        loader.setLoadLimit(0, 5);
        loader.lock();
        ImageView inRange = new ImageView(app);
        ImageView outside = new ImageView(app);
        String outsideUrl = server.url("/img/9x9.png");
        loader.loadImage(5, inRange, server.url("/img/5x5.png"));
        loader.loadImage(9, outside, outsideUrl);
        // 300 ms is long enough for an unlocked queue to reach the server, so zero hits shows the
        // queue was held.
        Thread.sleep(300);
        assertEquals(0, server.hits.size());

        loader.unlock();
        // The out-of-range image is still downloaded and cached but never shown; idling the looper
        // for 1 s runs any posted display before the null check.
        TestServer.await(() -> shown(inRange) != null && loader.bitmapCache.containsKey(outsideUrl));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(outside.getDrawable());
    }

    @Test
    public void stopCancelsLoadThreadsStillRunning() throws Exception {
        ImageView view = new ImageView(app);
        String url = server.url("/slow/img/6x6.png");
        loader.loadImage(0, view, url);
        TestServer.await(() -> server.hits("/slow/img/6x6.png") == 1);
        // Stop runs while the request is held; the gate opens afterwards, so the load thread can
        // finish, but it must neither show nor cache the image.
        loader.stop();
        server.gate.release();
        Thread thread = (Thread) loader.loadThreads.get(0);
        thread.join(5000);
        assertFalse(thread.isAlive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(view.getDrawable());
        assertFalse(loader.bitmapCache.containsKey(url));
    }
}
