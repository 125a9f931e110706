/*
 * Tests where a tap on a push notification leads. tap drives the launcher with message extras,
 * checks that it hands off to FirebaseNotificationActivity with the businessType, and returns what
 * that screen starts next. awake instead fakes the running-task list and creates
 * AwakeTempActivity, whose route depends on whether the listed task was started from home or from
 * the trampoline itself. The NOTIFICATION_DIE_TURN_STATE preference records which awake route ran.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.activity.AwakeTempActivity;
import io.ubt.alaeat.customer.activity.FirebaseNotificationActivity;
import io.ubt.alaeat.customer.activity.LauncherActivity;
import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;

public class NotificationRouteTest extends AppTestCase {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A tap on a push notification: the launcher with the message's extras; returns what the router opens. */
    private static Intent tap(String... data) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), LauncherActivity.class).putExtra("google.message_id", "0:1715000000%ab12");
        // Extras come as key, value pairs; the first pair must be businessType, since data[1] is
        // checked as its value, and an odd count throws.
        for (int i = 0; i < data.length; i += 2) launch.putExtra(data[i], data[i + 1]);
        // Two hops: the launcher's next started intent is run as FirebaseNotificationActivity, and
        // that screen's next started intent is returned.
        Intent routed = nextStarted(start(LauncherActivity.class, launch));
        assertEquals(FirebaseNotificationActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(data[1], routed.getStringExtra("businessType"));
        return nextStarted(start(FirebaseNotificationActivity.class, routed));
    }

    private static void is(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /**
     * Creates the trampoline on top of a task of the app started from the given activity, as the system lists it
     * (it finishes in onCreate, so Android goes no further).
     */
    private static AwakeTempActivity awake(Class<?> root, Intent intent) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), AwakeTempActivity.class);
        task.baseActivity = new ComponentName(app(), root);
        // The shadow ActivityManager then reports exactly this one task, with the trampoline on
        // top and root as its base.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(AwakeTempActivity.class, intent.setClass(app(), AwakeTempActivity.class)).create().get();
    }

    private static int turnState() {
        return (Integer) SharedPrefsHelper.get(app(), "NOTIFICATION_DIE_TURN_STATE", 0);
    }

    @Test
    public void orderTapOpensOrderDetails() {
        Intent page = tap("businessType", "ORDER", "orderId", "70011");
        is(ABaseActivity.class, page);
        assertEquals("file:///android_asset/page/view/order-detail.html", page.getStringExtra("url"));
        assertEquals("Order Details", page.getStringExtra("title"));
        // The order id reaches the detail page inside the params JSON, not as its own extra.
        assertEquals("70011", JSON.parseObject(page.getStringExtra("params")).getString("orderId"));
    }

    @Test
    public void cloudNoticeReachesHomeWhichOpensLinkOrLandingPage() {
        Intent home = tap("businessType", "CLOUD_NOTICE", "linkType", "1", "linkUrl", "https://www.example.com/promo");
        is(MainActivity.class, home);
        // For CLOUD_NOTICE the router opens home and home opens the target: linkType 1 the given
        // URL, linkType 2 a landing page for linkH5PageId with the title and text the test
        // expects.
        Intent page = nextStarted(start(MainActivity.class, home));
        is(ABaseActivity.class, page);
        assertEquals("https://www.example.com/promo", page.getStringExtra("url"));

        home = tap("businessType", "CLOUD_NOTICE", "linkType", "2", "linkH5PageId", "401");
        page = nextStarted(start(MainActivity.class, home));
        assertEquals("Rewards Week", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("data").contains("Double points"));

        home = tap("businessType", "CLOUD_NOTICE");
        // Without a linkType home starts nothing.
        assertNull(shadowOf(start(MainActivity.class, home)).getNextStartedActivity());
    }

    @Test
    public void unknownTypeOpensPlainHome() {
        Intent home = tap("businessType", "BIRTHDAY", "orderId", "70011");
        is(MainActivity.class, home);
        // An unknown type still opens home, but with no extras at all, so the orderId is not
        // passed on.
        assertNull(home.getExtras());
    }

    @Test
    public void awakeWithAppRunningOpensPromotions() {
        // MainActivity as the task's base stands for an app already running.
        AwakeTempActivity awake = awake(MainActivity.class, new Intent().putExtra("businessType", "COUPONS"));
        Intent page = nextStarted(awake);
        assertTrue(awake.isFinishing());
        assertEquals("file:///android_asset/page/view/promotion-list.html", page.getStringExtra("url"));
        // The mask checks that FLAG_ACTIVITY_NEW_TASK is set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // This route must leave the stored state at -1.
        assertEquals(-1, turnState());
    }

    @Test
    public void awakeWithoutRunningAppOrTypeStartsThroughLauncher() {
        for (Intent tap : new Intent[] {new Intent().putExtra("businessType", "COUPONS"), new Intent()}) {
            // Reset to 0 each round so the 1 checked later comes from this round, not the previous
            // one.
            SharedPrefsHelper.put(app(), "NOTIFICATION_DIE_TURN_STATE", 0);
            AwakeTempActivity awake = awake(AwakeTempActivity.class, tap); // its own new task: the app was not running
            Intent launch = nextStarted(awake);
            assertTrue(awake.isFinishing());
            is(LauncherActivity.class, launch);
            // Both with and without a businessType, the launcher gets this action and state 1 in
            // the extra and the preference, and from there goes on to home.
            assertEquals("android.intent.sample.CALL", launch.getAction());
            assertEquals(1, launch.getIntExtra("NOTIFICATION_DIE_TURN_STATE", 0));
            assertEquals(1, turnState());
            is(MainActivity.class, nextStarted(start(LauncherActivity.class, launch)));
        }
    }
}
