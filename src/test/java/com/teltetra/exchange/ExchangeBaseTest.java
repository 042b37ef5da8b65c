/*
 * Tests ExchangeBase against a local TestServer. Every screen base class (activity, AppCompat
 * activity, fragment activity, tab activity, fragment) is subclassed to record its callbacks into
 * a Record. The test polls those records, which the worker and UI threads write. The server's
 * /slow path holds each request until gate.release(), so a test can look at the loading dialog,
 * pause or dismiss while a request is still in flight. setUp clears the static network state,
 * because a leftover no-network value would make every start refuse to connect.
 */
package com.teltetra.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.teltetra.TestServer;
import com.teltetra.WWBaseActivity;
import com.teltetra.WWBaseAppCompatActivity;
import com.teltetra.WWBaseFragment;
import com.teltetra.WWBaseFragmentActivity;
import com.teltetra.WWBaseTabActivity;
import com.teltetra.broadcast.NetworkBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class ExchangeBaseTest {
    /**
     * A new server is made for each test and stopped in tearDown, so hit counts and the gate never
     * carry over between tests.
     */
    private TestServer server;

    /** What an exchange hands back. */
    public static class Record implements IExchangeListener {
        /**
         * All three fields are volatile because parsing runs on a worker thread while the test
         * polls from its own thread; helpers reset after or cancelled before each request.
         */
        volatile Thread parseThread;
        volatile ExchangeBean after;
        volatile String cancelled;

        public void beforeThreadRun() {
        }

        public void onParseDataRun(ExchangeBean bean) {
            parseThread = Thread.currentThread();
        }

        public void onAfterUIRun(ExchangeBean bean) {
            after = bean;
        }

        public void onCancelLoad(String action) {
            cancelled = action;
        }
    }

    public static class Plain extends WWBaseActivity {
        final Record record = new Record();

        /**
         * Plain records into its own Record; the overrides below call super first, so the base
         * class still does its own work before the result is recorded.
         */
        public void onParseDataRun(ExchangeBean bean) {
            record.onParseDataRun(bean);
        }

        public void onAfterUIRun(ExchangeBean bean) {
            super.onAfterUIRun(bean);
            record.onAfterUIRun(bean);
        }

        public void onCancelLoad(String action) {
            super.onCancelLoad(action);
            record.onCancelLoad(action);
        }
    }

    /** The results of the screens other than Plain. */
    static final Record OTHERS = new Record();

    public static class Compat extends WWBaseAppCompatActivity {
        protected void onCreate(Bundle state) {
            // An AppCompat activity needs an AppCompat theme before super.onCreate, and
            // Robolectric's default activity theme is not one.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(state);
        }

        /**
         * Compat, Fragments, Tabs and Part all write into the static OTHERS, so their requests
         * must run one after another, as get() does.
         */
        public void onAfterUIRun(ExchangeBean bean) {
            super.onAfterUIRun(bean);
            OTHERS.onAfterUIRun(bean);
        }
    }

    public static class Fragments extends WWBaseFragmentActivity {
        public void onAfterUIRun(ExchangeBean bean) {
            super.onAfterUIRun(bean);
            OTHERS.onAfterUIRun(bean);
        }
    }

    public static class Tabs extends WWBaseTabActivity {
        public void onAfterUIRun(ExchangeBean bean) {
            super.onAfterUIRun(bean);
            OTHERS.onAfterUIRun(bean);
        }
    }

    public static class Part extends WWBaseFragment {
        public void onAfterUIRun(ExchangeBean bean) {
            super.onAfterUIRun(bean);
            OTHERS.onAfterUIRun(bean);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A value such as ACTION_NO_NETWORK left by another test would make start refuse every
        // request here.
        NetworkBroadcastReceiver.NETWORK_STATE = "";
        server = TestServer.http();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyBaseScreenShowsItsDialogAroundAGet() throws Exception {
        Plain plain = Robolectric.setupActivity(Plain.class);
        Dialog dialog = new Dialog(plain);
        plain.setLoadingDialog(dialog);
        get(plain, plain.exchangeBase, dialog, plain.record);

        Compat compat = Robolectric.setupActivity(Compat.class);
        dialog = new Dialog(compat);
        compat.setLoadingDialog(dialog);
        get(compat, compat.exchangeBase, dialog, OTHERS);

        Fragments fragments = Robolectric.setupActivity(Fragments.class);
        dialog = new Dialog(fragments);
        fragments.setLoadingDialog(dialog);
        get(fragments, fragments.exchangeBase, dialog, OTHERS);

        Tabs tabs = Robolectric.setupActivity(Tabs.class);
        dialog = new Dialog(tabs);
        tabs.setLoadingDialog(dialog);
        get(tabs, tabs.exchangeBase, dialog, OTHERS);

        // A fragment needs a host; commitNow attaches it at once, so the fragment has an activity
        // before setLoadingDialog and start use it.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        Part part = new Part();
        host.getSupportFragmentManager().beginTransaction().add(part, "part").commitNow();
        dialog = new Dialog(host);
        part.setLoadingDialog(dialog);
        get(part, part.exchangeBase, dialog, OTHERS);
    }

    /**
     * Runs one GET against /slow. While the server holds the request, the dialog must be showing;
     * once the gate opens, the callback must carry "late" with the action "load" and the dialog
     * must be gone.
     */
    private void get(Object screen, ExchangeBase exchangeBase, Dialog dialog, Record record) throws Exception {
        record.after = null;
        exchangeBase.setRequestType("1");
        // The same server serves all five screens, so the count is taken before start, and ">
        // hits" detects the arrival of this call alone.
        int hits = server.hits("/slow");
        exchangeBase.start(screen, new ExchangeBean("load", server.url("/slow")));
        TestServer.await(() -> server.hits("/slow") > hits);
        assertTrue(dialog.isShowing());
        // Lets the single held /slow request answer; the awaited onAfterUIRun follows from that.
        server.gate.release();
        TestServer.await(() -> record.after != null);
        assertEquals("late", record.after.getCallBackContent());
        assertEquals("load", record.after.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachRequestTypeBringsItsBodyBackAndFailuresEndWithStatusMinusOne() throws Exception {
        Plain plain = Robolectric.setupActivity(Plain.class);
        // The echo body is expected as "method, X-Token header, body", so "POST t1 a=1" shows the
        // map entries go out as request headers with type "2".
        HashMap headers = new HashMap();
        headers.put("X-Token", "t1");
        plain.exchangeBase.setOtherParameterMap(headers);
        assertEquals("POST t1 a=1", request(plain, "2", server.url("/echo")).getCallBackContent());
        // onParseDataRun must have run off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), plain.record.parseThread);
        // Without the map no X-Token header is sent, so the echo shows "null" for it.
        plain.exchangeBase.setOtherParameterMap(null);
        assertEquals("POST null a=1", request(plain, "3", server.url("/echo")).getCallBackContent());

        File upload = new File(Files.createTempDirectory("form").toFile(), "up.txt");
        Files.write(upload.toPath(), "file-bytes".getBytes("UTF-8"));
        // The third constructor argument is expected as a multipart field named jsonStr, and each
        // file map entry as a part named by its key that carries the file's name and bytes.
        ExchangeBean form = new ExchangeBean("form", server.url("/echo"), "{\"k\":1}");
        form.getFileMap().put("photo", upload.getPath());
        String body = request(plain, "4", form).getCallBackContent();
        // The CRLF pairs are the multipart/form-data separators between part headers and content.
        assertTrue(body, body.contains("name=\"jsonStr\"\r\n\r\n{\"k\":1}\r\n"));
        assertTrue(body, body.contains("name=\"photo\"; filename=\"up.txt\""));
        assertTrue(body, body.contains("\r\n\r\nfile-bytes\r\n"));

        TestServer secure = TestServer.https();
        // The JVM-wide default factory is swapped for one that trusts the test server; the finally
        // block restores it even if the assertion fails, so later HTTPS code is not affected.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(secure.ssl.getSocketFactory());
        try {
            // Type "5" is expected to send a GET without the "a=1" body, so the echo ends in an
            // empty body.
            assertEquals("GET null ", request(plain, "5", secure.url("/echo")).getCallBackContent());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            secure.stop();
        }

        // An unknown request type ("9") and a missing path under type "1" must both end with
        // status -1 rather than leaving the callback unsent.
        assertEquals(-1, request(plain, "9", server.url("/echo")).getStatus());
        assertEquals(-1, request(plain, "1", server.url("/missing")).getStatus());
    }

    private ExchangeBean request(Plain plain, String type, String url) throws Exception {
        return request(plain, type, new ExchangeBean("act", url, "a=1"));
    }

    /**
     * Resets after first, so the await cannot return a result left over from the previous request.
     */
    private ExchangeBean request(Plain plain, String type, ExchangeBean bean) throws Exception {
        plain.record.after = null;
        plain.exchangeBase.setRequestType(type);
        plain.exchangeBase.start(plain, bean);
        TestServer.await(() -> plain.record.after != null);
        return plain.record.after;
    }

    @Test
    public void pausingOrDismissingStopsARequestInFlight() throws Exception {
        ActivityController<Plain> controller = Robolectric.buildActivity(Plain.class).setup();
        Plain plain = controller.get();
        plain.exchangeBase.setRequestType("1");
        plain.exchangeBase.start(plain, new ExchangeBean("paused", server.url("/slow")));
        TestServer.await(() -> server.hits("/slow") == 1);
        controller.pause();
        server.gate.release();
        TestServer.await(() -> plain.record.cancelled != null);
        assertEquals("paused", plain.record.cancelled);
        assertNull(plain.record.after);

        // Resumes first, so the next request starts on an active screen.
        controller.resume();
        Dialog dialog = new Dialog(plain);
        plain.setLoadingDialog(dialog);
        // With this set, dismissing the loading dialog must cancel the request in flight.
        plain.setDialogDismissAutoStop(true);
        plain.exchangeBase.start(plain, new ExchangeBean("dismissed", server.url("/slow")));
        // The count is 2 because the paused request already hit /slow once on this per-test
        // server.
        TestServer.await(() -> server.hits("/slow") == 2);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        server.gate.release();
        TestServer.await(() -> "dismissed".equals(plain.record.cancelled));
        assertNull(plain.record.after);
        // Pausing right after start must hide the dialog without waiting for any reply from the
        // server.
        plain.exchangeBase.start(plain, new ExchangeBean("early", server.url("/slow")));
        controller.pause();
        TestServer.await(() -> !dialog.isShowing());
    }

    @Test
    public void otherCallersNeedAContextAndAListener() throws Exception {
        Record record = new Record();
        ExchangeBase exchangeBase = new ExchangeBase();
        exchangeBase.setRequestType("1");
        exchangeBase.start(record, new ExchangeBean("a", server.url("/echo")));
        exchangeBase.setContext(RuntimeEnvironment.getApplication());
        exchangeBase.start(new Object(), new ExchangeBean("b", server.url("/echo")));
        // Drains anything posted by the refused starts before checking that no connection was
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, exchangeBase.getConnectCount());

        exchangeBase.start(record, new ExchangeBean("c", server.url("/echo")));
        TestServer.await(() -> record.after != null);
        assertEquals("c", record.after.getAction());
        // Exactly one hit on /echo shows that "a" and "b" never reached the server.
        assertEquals(1, server.hits("/echo"));
    }
}
