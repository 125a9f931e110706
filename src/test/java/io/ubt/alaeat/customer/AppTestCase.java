package io.ubt.alaeat.customer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;
import io.ubt.alaeat.customer.activity.LauncherActivity;
import io.ubt.alaeat.customer.activity.MainActivity;

/**
 * The app as it runs on a device: the real App, the backend stand-in as its server (api.base.url), web
 * pages that finish loading, and every script the app evaluates in a page recorded in {@link #scripts}.
 */
@RunWith(ProviderTestRunner.class)
@Config(shadows = AppTestCase.PageShadow.class)
public abstract class AppTestCase {
    public static final List<String> scripts = new ArrayList<>();
    protected static BackendServer backend;

    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }

        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String mime, String enc, String history) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(base, data, mime, enc, history);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("api.base.url", backend.url());
        scripts.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper (and its clock) until the condition holds; the backend answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Starts the app from the launcher icon and follows it to the home screen. */
    public static MainActivity launchApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        LauncherActivity launcher = start(LauncherActivity.class, launch);
        return start(MainActivity.class, nextStarted(launcher));
    }

    public static boolean evaluated(String part) {
        return scripts.stream().anyMatch(s -> s.contains(part));
    }
}
