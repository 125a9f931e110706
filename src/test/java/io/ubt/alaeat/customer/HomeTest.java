/*
 * Robolectric tests of the home screen MainActivity as LauncherActivity opens it. They cover tabs
 * and page reuse, the back-to-exit window, remote config for the rewards tab, the order badge,
 * popups, dynamic links, the rating prompt, broadcasts and the push token. Two shadows replace
 * Firebase: logEvent only records event names into events, and getToken answers from the static
 * token or fails. The @Before step resets statics that MainActivity and AppSession keep across
 * tests. The home field keeps the activity controller so tests can drive its lifecycle.
 */
package io.ubt.alaeat.customer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.activity.LauncherActivity;
import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.util.AppPreferences;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.PushTokenManager;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.view.TitleBar;
import io.ubt.alaeat.customer.view.WebViewPage;

/**
 * The home screen (MainActivity) as the launcher opens it, against the backend stand-in. Firebase's
 * analytics and push token services cannot answer here: events are recorded, the token is {@link #token}.
 */
@Config(instrumentedPackages = {"com.google.firebase.analytics", "com.google.firebase.messaging"},
        shadows = {HomeTest.EventShadow.class, HomeTest.TokenShadow.class})
public class HomeTest extends AppTestCase {
    // Base URL of the bundled page assets; each tab loads its page from here.
    static final String V = "file:///android_asset/page/view/";
    // Static so that the static shadow classes can write and read them. reset clears both.
    static final List<String> events = new ArrayList<>();
    static String token;
    ActivityController<MainActivity> home;

