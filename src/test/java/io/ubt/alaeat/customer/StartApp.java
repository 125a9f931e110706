/*
 * Boots the app from a launcher intent as the system would, then follows the launcher's next
 * intent into the home screen. Along the way it prints the backend URL, each screen's class name
 * and the URL the home web view last loaded. It asserts nothing, so it fails only if starting a
 * screen throws.
 */
package io.ubt.alaeat.customer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.ubt.alaeat.customer.activity.LauncherActivity;
import io.ubt.alaeat.customer.activity.MainActivity;

/** The README's start command: the app in its host, Robolectric, with the backend stand-in as its server. */
public class StartApp extends AppTestCase {
    @Test
    public void run() {
        System.out.println("backend stand-in: " + backend.url());
        // ACTION_MAIN with the launcher category, aimed at LauncherActivity, is the intent the
        // launcher receives from the device's home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        LauncherActivity launcher = start(LauncherActivity.class, launch);
        System.out.println("screen: " + launcher.getClass().getSimpleName());
        // The home screen is built from whatever intent the launcher started, so this also shows
        // where the launcher leads.
        MainActivity main = start(MainActivity.class, nextStarted(launcher));
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("page: " + shadowOf(main.webView).getLastLoadedUrl());
    }
}
