/*
 * Checks that NetworkUtils answers from the active network the ConnectivityManager reports. A
 * connected Wi-Fi network gives available, TYPE_WIFI and NETWORK_CLASS_WIFI. No active network
 * gives unavailable and type -1.
 */
package com.tallatix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    @Test
    public void answersFromTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkUtils.initialize(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments in order: detailed state, network type, subtype 0, available true, state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkAvailable());
        assertEquals(ConnectivityManager.TYPE_WIFI, NetworkUtils.getConnectivityType());
        assertEquals(NetworkUtils.NETWORK_CLASS_WIFI, NetworkUtils.getNetworkClass());

        // A null active network is the offline case, with no network of any type.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable());
        // With no network the type is expected to be -1; the network class is not checked in this
        // case.
        assertEquals(-1, NetworkUtils.getConnectivityType());
    }
}