    @Implements(FirebaseAnalytics.class)
    public static class EventShadow {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(name);
        }
    }

    @Implements(FirebaseMessaging.class)
    public static class TokenShadow {
        @Implementation
        protected Task<String> getToken() {
            // With no token set, getToken fails the task with an IOException, so only tests that
            // set token before launching see an upload.
            return token != null ? Tasks.forResult(token) : Tasks.forException(new IOException("no push service"));
        }
    }

    /** Statics that outlive a test: the remembered tab, the armed back press, the entry activity. */
    @Before
    public void reset() throws Exception {
        // Puts the private static remembered tab back to -1, so a launch does not reopen the tab
        // an earlier test left selected.
        Field tab = MainActivity.class.getDeclaredField("selectedTabFlag");
        tab.setAccessible(true);
        tab.setInt(null, -1);
        MainActivity.backPressArmed = false;
        // Clears the session's current activity, which the dynamic-link test expects to find null.
        AppSession.getInstance().setCurrentActivity(null);
        events.clear();
        token = null;
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
    }

    MainActivity home(Intent launch) {
        // Follows the launcher to the MainActivity it starts and keeps the controller in home for
        // later pause, resume or restart calls.
        home = Robolectric.buildActivity(MainActivity.class, nextStarted(start(LauncherActivity.class, launch))).setup();
        return home.get();
    }

    /** Alice as a saved user; the launcher's auto-login gives her a session. */
    static void login() {
        // Only an auth code is saved, with no id or session set here.
        UserInfoManager.UserInfo user = new UserInfoManager.UserInfo();
        user.setAuthCode("ac-alice-7f3k9q");
        UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).save(user);
    }

    static String url(MainActivity m) {
        // The last URL loaded into whichever web view is currently shown.
        return shadowOf(m.webView).getLastLoadedUrl();
    }

    static String popups() {
        // The stored popup list as a JSON array string, or an empty string when nothing is stored.
        return (String) SharedPrefsHelper.get(RuntimeEnvironment.getApplication(), "SP_POPUP_LIST", "");
    }

    @Test
    public void tabsShowTheirPagesBuiltOnceThenReloaded() {
        MainActivity m = home(launcher());
        WebViewPage index = m.webView;
        assertEquals(V + "index.html", url(m));
        int[] tabs = {R.id.tabBarOrder, R.id.tabBarRecent, R.id.tabBarMine, R.id.tabBarDeals};
        String[] pages = {"order", "recent", "mine", "deals-entries"};
        // Each tab click loads that tab's page into a newly shown web view, which is why the
        // content ends with five children, one per tab.
        for (int i = 0; i < 4; i++) {
            m.findViewById(tabs[i]).performClick();
            assertEquals(V + pages[i] + ".html", url(m));
            assertEquals(View.VISIBLE, m.webView.getVisibility());
        }
        assertEquals(View.GONE, index.getVisibility());
        assertEquals("Points History", ((TitleBar) m.findViewById(R.id.titleBar)).getTitleTextView().getText());
        // Only two analytics events come from the four tab clicks, in this order.
        assertEquals(Arrays.asList("order_click", "history_orders"), events);
        ViewGroup content = m.findViewById(R.id.viewContent);
        assertEquals(5, content.getChildCount());

        m.findViewById(R.id.tabBarOrder).performClick();
        WebViewPage order = m.webView;
        scripts.clear();
        m.findViewById(R.id.tabBarRecent).performClick();
        m.findViewById(R.id.tabBarOrder).performClick();
        // Coming back to a tab reuses its WebViewPage, and instead of adding a child it reloads
        // the page through Global.onReload.
        assertSame(order, m.webView);
        assertEquals(5, content.getChildCount());
        assertTrue(evaluated("Global.onReload("));
        m.findViewById(R.id.tabBarHome).performClick();
        assertSame(index, m.webView);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        MainActivity m = home(launcher());
        // The first press shows nothing, and the second shows the exit notice.
        m.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        m.onBackPressed();
        assertEquals(m.getString(R.string.msg_exit_notice), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the 3 s window has passed, the next press does not finish, and the one after it,
        // inside the new window, does.
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void appConfigNamesTheRewardsTab() {
        JSONObject config = backend.state().appConfig;
        // A shallow clone with showPointRedeem off is served, and the finally block puts the
        // original config back.
        JSONObject off = (JSONObject) config.clone();
        off.put("showPointRedeem", false);
        backend.state().appConfig = off;
        try {
            // Clearing the points config lets waitFor detect the config that this launch loads.
            AppSession.getInstance().setPointsConfig(null);
            MainActivity m = home(launcher());
            TextView deals = m.findViewById(R.id.tabBarDeals);
            waitFor(() -> AppSession.getInstance().getPointsConfig() != null);
            assertEquals(config.get("channelSetting"), AppSession.getInstance().getChannelSetting());
            // The loaded config also reaches the page, in a script that contains this threshold
            // field.
            assertTrue(evaluated("\"redeemThreshold\":500"));
            assertEquals(View.GONE, deals.getVisibility());

            backend.state().appConfig = config;
            // Resuming fetches the config again, which makes the tab visible with the REWARDS
            // label.
            home.pause().resume();
            waitFor(() -> deals.getVisibility() == View.VISIBLE);
            assertEquals("REWARDS", deals.getText());

            off.put("showGiftCard", true);
            backend.state().appConfig = off;
            home.pause().resume();
            // With showPointRedeem off but showGiftCard on, the label changes to REWARDS & DEALS.
            waitFor(() -> "REWARDS & DEALS".contentEquals(deals.getText()));
        } finally {
            backend.state().appConfig = config;
        }
    }

    @Test
    public void badgeCountsOngoingOrdersOfTheSavedUser() {
        login();
        MainActivity m = home(launcher());
        TextView badge = m.findViewById(R.id.tabBarOrderBadge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The backend reports two ongoing orders for the saved member.
        assertEquals("2", badge.getText());
        UserInfoManager.getInstance(m).clear();
        // After the user is cleared, restarting the activity hides the badge again.
        home.pause().stop().restart().start();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void popupLinksOpenTheirPages() {
        MainActivity m = home(launcher());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The image view carries Glide's target tag, whose text contains the image path being
        // loaded.
        assertTrue(String.valueOf(sheet.findViewById(R.id.iv_active).getTag(R.id.glide_custom_view_target_tag))
                .contains("popup/spring-box.png"));
        sheet.findViewById(R.id.iv_active).performClick();
        Intent web = nextStarted(m);
        assertEquals(ABaseActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.orderapp-dev.staging.example/promo/spring-box", web.getStringExtra("url"));
        // A tap on the image opens the popup's link in ABaseActivity and dismisses the sheet.
        // After that, the entry with id 302 leads the stored list.
        assertFalse(sheet.isShowing());
        assertEquals("302", JSON.parseArray(popups()).getJSONObject(0).getString("id"));

        m.findViewById(R.id.tabBarOrder).performClick();
        m.findViewById(R.id.tabBarHome).performClick();
        // Switching to another tab and back shows the next popup. Its tap opens a landing page
        // from title and data, and the stored list is left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_active).performClick();
        Intent landing = nextStarted(m);
        assertEquals("Rewards Week", landing.getStringExtra("title"));
        assertTrue(landing.getStringExtra("data").contains("Double points"));
        assertEquals("[]", popups());
    }

    @Test
    public void cancelledPopupMakesWayForTheNext() {
        home(launcher());
        Dialog first = ShadowDialog.getLatestDialog();
        home.pause().resume(); // the home tab is shown again, its popup is not stacked a second time
        assertSame(first, ShadowDialog.getLatestDialog());
        // Cancelling the first popup shows the next one.
        first.findViewById(R.id.iv_cancel).performClick();
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(first, next);
        assertFalse(first.isShowing());
        assertTrue(next.isShowing());
        next.findViewById(R.id.iv_cancel).performClick();
        // Cancelling the last popup shows nothing new and empties the stored list.
        assertSame(next, ShadowDialog.getLatestDialog());
        assertFalse(next.isShowing());
        assertEquals("[]", popups());
    }

    @Test
    public void dynamicLinkGoesToLoginStorageAndOrderTab() {
        // The link as Play services hands it to the entry activity (its link service cannot answer here).
        Intent launch = launcher();
        String link = "https://link.example/l?id=10001&type=redeem-gift-card&diningType=2&mid=m55";
        // Serialises the link data into the launch intent under the extra key that Firebase
        // dynamic links reads, so the app sees a link at startup.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link, 0, 0, new Bundle(), null),
                launch, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        MainActivity m = home(launch);
        Intent login = nextStarted(m);
        // The link first opens the login page, with its query parameters passed as a JSON object.
        assertEquals(V + "login.html", login.getStringExtra("url"));
        assertEquals(JSON.parseObject("{id:'10001',type:'redeem-gift-card',diningType:'2',mid:'m55'}"),
                JSON.parseObject(login.getStringExtra("params")));
        assertNull(AppSession.getInstance().getCurrentActivity());
        start(ABaseActivity.class, login);
        waitFor(() -> scripts.stream().anyMatch(s -> s.startsWith("javascript:Global.init(JSON.parse(") && s.contains("m55")));

        // menuId is the last key to be written, so once it appears, all the LocalStorage.setItem
        // scripts have been recorded.
        waitFor(() -> evaluated("menuId"));
        Map<String, Object> stored = new HashMap<>();
        for (String s : scripts) {
            if (s.startsWith("javascript:LocalStorage.setItem({")) {
                // "javascript:LocalStorage.setItem(" is 32 characters long, so index 32 is the
                // opening brace, and length - 2 drops the closing ");".
                JSONObject item = JSON.parseObject(s.substring(32, s.length() - 2));
                stored.put(item.getString("key"), item.get("value"));
            }
        }
        assertEquals("2", stored.get("diningType"));
        assertEquals("redeem-gift-card", stored.get("type"));
        // The link's mid parameter is stored under the key menuId.
        assertEquals("m55", stored.get("menuId"));

        // Answering the page's last evaluated script with null lets MainActivity go on and start
        // an intent for tab 2.
        shadowOf(m.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        Intent order = nextStarted(m);
        assertEquals(2, order.getIntExtra("tabFlag", 0));
        // Delivering that intent to the running activity switches it to the order page.
        home.pause().newIntent(order).resume();
        assertEquals(V + "order.html", url(m));
    }

    @Test
    public void thirdLaunchAsksForRating() {
        for (int launch = 1; launch <= 3; launch++) {
            home(launcher());
            // The launch count persists between iterations, so the rating AlertDialog shows up
            // only on the third launch.
            assertEquals(launch == 3, ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        }
    }

    @Test
    public void logoutBroadcastLogsOrderAndRecentPagesOut() {
        MainActivity m = home(launcher());
        m.sendBroadcast(new Intent("LOG_OUT_BROADCAST"));
        shadowOf(getMainLooper()).idle();
        // Before the order and recent pages exist, logout evaluates nothing. Once both are opened,
        // each gets exactly one Global.logout call.
        assertFalse(evaluated("Global.logout()"));
        m.findViewById(R.id.tabBarOrder).performClick();
        m.findViewById(R.id.tabBarRecent).performClick();
        scripts.clear();
        m.sendBroadcast(new Intent("LOG_OUT_BROADCAST"));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, scripts.stream().filter(s -> s.contains("Global.logout()")).count());
    }

    @Test
    public void connectivityChangeIsStoredAndReported() {
        MainActivity m = home(launcher());
        // Nothing is stored until the first connectivity broadcast arrives.
        assertNull(AppPreferences.getInstance().get(m, "isNetworking"));
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals("true", AppPreferences.getInstance().get(m, "isNetworking"));
        // The network-state log line comes only after a delay, hence the 2 s idle.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowLog.getLogsForTag("AlaEat").stream().anyMatch(l -> l.msg.equals("App network state changed to true")));
    }

    @Test
    public void pushTokenIsKeptAndUploadedForTheMember() {
        login();
        token = "tok-1";
        MainActivity m = home(launcher());
        Map<String, String> tokens = backend.state().tokens;
        try {
            // The token is saved in preferences and uploaded for member 10001 once the launch logs
            // the saved user in.
            waitFor(() -> "tok-1".equals(tokens.get("10001")));
            assertEquals("tok-1", SharedPrefsHelper.get(m, "SP_FIREBASE_TOKEN", ""));
            tokens.remove("10001");
            // After the backend entry is removed, refresh re-uploads the stored token. The finally
            // block clears the shared backend map for other tests.
            PushTokenManager.getInstance(m).refresh();
            waitFor(() -> "tok-1".equals(tokens.get("10001")));
        } finally {
            tokens.remove("10001");
        }
    }
}
