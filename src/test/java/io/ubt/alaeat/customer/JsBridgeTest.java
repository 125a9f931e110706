/*
 * Robolectric tests drive the JavaScript bridge of the app's web pages by handing JSON strings,
 * written with single quotes, to a page's sdk interface, then check what followed: started
 * intents, shown dialogs, the PageFactory page stack, stored preferences, the scripts sent back to
 * the page, and reports caught by the Firebase shadows. Static state outlives a single test: the
 * reported list, the page stack, the AppSession turntable flag and the backend session "s-bridge".
 * setUp and logOut reset these around each test. Calls made within 500 ms of an equal call are
 * dropped, so several tests sleep before repeating one.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.util.AppPreferences;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.view.WebViewPage;

/** The page's calls to window.sdk.method(..), made on the bridge of pages the app built. */
@Config(instrumentedPackages = {"com.google.firebase.analytics", "com.google.firebase.crashlytics"},
        shadows = {JsBridgeTest.AnalyticsShadow.class, JsBridgeTest.CrashlyticsShadow.class})
public class JsBridgeTest extends AppTestCase {
    // Filled by both shadows, one string per call in the forms "event <name> <bundle>", "log
    // <msg>" and "exception <message>". setUp clears it, so each test sees only its own reports.
    static final List<String> reported = new ArrayList<>();

    // Replaces FirebaseAnalytics.logEvent so events are recorded in memory. The
    // instrumentedPackages entry in @Config is what lets Robolectric shadow the Firebase classes.
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsShadow {
        @Implementation
        public void logEvent(String name, Bundle params) {
            // The params print through Bundle.toString, which yields text such as
            // "Bundle[{shop=s1}]", the form the analytics test matches exactly.
            reported.add("event " + name + " " + params);
        }
    }

    @Implements(FirebaseCrashlytics.class)
    public static class CrashlyticsShadow {
        @Implementation
        public void log(String msg) {
            reported.add("log " + msg);
        }

        @Implementation
        public void recordException(Throwable t) {
            // Only the message is kept, so the error case is checked by its exception message,
            // which for data {'msg':'boom'} is the JSON text {"msg":"boom"}.
            reported.add("exception " + t.getMessage());
        }
    }

    // Null at the start of every test, since JUnit builds a new instance per test method; home
    // fills it on first use.
    private MainActivity main;

    @Before
    public void setUp() {
        // Each of these is static, so without the reset a previous test's reports, pushed present
        // pages or open turntable would change this test's results, for instance the empty-stack
        // checks.
        reported.clear();
        PageFactory.pageStack.clear();
        AppSession.getInstance().setTurntableOpen(false);
    }

    @After
    public void logOut() {
        // Drops the backend session that login() creates, so a later test starts without it.
        backend.state().sessions.remove("s-bridge");
    }

    // The bridge entry point takes the raw JSON text; every case is chosen by its 'method' field
    // and answers through its 'callBack' name when one is given.
    static void call(WebViewPage page, String json) {
        page.getSdkJsInterface().method(json);
    }

    // Launches MainActivity only on the first call and reuses it afterwards. All calls within a
    // test therefore land on the same activity and fall under the same 500 ms repeat rule.
    private void home(String json) {
        if (main == null) {
            main = launchApp();
        }
        call(main.webView, json);
    }

