/*
 * Launches the app and checks its start-up: the home WebView last loaded the bundled index page,
 * Global.init() is reported as evaluated, and the location manager holds at least one update
 * listener.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import org.junit.Test;

import io.ubt.alaeat.customer.activity.MainActivity;

public class LaunchTest extends AppTestCase {
    @Test
    public void startReachesHomeWithIndexPage() {
        MainActivity main = launchApp();
        assertEquals("file:///android_asset/page/view/index.html", shadowOf(main.webView).getLastLoadedUrl());
        waitFor(() -> evaluated("Global.init()"));
        // Location is allowed: the launch starts the device location.
        assertFalse(shadowOf(main.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
