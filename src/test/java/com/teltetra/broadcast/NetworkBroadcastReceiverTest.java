/*
 * Tests how NetworkBroadcastReceiver keeps its static NETWORK_STATE. Each test fakes the active
 * network through the ConnectivityManager shadow. It then either sends a connectivity broadcast
 * and drains the main looper so the manifest-registered receiver runs, or calls initNetStatus
 * directly. Because NETWORK_STATE is static, setUp clears it before every test. The first test
 * also checks that an ExchangeBase started while the state says "no network" never opens a
 * connection.
 */
package com.teltetra.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.teltetra.exchange.ExchangeBase;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.exchange.ExchangeBaseTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastReceiverTest {
    private Application app;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        // NETWORK_STATE is static and outlives each test, so it is cleared here; otherwise a state
        // set by an earlier test would leak into this one.
        NetworkBroadcastReceiver.NETWORK_STATE = "";
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Installs a CONNECTED network of the given ConnectivityManager type and TelephonyManager
     * subtype as the active network that the shadow reports; the subtype only matters for
     * TYPE_MOBILE.
     */
    private void activeNetwork(int type, int subtype) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the actions of every broadcast the app has sent so far in this test, including the
     * ones the test sends itself, so the checks below test only presence, not order.
     */
    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void connectivityChangeReachesTheManifestReceiverAndNoNetworkBlocksRequests() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so it must be drained before
        // asserting; without this the receiver has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkBroadcastReceiver.ACTION_WIFI_NETWORK, NetworkBroadcastReceiver.NETWORK_STATE);
        assertTrue(broadcastActions().contains(NetworkBroadcastReceiver.ACTION_WIFI_NETWORK));

        // A null active network is the case the receiver is expected to map to ACTION_NO_NETWORK.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkBroadcastReceiver.ACTION_NO_NETWORK, NetworkBroadcastReceiver.NETWORK_STATE);
        assertTrue(broadcastActions().contains(NetworkBroadcastReceiver.ACTION_NO_NETWORK));

        // The state is now ACTION_NO_NETWORK, so start is expected to show the no-network toast
        // and never connect, which leaves the connect count at 0.
        ExchangeBaseTest.Record listener = new ExchangeBaseTest.Record();
        ExchangeBase exchangeBase = new ExchangeBase();
        exchangeBase.setContext(app);
        exchangeBase.setRequestType("1");
        exchangeBase.start(listener, new ExchangeBean("a", "unsent"));
        // Drains the looper so the toast posted by start becomes visible to ShadowToast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(0, exchangeBase.getConnectCount());
    }

    @Test
    public void initNetStatusMapsEachNetworkWithoutBroadcasting() {
        int[] mobile = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        // Expected states, position for position with the subtypes above; NR has no mapping and
        // sets the state to "", replacing the 4G value left by the previous round.
        String[] states = {"ACTION_2G_NETWORK", "ACTION_3G_NETWORK", "ACTION_4G_NETWORK", ""};
        for (int i = 0; i < mobile.length; i++) {
            activeNetwork(ConnectivityManager.TYPE_MOBILE, mobile[i]);
            NetworkBroadcastReceiver.initNetStatus(app);
            assertEquals(states[i], NetworkBroadcastReceiver.NETWORK_STATE);
        }
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        NetworkBroadcastReceiver.initNetStatus(app);
        assertEquals(NetworkBroadcastReceiver.ACTION_WIFI_NETWORK, NetworkBroadcastReceiver.NETWORK_STATE);
        // A WiFi network reported as DISCONNECTED must count as no network, not as WiFi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        NetworkBroadcastReceiver.initNetStatus(app);
        assertEquals(NetworkBroadcastReceiver.ACTION_NO_NETWORK, NetworkBroadcastReceiver.NETWORK_STATE);
        // Only initNetStatus ran in this test, so the absence of a WiFi broadcast shows that it
        // updates the state without broadcasting.
        assertFalse(broadcastActions().contains(NetworkBroadcastReceiver.ACTION_WIFI_NETWORK));
    }
}
