package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import io.ubt.alaeat.customer.activity.MainActivity;

public class LaunchTest extends AppTestCase {
    @Test
    public void startReachesHomeWithIndexPage() {
        MainActivity main = launchApp();
        assertEquals("file:///android_asset/page/view/index.html", shadowOf(main.webView).getLastLoadedUrl());
        waitFor(() -> evaluated("Global.init()"));
    }
}
