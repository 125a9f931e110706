/*
 * Tests the launcher's start path against the shared backend: silent login with a saved auth code,
 * logout once the server no longer knows the login, the version prompt, and reaching home when the
 * version lookup fails. saved() stores a logged-in member with the session "old-session", which a
 * successful silent login replaces. withVersion swaps the server's version entry for this app's
 * key and puts the seeded entry back in finally, so the other tests see the backend as it was.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.ubt.alaeat.customer.activity.LauncherActivity;
import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.activity.social.PicSelectActivity;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;

public class VersionCheckTest extends AppTestCase {
    /**
     * Key under which the backend keeps this app's version entry.
     */
    private static final String APP = "mochinut-customer-android";

    /**
     * Stored member data persists across launches, so every test reads and writes it through this
     * instance.
     */
    private static UserInfoManager users() {
        return UserInfoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A member saved by an earlier run, whose session the server may no longer know. */
    private static void saved(String id, String authCode) {
        UserInfoManager.UserInfo user = new UserInfoManager.UserInfo();
        user.setId(id);
        user.setSessionId("old-session");
        user.setAuthCode(authCode);
        user.setIsLogin(1);
        users().save(user);
    }

    private static LauncherActivity launcher() {
        return start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class));
    }

    private static AlertDialog prompt() {
        // Waits until the latest dialog is an AlertDialog and is showing, because the prompt
        // appears only after the version reply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the start with the server's version entry replaced, and puts the entry back. */
    private static void withVersion(JSONObject version, Runnable run) {
        JSONObject seeded = backend.state().versions.get(APP);
        // A null version removes the entry, so the version lookup fails.
        if (version == null) backend.state().versions.remove(APP);
        else backend.state().versions.put(APP, version);
        try {
            run.run();
        } finally {
            backend.state().versions.put(APP, seeded);
        }
    }

    private static JSONObject version(String latest, String minimum) {
        JSONObject v = new JSONObject();
        v.put("latest", latest);
        v.put("minimum", minimum);
        v.put("downloadUrl", "https://play.google.com/store/apps/details?id=x");
        return v;
    }

    @Test
    public void startLogsInSilentlyStoresPopupsAndReachesHome() {
        saved("10002", "ac-ben-2m8x4d");
        // The popup list is emptied first, so the check below sees only what this start stored.
        SharedPrefsHelper.put(RuntimeEnvironment.getApplication(), "SP_POPUP_LIST", "");
        MainActivity main = launchApp();
        UserInfoManager.UserInfo user = users().getUserInfo();
        assertEquals("10002", user.getId());
        // The silent login replaced "old-session" with a session that the backend maps to member
        // 10002.
        assertNotEquals("old-session", user.getSessionId());
        assertEquals("10002", backend.state().sessions.get(user.getSessionId()));
        String popups = (String) SharedPrefsHelper.get(main, "SP_POPUP_LIST", "");
        // The popups are stored as one JSON string; the message shows the whole string when the
        // check fails.
        assertTrue(popups, popups.contains("\"linkLandingPageId\":\"401\""));
    }

    @Test
    public void expiredLoginLogsOut() {
        // An auth code the server no longer knows: the silent login saves no member.
        saved("10002", "ac-revoked");
        launchApp();
        // After the revoked code, no member is left stored.
        assertNull(users().getUserInfo());

        // A session the server dropped: the first call that needs it (93100) logs out.
        saved("10001", "ac-alice-7f3k9q");
        MainActivity main = launchApp();
        // The session is dropped on the server after the login succeeds. The post screen's first
        // call then fails, the screen finishes, the member is cleared, login is started and
        // LOG_OUT_BROADCAST is sent.
        backend.state().sessions.remove(users().getUserInfo().getSessionId());
        main.webView.getSdkJsInterface().method("{\"method\":\"openAddPostPage\",\"data\":{}}");
        PicSelectActivity post = start(PicSelectActivity.class, nextStarted(main));
        waitFor(post::isFinishing);
        assertNull(users().getUserInfo());
        assertEquals("file:///android_asset/page/view/login.html", nextStarted(post).getStringExtra("url"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "LOG_OUT_BROADCAST".equals(i.getAction())));
    }

    @Test
    public void forcedUpdateStopsAtPromptAndOtherUpdateMayContinue() {
        // Latest and minimum are both 2.0, so the update is forced. The negative button is hidden,
        // back does not dismiss, and the positive button opens the download URL and starts no
        // other screen.
        withVersion(version("2.0", "2.0"), () -> {
            LauncherActivity launcher = launcher();
            AlertDialog dialog = prompt();
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent store = nextStarted(launcher);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=x", store.getDataString());
            assertNull(shadowOf(launcher).getNextStartedActivity());
        });
        // Latest 2.0 with minimum 1.0: the app reports version 1.0, so the update is offered but
        // not forced, and the negative button carries on to home.
        withVersion(version("2.0", "1.0"), () -> {
            LauncherActivity launcher = launcher();
            prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(MainActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        });
    }

    @Test
    public void serverFailureStillReachesHome() {
        saved("10001", "ac-alice-7f3k9q");
        withVersion(null, () -> {
            // With no version entry the launcher still reaches home. The saved session stays
            // "old-session", so this start did not replace it.
            Intent next = nextStarted(launcher());
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        });
        assertEquals("old-session", users().getUserInfo().getSessionId());
    }
}
