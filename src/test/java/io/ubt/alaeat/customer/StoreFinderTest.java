/*
 * Tests the store list screen that the home page opens with openShopList, and the bridge calls
 * that give the web page store distances and open detail, map and navigation screens. home()
 * resets the AppSession singleton and the page stack, then launches the app. restore() drops the
 * member session and puts back member 10001's favourites, because tests change both on the shared
 * backend. at() feeds a device location fix and member() logs member 10001 in; call them before
 * open() when the list should use them. open() starts the list from the home page and waits for
 * its rows. rows() turns a list into a string of ids, and the dialog helpers read and press the
 * latest prompt.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.activity.MapsActivity;
import io.ubt.alaeat.customer.activity.SearchAddressViewActivity;
import io.ubt.alaeat.customer.activity.ShopDetailViewActivity;
import io.ubt.alaeat.customer.activity.StoreListViewActivity;
import io.ubt.alaeat.customer.api.ApiServiceFactory;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.data.EventTracker;
import io.ubt.alaeat.customer.jsbridge.JsBridge;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.view.LoadingOverlay;
import io.ubt.alaeat.customer.viewmodel.StoreViewModel;

/** The store finder opened by the home page's openShopList, and the store info the bridge gives the web. */
public class StoreFinderTest extends AppTestCase {
    MainActivity main;
    /**
     * Kept so a test can pause and resume the screen; set by open().
     */
    ActivityController<StoreListViewActivity> screen;
    /**
     * The screen under test; open() and the empty-reply test set it.
     */
    StoreListViewActivity list;

    @Before
    public void home() {
        // The session singleton lives across tests, so the selected store, the cart's shop, the
        // searched place and the location flag are reset. Otherwise one test's choice would sort
        // or prompt differently in the next.
        AppSession s = AppSession.getInstance();
        s.setSelectedStore(null);
        s.setCartShopId("");
        s.setSearchPlace(null);
        s.setLocationUpdated(false);
        // The page stack is static, so pages pushed by an earlier test would still be there.
        PageFactory.pageStack.clear();
        main = launchApp();
    }

    @After
    public void restore() {
        backend.state().sessions.remove("s-store-finder");
        backend.state().favourites.put("10001", new LinkedHashSet<>(List.of(2001L, 2003L)));
    }

    /** A device fix, taken up by the location helper as App.onCreate starts it with the permission granted. */
    static void at(double lat, double lng) {
        // The fix is fed through Robolectric's location manager before startLocation runs, so the
        // helper reads this fix rather than an earlier one.
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // The provider is enabled before the location is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        DeviceLocationHelper.getInstance(RuntimeEnvironment.getApplication()).startLocation();
    }