    // Pops the next intent started by main, or returns null when there is none, which the repeat
    // test relies on.
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    // Marks user 10001 as logged in with session "s-bridge" in both the backend and
    // UserInfoManager. The promotion and turntable paths open login.html until this has run.
    private static void login() {
        UserInfoManager.UserInfo user = new UserInfoManager.UserInfo();
        user.setId("10001");
        user.setSessionId("s-bridge");
        user.setIsLogin(1);
        backend.state().sessions.put("s-bridge", "10001");
        UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).save(user);
    }

    // performClick returns true only when a click listener ran. Idling the main looper then runs
    // posted work such as dismissals and callbacks before the test asserts.
    static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    // Depth-first, pre-order walk that includes the root, so matches come back in layout order.
    // For a sheet listing Camera and Gallery the rows are Camera, Gallery and Cancel at indices 0,
    // 1 and 2.
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** A page started with params holding the value. */
    private static boolean initWith(String value) {
        // Used with waitFor because the init script is only evaluated once the page has loaded.
        return scripts.stream().anyMatch(s -> s.startsWith("javascript:Global.init(JSON.parse(") && s.contains(value));
    }

    private static String backData() {
        // Reads the "backData" preference, where closePresentPage stores the params it was given.
        return AppPreferences.getInstance().get(RuntimeEnvironment.getApplication(), "backData");
    }

    @Test
    public void tabCasesOpenHomeOnTheirTabAndAnswerForTheTabBar() {
        // Each row holds the method, the expected tabFlag and the expected page. openOrderPage and
        // openSalesPage both land on tab 2, order.html.
        String[][] tabs = {{"openIndexPage", "1", "index.html"}, {"openOrderPage", "2", "order.html"},
                {"openSalesPage", "2", "order.html"}, {"openRecentPage", "3", "index.html"},
                {"openRewardsTab", "5", "mine-points-new.html"}};
        main = launchApp();
        // Only the tab 1 case carries this extra over to the new intent, which the check inside
        // the loop asserts for each row.
        main.getIntent().putExtra("noticeConsumeResult", "n-1");
        for (String[] tab : tabs) {
            home("{'method':'" + tab[0] + "'}");
            Intent next = started();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Prefixing "" turns the int extra into a string so it compares with the row entry.
            assertEquals(tab[1], "" + next.getIntExtra("tabFlag", 0));
            assertEquals("file:///android_asset/page/view/" + tab[2], next.getStringExtra("url"));
            assertEquals(tab[1].equals("1"), "n-1".equals(next.getStringExtra("noticeConsumeResult")));
        }
        // Waits until main reports its active name is set before asking canOpenRewardsTab, whose
        // answer is then expected to be 1.
        waitFor(main::isActiveNameSet);
        home("{'method':'canOpenRewardsTab','callBack':'cbR'}");
        assertTrue(evaluated("javascript:cbR(1);"));
        home("{'method':'refreshBadgeValue','data':{'value':3}}");
        TextView badge = main.findViewById(R.id.tabBarOrderBadge);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void openPageStartsWebScreensThatAnswerVisibilityAndGoBack() {
        // openPage builds an absolute asset URL from the relative url and passes the params object
        // on as a JSON string.
        home("{'method':'openPage','data':{'url':'/view/order-detail.html','title':'Order','leftBtnType':1,"
                + "'rightBtnType':1,'params':{'orderId':'o-7'}}}");
        Intent next = started();
        assertEquals(ABaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///android_asset/page/view/order-detail.html", next.getStringExtra("url"));
        assertEquals("Order", next.getStringExtra("title"));
        assertEquals(1, next.getIntExtra("rightBtnType", 0));
        assertEquals("{\"orderId\":\"o-7\"}", next.getStringExtra("params"));
        // openPage uses animations 3 in and 2 out; activeSeeDetail uses 7 and 8.
        assertEquals(3, next.getIntExtra("animInIndex", 0));
        assertEquals(2, next.getIntExtra("animOutIndex", 0));
        // setup runs the activity through resume, so its page is visible and loads with the
        // params.
        ActivityController<ABaseActivity> first = Robolectric.buildActivity(ABaseActivity.class, next).setup();
        WebViewPage page = first.get().webView;
        waitFor(() -> initWith("o-7"));
        call(page, "{'method':'isVisible','callBack':'cbV'}");
        assertTrue(evaluated("javascript:cbV(true);"));

        call(page, "{'method':'openPage','data':{'url':'/view/mine.html','title':'Me'}}");
        // Once a second page is on top and the first activity is paused, isVisible on the first
        // page answers false.
        ABaseActivity second = start(ABaseActivity.class, shadowOf(first.get()).getNextStartedActivity());
        first.pause();
        call(page, "{'method':'isVisible','callBack':'cbV'}");
        assertTrue(evaluated("javascript:cbV(false);"));
        // back with index -1 finishes only the top page. Its params reach the page that regains
        // focus, and only once that page resumes.
        call(second.webView, "{'method':'back','data':{'index':-1,'params':{'from':'mine'}}}");
        assertTrue(second.isFinishing());
        assertFalse(first.get().isFinishing());
        // the page that gets focus hears the data on its reload
        first.resume();
        assertTrue(evaluated("Global.onReload({\"from\":\"mine\"})"));

        // openPage called directly with null params pushes one entry on the page stack.
        // closePresentPage pops it without finishing either activity and saves its params to
        // backData.
        first.get().openPage("/view/mine.html", null);
        assertEquals(1, PageFactory.pageStack.size());
        call(page, "{'method':'closePresentPage','data':{'refresh':false,'params':{'from':'order'}}}");
        assertTrue(PageFactory.pageStack.isEmpty());
        assertFalse(first.get().isFinishing());
        assertFalse(main.isFinishing());
        assertEquals("{\"from\":\"order\"}", backData());
    }

    @Test
    public void presentPagesOpenOverHomeAndClose() {
        // The page stack is keyed by the url for present pages.
        home("{'method':'openPresentPage','data':{'url':'/view/order-detail.html','params':{'presentStyle':0,'k':'p-1'}}}");
        assertEquals("/view/order-detail.html", PageFactory.pageStack.peek().getKey());
        Dialog present = dialog();
        assertTrue(present.isShowing());
        waitFor(() -> initWith("p-1"));
        // The presented page lives inside the dialog, so it is found by walking the dialog's decor
        // view.
        WebViewPage presented = views(present.getWindow().getDecorView(), WebViewPage.class, new ArrayList<>()).get(0);
        // With refresh true, closing also evaluates Global.checkDelivery(false) and starts the
        // order tab (tabFlag 2).
        call(presented, "{'method':'closePresentPage','data':{'refresh':true}}");
        assertFalse(present.isShowing());
        assertTrue(PageFactory.pageStack.isEmpty());
        assertTrue(evaluated("Global.checkDelivery(false)"));
        assertEquals(2, started().getIntExtra("tabFlag", 0));

        // The rich text page is keyed by the HTML string itself, and its params sit at the top
        // level rather than under data.
        home("{'method':'openRichTextPage','data':{'htmlStr':'<p>rich</p>'},'params':{'k':'r-1'}}");
        assertEquals("<p>rich</p>", PageFactory.pageStack.peek().getKey());
        Dialog rich = dialog();
        assertTrue(rich.isShowing());
        waitFor(() -> initWith("r-1"));
        // closeActivePopup sent to the home page closes the popup opened over it and empties the
        // stack.
        home("{'method':'closeActivePopup'}");
        assertFalse(rich.isShowing());
        assertTrue(PageFactory.pageStack.isEmpty());

        home("{'method':'activeSeeDetail'}");
        Intent next = started();
        assertEquals("file:///android_asset/page/view/promotion-list.html", next.getStringExtra("url"));
        assertEquals(7, next.getIntExtra("animInIndex", 0));
        assertEquals(8, next.getIntExtra("animOutIndex", 0));
    }

    @Test
    public void h5OpenPageOpensOrdersOrPromotions() {
        // H5_TO_ORDER opens tab 2 with no login check. H5_TO_PROMOTION opens login.html and keeps
        // main until the user is logged in; after that it opens the promotion list and finishes
        // main.
        home("{'method':'h5OpenPage','data':{'type':'H5_TO_ORDER'}}");
        assertEquals(2, started().getIntExtra("tabFlag", 0));
        home("{'method':'h5OpenPage','data':{'type':'H5_TO_PROMOTION'}}");
        assertEquals("file:///android_asset/page/view/login.html", started().getStringExtra("url"));
        assertFalse(main.isFinishing());
        login();
        home("{'method':'h5OpenPage','data':{'type':'H5_TO_PROMOTION'}}");
        assertEquals("file:///android_asset/page/view/promotion-list.html", started().getStringExtra("url"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void openHtmlPageShowsTheServersNoticePage() {
        // The notice page comes from the backend, so the test waits for the push, whose key holds
        // the server's title text.
        home("{'method':'openHtmlPage','data':{'api':'api/notice/page/terms?lang=en'}}");
        waitFor(() -> !PageFactory.pageStack.isEmpty());
        assertTrue(PageFactory.pageStack.peek().getKey().contains("Terms of Service"));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void turntableNeedsLoginThenOpensOnce() {
        // Without login, both goTurntable and an openPresentPage for the turntable url open
        // login.html and push nothing.
        home("{'method':'goTurntable'}");
        assertEquals("file:///android_asset/page/view/login.html", started().getStringExtra("url"));
        assertTrue(PageFactory.pageStack.isEmpty());
        home("{'method':'openPresentPage','data':{'url':'/view/turntable.html'}}");
        assertEquals("file:///android_asset/page/view/login.html", started().getStringExtra("url"));

        login();
        // Cleared so the onReload check can only match scripts produced after login.
        scripts.clear();
        home("{'method':'goTurntable'}");
        assertTrue(evaluated("Global.onReload("));
        assertEquals("/view/turntable.html", PageFactory.pageStack.peek().getKey());
        Dialog turntable = dialog();
        assertTrue(turntable.isShowing());
        assertTrue(AppSession.getInstance().isTurntableReady());
        // A second goTurntable shows no new dialog and leaves the page stack empty.
        home("{'method':'goTurntable'}");
        assertSame(turntable, dialog());
        assertTrue(PageFactory.pageStack.isEmpty());
    }

    @Test
    public void dialogsAnswerThePage() throws Exception {
        // The message and button name come from data, and a tap on the button answers cbA with no
        // argument.
        home("{'method':'alert','data':{'msg':'Saved','btnName':'Fine'},'callBack':'cbA'}");
        AlertDialog alert = (AlertDialog) dialog();
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        assertEquals("Fine", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(alert.isShowing());
        assertTrue(evaluated("javascript:cbA();"));

        // the page writes " as ### and ' as ##
        home("{'method':'confirm','data':{'title':'Say ###hi###','msg':'It##s open'},'callBack':'cbC'}");
        Dialog confirm = dialog();
        assertEquals("Say \"hi\"", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("It's open", ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
        Button ok = confirm.findViewById(R.id.alert_right_btn);
        assertEquals("OK", ok.getText().toString());
        click(ok);
        assertFalse(confirm.isShowing());
        assertTrue(evaluated("javascript:cbC(1);"));
        // Waits past the 500 ms window; otherwise this second confirm with the same callback would
        // be dropped as a repeat.
        Thread.sleep(510);
        home("{'method':'confirm','data':{'msg':'Leave?'},'callBack':'cbC'}");
        Button cancel = dialog().findViewById(R.id.alert_left_btn);
        assertEquals("CANCEL", cancel.getText().toString());
        click(cancel);
        assertTrue(evaluated("javascript:cbC(0);"));

        // For showSheet the callBack sits inside data. A Cancel row is added after the given
        // items, and a tapped row answers with its text.
        home("{'method':'showSheet','data':{'list':['Camera','Gallery'],'callBack':'cbS'}}");
        Dialog sheet = dialog();
        LinearLayout list = sheet.findViewById(R.id.container);
        List<TextView> rows = views(list, TextView.class, new ArrayList<>());
        assertEquals("Camera", rows.get(0).getText().toString());
        assertEquals("Cancel", rows.get(2).getText().toString());
        click(rows.get(1));
        assertTrue(evaluated("javascript:cbS('Gallery');"));
        assertFalse(sheet.isShowing());
        home("{'method':'showSheet','data':{'list':['Camera'],'callBack':'cbS'}}");
        // Cleared so the check below shows that closing through the list sends nothing to cbS.
        scripts.clear();
        // Cancel is not clickable itself: a tap on it is a click on the list, which closes the sheet
        click(((LinearLayout) dialog().findViewById(R.id.container)));
        assertFalse(dialog().isShowing());
        assertFalse(evaluated("cbS"));

        home("{'method':'hud','data':{'msg':'Copied'}}");
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickersAnswerWithTheChosenValue() {
        // Entries are grouped by parent_key into a day column and a time column, and the "-1"
        // entry is left out. Today gets 10:00 and 11:00, Tomorrow gets 09:00, and the answer
        // counts the kept entries in order: 10:00 is 0, 11:00 is 1 and 09:00 is 2.
        home("{'method':'openTimePicker','callBack':'cbT','data':{'timeData':["
                + "{'parent_key':'d0','parent_value':'Today','value':'10:00'},"
                + "{'parent_key':'-1','parent_value':'Today','value':'closed'},"
                + "{'parent_key':'d0','parent_value':'Today','value':'11:00'},"
                + "{'parent_key':'d1','parent_value':'Tomorrow','value':'09:00'}]}}");
        Dialog picker = dialog();
        List<NumberPicker> columns = views(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        assertEquals("Tomorrow", columns.get(0).getDisplayedValues()[1]);
        // Before any choice the time column shows Today's times, so index 1 is 11:00.
        assertEquals("11:00", columns.get(1).getDisplayedValues()[1]);
        // Choosing day 1 switches the time column to Tomorrow, whose only time is 09:00.
        columns.get(0).setValue(1);
        // The Done button has no id used here, so it is found by its text.
        for (Button b : views(picker.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (b.getText().toString().equals("Done")) {
                click(b);
            }
        }
        // the skipped "-1" entry takes no value: Tomorrow 09:00 is value 2
        assertTrue(evaluated("javascript:cbT(2);"));

        home("{'method':'birthdaySelect','data':{'date':'1990-05-17'},'callBack':'cbB'}");
        DatePickerDialog date = (DatePickerDialog) dialog();
        assertEquals(1990, date.getDatePicker().getYear());
        // DatePicker months count from zero, so May is 4. Confirming answers in the same
        // yyyy-MM-dd form it was given.
        assertEquals(4, date.getDatePicker().getMonth());
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(evaluated("javascript:cbB('1990-05-17');"));
    }

    @Test
    public void deviceCasesShareDialVibrateBrowseAndCheckTheNetwork() {
        // systemShare wraps an ACTION_SEND intent carrying the url as text in a chooser titled
        // with the title.
        home("{'method':'systemShare','data':{'title':'Mochi','url':'https://share.example/s/1'}}");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Mochi", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://share.example/s/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Dialing also logs an analytics event named phone_call, which the Firebase shadow
        // records.
        home("{'method':'callThePhone','data':{'phone':'5551234'}}");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertTrue(reported.stream().anyMatch(r -> r.startsWith("event phone_call")));

        // With type 1, value is the vibration length in milliseconds.
        home("{'method':'vibrationEffect','data':{'type':1,'value':40}}");
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(40, shadowOf(vibrator).getMilliseconds());

        home("{'method':'clickAdRemoteConfig','data':{'url':'https://ad.example/x'}}");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://ad.example/x", view.getDataString());

        // While a network is active nothing is sent. Once the active network info is null, the
        // page hears networkStateChange(0).
        home("{'method':'checkNetworking'}");
        assertFalse(evaluated("Global.networkStateChange(0)"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home("{'method':'checkNetworking'}");
        assertTrue(evaluated("javascript:Global.networkStateChange(0);"));
    }

    @Test
    public void analyticsAndLogsReachTheirServices() {
        // Events with params are logged with them, and an event without params is not logged.
        // firebaseEvents turns the other data fields into params (qty=2). error goes to both the
        // Crashlytics log and recordException, and log goes to the Android log.
        home("{'method':'firebaseAnalytics','data':{'event':'menu_view','params':{'shop':'s1'}}}");
        home("{'method':'firebaseAnalytics','data':{'event':'no_params'}}");
        home("{'method':'firebaseEvents','data':{'event':'cart_add','qty':2}}");
        home("{'method':'error','data':{'msg':'boom'}}");
        home("{'method':'log','data':{'msg':'hello from page'}}");
        assertTrue(reported.contains("event menu_view Bundle[{shop=s1}]"));
        assertFalse(reported.stream().anyMatch(r -> r.contains("no_params")));
        assertTrue(reported.contains("event cart_add Bundle[{qty=2}]"));
        assertTrue(reported.contains("log boom"));
        assertTrue(reported.contains("exception {\"msg\":\"boom\"}"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("hello from page")));
    }

    @Test
    public void versionsAndRating() {
        home("{'method':'getVersions','callBack':'cbV'}");
        // The answer joins "Android", the OS release and the version with a comma.
        assertTrue(evaluated("javascript:cbV('Android " + Build.VERSION.RELEASE + ",V1.0');"));
        String listing = "market://details?id=com.alaeat.customer.android.mochinut";
        home("{'method':'AppStoreRate'}");
        assertEquals(listing, started().getDataString());
        home("{'method':'inAppRate'}");
        // inAppRate shows an AppCompat dialog whose positive button opens the same store listing
        // as AppStoreRate.
        click(((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(listing, started().getDataString());
    }

    @Test
    public void repeatsWithin500msAreIgnored() throws Exception {
        String open = "{'method':'openPage','data':{'url':'/view/mine.html','title':'Me'}}";
        // The second equal call comes within 500 ms, so only one activity is started.
        home(open);
        home(open);
        Intent page = started();
        assertNull(started());
        home("{'method':'systemShare','data':{'title':'t','url':'u'}}");
        home("{'method':'systemShare','data':{'title':'t','url':'u'}}");
        assertNotNull(started());
        assertNull(started());
        home("{'method':'openPresentPage','data':{'url':'/view/order-detail.html'}}");
        home("{'method':'openPresentPage','data':{'url':'/view/order-detail.html'}}");
        assertEquals(1, PageFactory.pageStack.size());
        // Counting shown dialogs before the two confirms shows that only the first one opened a
        // dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        home("{'method':'confirm','data':{'msg':'a'},'callBack':'cb'}");
        home("{'method':'confirm','data':{'msg':'a'},'callBack':'cb'}");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        ABaseActivity first = start(ABaseActivity.class, page);
        call(first.webView, "{'method':'openPage','data':{'url':'/view/recent.html','title':'B'}}");
        ABaseActivity second = start(ABaseActivity.class, shadowOf(first).getNextStartedActivity());
        // The first back finishes the second page. The repeat is dropped, so the first page stays
        // open.
        call(second.webView, "{'method':'back','data':{'index':1}}");
        call(second.webView, "{'method':'back','data':{'index':1}}");
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        // After the window has passed, equal calls work again, and the same back call now finishes
        // the first page.
        Thread.sleep(600);
        home(open);
        assertNotNull(started());
        call(second.webView, "{'method':'back','data':{'index':1}}");
        assertTrue(first.isFinishing());
    }

    @Test
    public void alertOnlyOnAVisiblePageWithoutAnotherOpen() {
        // A second alert while one is open shows nothing new. After it closes, hiding the page
        // blocks a third.
        home("{'method':'alert','data':{'msg':'one','btnName':'OK'},'callBack':'cb'}");
        AlertDialog first = (AlertDialog) dialog();
        home("{'method':'alert','data':{'msg':'two','btnName':'OK'},'callBack':'cb'}");
        assertSame(first, dialog());
        click(first.getButton(DialogInterface.BUTTON_POSITIVE));
        main.webView.hide();
        home("{'method':'alert','data':{'msg':'three','btnName':'OK'},'callBack':'cb'}");
        assertSame(first, dialog());
    }

    @Test
    public void noCallBackNoAnswer() {
        // Without a callBack, taps and queries answer nothing. The check passes the scripts list
        // as the failure message so a wrong script shows up in the report.
        home("{'method':'alert','data':{'msg':'one','btnName':'OK'}}");
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        home("{'method':'confirm','data':{'msg':'sure?'}}");
        click(dialog().findViewById(R.id.alert_right_btn));
        home("{'method':'getVersions'}");
        home("{'method':'canOpenRewardsTab'}");
        assertFalse(dialog().isShowing());
        assertFalse(scripts.toString(), evaluated("javascript:null"));
    }
}