    /** Member 10001 logged in (favourites 2001 and 2003, default address near 2001). */
    static void member() {
        // The backend maps the session id to member 10001, and the locally saved user carries the
        // same session. restore() removes the mapping after each test.
        backend.state().sessions.put("s-store-finder", "10001");
        UserInfoManager.UserInfo u = new UserInfoManager.UserInfo();
        u.setId("10001");
        u.setSessionId("s-store-finder");
        u.setIsLogin(1);
        UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).save(u);
    }

    static JsBridge bridge(WebView page) {
        // The bridge is the object the page registered under the JavaScript name "sdk".
        return (JsBridge) shadowOf(page).getJavascriptInterface("sdk");
    }

    /** The home page opens the store finder and its nearby list fills. */
    ListView open() {
        // The selectedShopId from the page arrives on the started intent as the String extra
        // shopId.
        bridge(main.webView).method("{\"method\":\"openShopList\",\"data\":{\"selectedShopId\":\"2001\"}}");
        Intent intent = nextStarted(main);
        assertEquals("2001", intent.getStringExtra("shopId"));
        screen = Robolectric.buildActivity(StoreListViewActivity.class, intent).setup();
        list = screen.get();
        ListView nearby = list.findViewById(R.id.storeList);
        // The nearby list fills after the backend reply; until then rows() returns "".
        waitFor(() -> !rows(nearby).isEmpty());
        return nearby;
    }

    /** Store ids of a list in order, favourites starred. */
    static String rows(ListView v) {
        StringBuilder b = new StringBuilder();
        // A missing adapter ends the loop at once, so rows() can be polled before the list has
        // one.
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
            Store s = (Store) v.getAdapter().getItem(i);
            // For example, store 2001 as a favourite followed by store 2002 gives "2001* 2002".
            b.append(b.length() > 0 ? " " : "").append(s.getId()).append(s.isFavorite() ? "*" : "");
        }
        return b.toString();
    }

    static void tap(ListView v, int row, int id) {
        // Builds a fresh row view for the position (no convertView) and clicks one of its
        // children, so the list need not have laid out its rows.
        v.getAdapter().getView(row, null, v).findViewById(id).performClick();
    }

    /** Text of a view of the latest prompt. */
    static String prompt(int id) {
        // Throws if no dialog has been shown or the id is not a TextView in it.
        return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(id)).getText().toString();
    }

    static void press(int id) {
        ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
    }

    static String selected() {
        // Throws if no store has been selected yet.
        return AppSession.getInstance().getSelectedStore().getId();
    }

    /** The web page inside a view tree. */
    static WebView find(View v) {
        // Depth-first search that returns the first WebView found, or null.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The argument of the page callback the bridge evaluated. */
    static String callback(String name) {
        for (String s : scripts) {
            if (s.startsWith("javascript:" + name + "(")) {
                // Keeps the text after "javascript:" (11 characters), the name and "(", and drops
                // the last two characters. For the name "far", the argument starts at index 11 + 3
                // + 1 = 15.
                return s.substring(name.length() + 12, s.length() - 2);
            }
        }
        return null;
    }

    static boolean blocked() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(android.R.id.message);
            // Only a dialog that is still showing and has exactly this message counts.
            if (d.isShowing() && t != null && t.getText().toString().equals("Sorry, this app is not available in your region.")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickUpListIsSortedByTheDeviceAndAFarStoreIsChosenAfterAPrompt() {
        // From this fix, store 2004 is nearest and the stores sort as 2004, 2002, 2001, 2003.
        at(30.52, -97.66);
        ListView nearby = open();
        assertEquals("2004 2002 2001 2003", rows(nearby));
        assertEquals(View.VISIBLE, nearby.getVisibility());
        // The Recent tab shows the recent list and its background and makes the nearby list
        // INVISIBLE, so it keeps its layout; the Nearby tab brings it back.
        list.findViewById(R.id.tabRecent).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.storeListRecent).getVisibility());
        assertEquals(View.INVISIBLE, nearby.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.storeListBG).getVisibility());
        list.findViewById(R.id.tabNearBy).performClick();
        assertEquals(View.VISIBLE, nearby.getVisibility());
        list.findViewById(R.id.fl_pick_up).performClick(); // no delivery address is stored yet
        // Reading back "" rather than the "?" default shows that choosing pick-up wrote an empty
        // default address.
        assertEquals("", SharedPrefsHelper.get(list, "SP_DELIVERY_DEFAULT_ADDRESS", "?"));
        // Selecting row 1 clears the selection on row 0, so only one row is selected.
        nearby.getAdapter().getView(1, null, nearby).performClick();
        assertTrue(((Store) nearby.getAdapter().getItem(1)).isSelected());
        assertFalse(((Store) nearby.getAdapter().getItem(0)).isSelected());
        // The view-mode switch hides the map area (GONE) and a second press shows it again.
        list.findViewById(R.id.viewModeSwitchBtn).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.underGoogleMap).getVisibility());
        list.findViewById(R.id.viewModeSwitchBtn).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.underGoogleMap).getVisibility());

        // Row 2 is store 2001, 18.03 mi away, while store 2004 is only 0.06 mi away. Choosing a
        // store that is not the nearest prompts with both distances; the right button confirms,
        // selects 2001 and closes the screen.
        tap(nearby, 2, R.id.storeItemChoose);
        assertEquals("The Store that you have selected is 18.03 mi from you.", prompt(R.id.alert_message));
        assertEquals("The closest store to you is just 0.06 mi from you Round Rock Palm Valley", prompt(R.id.alert_message2));
        press(R.id.alert_right_btn);
        assertEquals("2001", selected());
        assertTrue(list.isFinishing());

        // the nearest store is cached and read again by the next start
        assertEquals("2004", JSON.parseObject(EventTracker.get(list).getAsString("closeStore")).getString("id"));
        // Clearing the session's nearest store makes the next launch read it from the cache. 0.06
        // mi × 1609.344 ≈ 96.6 m, which matches the distance of 96 within the tolerance of 1.
        AppSession.getInstance().setNearestStore(null);
        launchApp();
        waitFor(() -> AppSession.getInstance().getNearestShop() != null);
        assertEquals("2004", AppSession.getInstance().getNearestShop().getId());
        assertEquals(96, AppSession.getInstance().getNearestShop().getDistance(), 1);
    }

    @Test
    public void theNearestStoreIsChosenAtOnceAndACartOfAnotherStoreAsksFirst() {
        // From this fix, store 2001 is nearest, so choosing row 0 selects it with no prompt.
        at(30.27, -97.74);
        ListView nearby = open();
        assertEquals("2001 2003 2002 2004", rows(nearby));
        tap(nearby, 0, R.id.storeItemChoose);
        assertEquals("2001", selected());
        assertTrue(list.isFinishing());

        // The cart belongs to store 2004, so choosing another store (row 1, store 2003) asks
        // first. The left button cancels and keeps both the cart and the screen; the right button
        // empties the cart's shop id, selects the store and closes the screen.
        AppSession.getInstance().setCartShopId("2004");
        // A new list screen is opened from the same home page, because the first one is finishing.
        nearby = open();
        tap(nearby, 1, R.id.storeItemChoose);
        assertEquals("Changing the store will clear your cart. Continue?", prompt(R.id.alert_message));
        press(R.id.alert_left_btn);
        assertEquals("2004", AppSession.getInstance().getCartShopId());
        assertFalse(list.isFinishing());
        tap(nearby, 1, R.id.storeItemChoose);
        press(R.id.alert_right_btn);
        assertEquals("", AppSession.getInstance().getCartShopId());
        assertEquals("2003", selected());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aSearchedPlaceSortsTheListInsteadOfTheDevice() {
        at(30.52, -97.66);
        ListView nearby = open();
        assertEquals("2004 2002 2001 2003", rows(nearby));
        // The search label starts the address search. Typing fills its prediction list from the
        // backend, and tapping the first prediction finishes the search.
        list.findViewById(R.id.search_label).performClick();
        SearchAddressViewActivity search = start(SearchAddressViewActivity.class, nextStarted(list));
        ((EditText) search.findViewById(R.id.searchEdit)).setText("Oak Ave");
        ListView found = search.findViewById(R.id.predictionList);
        waitFor(() -> found.getAdapter().getCount() > 0);
        shadowOf(found).performItemClick(0);
        waitFor(search::isFinishing);
        // Pausing and resuming the list makes it take up the searched place, so the list re-sorts
        // around that place with 2001 first and selected.
        screen.pause().resume();
        waitFor(() -> rows(nearby).startsWith("2001"));
        assertEquals("2001 2003 2002 2004", rows(nearby));
        assertTrue(((Store) nearby.getAdapter().getItem(0)).isSelected());
    }

    @Test
    public void storesWithoutAPlaceComeAfterTheNearest() {
        Store far = new Store(), none = new Store(), near = new Store();
        far.setLatitude(30.52);
        far.setLongitude(-97.66);
        near.setLatitude(30.27);
        near.setLongitude(-97.74);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(-97.74);
        // Stores with coordinates sort by distance from here, and a store with no latitude or
        // longitude goes after them.
        assertEquals(List.of(near, far, none), new StoreViewModel().sortStoresByDistance(List.of(far, none, near), here));
    }

    @Test
    public void aReplyWithoutStoresLeavesTheListEmpty() throws Exception {
        // Port 0 takes a free port. Every path gets status code 0 and an empty result, so the
        // reply has no store list.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] reply = "{\"status\":{\"code\":0},\"result\":{}}".getBytes();
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        server.start();
        try {
            // The base URL goes into the api.base.url system property before the bridge call and
            // the screen start.
            System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort());
            bridge(main.webView).method("{\"method\":\"openShopList\",\"data\":{}}");
            list = Robolectric.buildActivity(StoreListViewActivity.class, nextStarted(main)).setup().get();
            ViewGroup container = list.findViewById(R.id.mainContainer);
            // The screen's loading overlay sits as the container's last child while the request
            // runs; once it is gone, the reply has been handled and the list is checked.
            waitFor(() -> !(container.getChildAt(container.getChildCount() - 1) instanceof LoadingOverlay));
            assertEquals("", rows(list.findViewById(R.id.storeList)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theHeartNeedsALoginThenAddsAndRemovesTheFavourite() {
        at(30.27, -97.74);
        ListView nearby = open();
        // The heart on row 2 while logged out starts the login page and leaves the stars as they
        // were.
        tap(nearby, 2, R.id.storeItemFavorite);
        assertEquals("file:///android_asset/page/view/login.html", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
        assertEquals("2001 2003 2002 2004", rows(nearby));

        member();
        // After login the list reloads with the member's favourites, 2001 and 2003, starred.
        waitFor(() -> rows(nearby).equals("2001* 2003* 2002 2004"));
        ListView favourites = list.findViewById(R.id.storeListFavorite);
        // The star shows at once; the backend then adds 2002, and the favourites list follows with
        // three stores.
        tap(nearby, 2, R.id.storeItemFavorite);
        assertEquals("2001* 2003* 2002* 2004", rows(nearby));
        waitFor(() -> backend.state().favourites.get("10001").contains(2002L));
        waitFor(() -> rows(favourites).equals("2001* 2003* 2002*"));
        // Removing 2001 updates the backend first; the favourites list changes only when the reply
        // comes.
        tap(nearby, 0, R.id.storeItemFavorite);
        waitFor(() -> !backend.state().favourites.get("10001").contains(2001L));
        waitFor(() -> rows(favourites).equals("2003* 2002*")); // the list follows the reply
    }

    @Test
    public void aFailedFavouriteChangeIsRolledBack() {
        at(30.27, -97.74);
        member();
        ListView nearby = open();
        assertEquals("2001* 2003* 2002 2004", rows(nearby));
        // With the session gone, the backend rejects the change. The star flips at once and flips
        // back when the call fails, in both the add and the remove direction.
        backend.state().sessions.remove("s-store-finder");
        tap(nearby, 2, R.id.storeItemFavorite);
        assertEquals("2001* 2003* 2002* 2004", rows(nearby));
        waitFor(() -> rows(nearby).equals("2001* 2003* 2002 2004"));
        tap(nearby, 0, R.id.storeItemFavorite);
        assertEquals("2001 2003* 2002 2004", rows(nearby));
        waitFor(() -> rows(nearby).equals("2001* 2003* 2002 2004"));
        // After both rollbacks the favourites list still holds only 2001 and 2003.
        assertEquals("2001* 2003*", rows(list.findViewById(R.id.storeListFavorite)));
    }

    @Test
    public void deliveryToANewAddressListsTheStoresNearItAndConfirmsTheDistance() {
        at(30.52, -97.66);
        open();
        // With no stored address, delivery pushes the delivery-address page. That page's bridge
        // lives in the latest dialog's web view, and its updateLocationAddress closes the page,
        // empties the stack and lists stores near the address.
        list.findViewById(R.id.fl_delivery).performClick();
        assertEquals("/view/shop-delivery-address.html", PageFactory.pageStack.peek().getKey());
        bridge(find(ShadowDialog.getLatestDialog().getWindow().getDecorView())).method("{\"method\":\"updateLocationAddress\",\"data\":"
                + "{\"isToDelivery\":true,\"fullAddress\":\"600 Congress Ave, Austin, TX 78701\",\"latitude\":\"30.2690\",\"longitude\":\"-97.7425\"}}");
        assertTrue(PageFactory.pageStack.isEmpty());
        ListView delivery = list.findViewById(R.id.storeListDelivery);
        waitFor(() -> !rows(delivery).isEmpty());
        assertEquals("2001 2002 2003 2004", rows(delivery));
        assertEquals(View.VISIBLE, delivery.getVisibility());
        assertEquals("600 Congress Ave, Austin, TX 78701", ((TextView) list.findViewById(R.id.tv_address)).getText().toString());
        tap(delivery, 0, R.id.storeItemChoose);
        // Store 2001 is 0.06 miles from the address, and choosing it asks to confirm the delivery
        // distance.
        assertEquals("Delivery distance: 0.06 miles to 600 Congress Ave, Austin, TX 78701", prompt(R.id.alert_message));
        press(R.id.alert_right_btn);
        assertEquals("2001", selected());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aStoreOutOfDeliveryRangeOffersPickUp() {
        at(30.27, -97.74);
        // The member's default address is near store 2001, so delivery uses it directly and pushes
        // no address page.
        member();
        ListView nearby = open();
        TextView address = list.findViewById(R.id.tv_address);
        waitFor(() -> address.getText().length() > 0);
        list.findViewById(R.id.fl_delivery).performClick();
        assertTrue(PageFactory.pageStack.isEmpty());
        ListView delivery = list.findViewById(R.id.storeListDelivery);
        waitFor(() -> !rows(delivery).isEmpty());
        // Row 1 is beyond the 3.0-mile delivery range. The left button of that prompt switches
        // back to the pick-up list, hides the delivery list and keeps the screen open.
        tap(delivery, 1, R.id.storeItemChoose);
        assertEquals("Sorry, this store only delivers within 3.0 miles.", prompt(R.id.alert_message));
        press(R.id.alert_left_btn);
        assertEquals(View.GONE, delivery.getVisibility());
        assertEquals(View.VISIBLE, nearby.getVisibility());
        assertFalse(list.isFinishing());
    }

    @Test
    public void theAppIsBlockedInSeoulButNotInAustin() {
        at(30.27, -97.74);
        open();
        // The screen waits until OkHttp's dispatcher has no running calls and the main looper has
        // run, so a region block from the first fix would already be showing. The second fix must
        // then raise the block.
        OkHttpClient http = (OkHttpClient) ApiServiceFactory.retrofit().callFactory();
        waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blocked());
        at(37.5665, 126.978);
        open();
        waitFor(StoreFinderTest::blocked);
    }

    @Test
    public void theBridgeGivesTheWebStoreInfo() {
        at(30.27, -97.74);
        JsBridge sdk = bridge(main.webView);
        // The expected distance comes from Location.distanceBetween between the store and the
        // device fix. getNearlyShop adds it as a distance field to each store in shopList,
        // getShopDistance returns the number alone, and each sends its answer to the named
        // callback.
        float[] d = new float[1];
        Location.distanceBetween(30.52, -97.659, 30.27, -97.74, d);
        sdk.method("{\"method\":\"getNearlyShop\",\"callBack\":\"near\",\"data\":{\"shopList\":[{\"id\":2004,\"latitude\":30.52,\"longitude\":-97.659}]}}");
        assertEquals(d[0], JSON.parseObject(callback("near")).getJSONArray("shopList").getJSONObject(0).getDoubleValue("distance"), 0.01);
        sdk.method("{\"method\":\"getShopDistance\",\"callBack\":\"far\",\"data\":{\"shop\":{\"latitude\":30.52,\"longitude\":-97.659}}}");
        assertEquals(d[0], Double.parseDouble(callback("far")), 0.01);

        // openShopDetail passes the id as the long extra shopId, and openStationPage starts the
        // map screen.
        sdk.method("{\"method\":\"openShopDetail\",\"data\":{\"id\":2004,\"name\":\"Round Rock Palm Valley\"}}");
        Intent detail = nextStarted(main);
        assertEquals(ShopDetailViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2004L, detail.getLongExtra("shopId", 0));
        sdk.method("{\"method\":\"openStationPage\"}");
        assertEquals(MapsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // openNavigate builds a VIEW intent with a navigation URI of the given coordinates and
        // limits it to the Maps app package.
        sdk.method("{\"method\":\"openNavigate\",\"data\":{\"latitude\":30.2683,\"longitude\":-97.743}}");
        Intent nav = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("google.navigation:q=30.2683,-97.743", nav.getDataString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());
    }
}
