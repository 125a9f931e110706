/*
 * Robolectric tests of the address and location calls that a page makes through its JavaScript
 * bridge. Each test launches the app, sends JSON SDK calls into a page's bridge and checks the
 * scripts evaluated back, the activities started, and the state kept in the backend and
 * AppSession. Location fixes come in through the shadow LocationManager. The @After step undoes
 * what tests leave in statics and backend maps: the saved user, the session and permission
 * entries, the place flags and the page stack.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.activity.BaseActivity;
import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.activity.SearchAddressViewActivity;
import io.ubt.alaeat.customer.activity.StoreListViewActivity;
import io.ubt.alaeat.customer.core.page.MiniAppPage;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.view.WebViewPage;

public class AddressLocationTest extends AppTestCase {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        UserInfoManager.getInstance(app).clear();
        // These keys match the session and member entries that
        // pageReadsLocationPermissionsAndSettings adds.
        backend.state().sessions.remove("s-address");
        backend.state().permissions.remove("10001");
        AppSession.getInstance().setSearchPlace(null);
        AppSession.getInstance().setLocationUpdated(false);
        PageFactory.pageStack.clear();
    }

    static void sdk(WebViewPage page, String json) {
        // Idling the main looper after the bridge call runs the posted callbacks, so the evaluated
        // scripts exist before any assertion reads them.
        page.getSdkJsInterface().method(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sdk(BaseActivity a, String json) {
        sdk(a.webView, json);
    }

    /** App.onCreate starts the location helper; here the permission is granted only after it ran. */
    void fix(boolean send) {
        // Restarting the helper lets it register for updates now that @Before has granted the
        // permission.
        DeviceLocationHelper.getInstance(app).startLocation();
        if (send) {
            // A GPS fix stamped with the current time so it counts as fresh. Its accuracy of 5 is
            // what makes getLocation report hasAccuracy true.
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(30.52);
            l.setLongitude(-97.66);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
            // Delivers the simulated fix to listeners registered on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The web page of the mini page on top. */
    static WebViewPage page() throws Exception {
        // Reads MiniAppPage's private page field through reflection from the top entry of the page
        // stack. It throws if the stack is empty or the top value is not a MiniAppPage.
        Field f = MiniAppPage.class.getDeclaredField("page");
        f.setAccessible(true);
        return (WebViewPage) f.get(PageFactory.pageStack.peek().getValue());
    }

    @Test
    public void pageSearchesAddressesAndGetsTheDetailsOfOne() {
        MainActivity main = launchApp();
        sdk(main, "{method:'localAutocompleteAddress',data:{search:'Oak'},callBack:'list'}");
        // Searching for Oak gives exactly one prediction, and getAddressById then expands that
        // prediction's place id into street, city, state, zip and coordinates.
        assertTrue(evaluated("javascript:list([{\"description\":\"45 Oak Ave, Austin, TX 78701, USA\", \"place_id\":\"place-2\"}]);"));
        sdk(main, "{method:'getAddressById',data:{placeId:'place-2'},callBack:'addr'}");
        assertTrue(evaluated("javascript:addr({\"formatted_address\":\"45 Oak Ave, Austin, TX 78701, USA\", \"street\":\"45 Oak Ave\", "
                + "\"zipCode\":\"78701\", \"cityName\":\"Austin\", \"stateName\":\"TX\", \"country\":\"US\", "
                + "\"latitude\":\"30.269\", \"longitude\":\"-97.746\"});"));
    }

    @Test
    public void predictionsComeNearestTheOriginFirstAndAnUnknownPlaceAnswersNull() {
        MainActivity main = launchApp();
        sdk(main, "{method:'localAutocompleteAddress',data:{search:' St,',latitude:'42.3',longitude:'-71.0'},callBack:'list'}");
        // The first regex swaps each run ending in a place_id value for the id plus a space, and
        // the second drops the tail from the first remaining brace. For
        // list([{...,"place_id":"place-5"},{...,"place_id":"place-1"}]); this yields "place-5
        // place-1 ".
        String ids = scripts.stream().filter(s -> s.startsWith("javascript:list(")).findFirst().get()
                .replaceAll(".*?\"place_id\":\"([^\"]+)\"", "$1 ").replaceAll("}.*", "");
        // The order shows that predictions are sorted by distance from the latitude and longitude
        // passed in the call, not returned in the source order.
        assertEquals("place-5 place-1 place-3 place-4 ", ids);
        sdk(main, "{method:'getAddressById',data:{placeId:'place-99'},callBack:'addr'}");
        // An unknown place id answers the callback with null instead of leaving it uncalled.
        assertTrue(evaluated("javascript:addr(null);"));
    }

    @Test
    public void deliveryAddressIsKeptForThePageAndPicksTheStoreFinderMode() throws Exception {
        MainActivity main = launchApp();
        String address = "{\"isToDelivery\":true,\"fullAddress\":\"512 Congress Ave\",\"latitude\":\"30.26\",\"longitude\":\"-97.74\"}";
        sdk(main, "{method:'updateLocationAddress',data:" + address + "}");
        sdk(main, "{method:'getLocationAddress',callBack:'addr'}");
        // The expected text is fastjson's serialisation of the same address, so it matches the way
        // the app writes the object back.
        assertTrue(evaluated("javascript:addr(" + JSON.parseObject(address) + ");"));

        // Clearing the stored default address makes the later assertion prove that the page update
        // wrote it.
        SharedPrefsHelper.put(app, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        sdk(main, "{method:'openShopList',data:{selectedShopId:'2001'}}");
        StoreListViewActivity finder = start(StoreListViewActivity.class, nextStarted(main));
        // Tapping delivery opens a mini page on the page stack, and page() reaches its bridge for
        // the update.
        finder.findViewById(R.id.fl_delivery).performClick();
        sdk(page(), "{method:'updateLocationAddress',data:" + address + "}");
        assertEquals("512 Congress Ave", ((TextView) finder.findViewById(R.id.tv_address)).getText().toString());
        // The delivery update fills in the address label, pops the mini page and saves the address
        // as the default with isDelivery true.
        assertTrue(PageFactory.pageStack.isEmpty());
        assertTrue(JSON.parseObject((String) SharedPrefsHelper.get(app, "SP_DELIVERY_DEFAULT_ADDRESS", "")).getBoolean("isDelivery"));

        finder.findViewById(R.id.ll_edit_address).performClick();
        // A pickup answer from the edit page shows the search bar area instead of a delivery
        // address.
        sdk(page(), "{method:'updateLocationAddress',data:{isToDelivery:false}}");
        assertEquals(View.VISIBLE, finder.findViewById(R.id.searchBarArea).getVisibility());
    }

    @Test
    public void chosenPredictionIsThePlaceTheStoreFinderShowsOnReturn() {
        MainActivity main = launchApp();
        sdk(main, "{method:'openShopList',data:{selectedShopId:'2001'}}");
        // The controller is kept so that the finder can be paused and resumed after the search
        // screen returns.
        ActivityController<StoreListViewActivity> finder = Robolectric.buildActivity(StoreListViewActivity.class, nextStarted(main)).setup();
        finder.get().findViewById(R.id.search_label).performClick();
        SearchAddressViewActivity search = start(SearchAddressViewActivity.class, nextStarted(finder.get()));
        ((EditText) search.findViewById(R.id.searchEdit)).setText("Oak");
        // Typing in the search field triggers autocomplete, and idling lets the predictions reach
        // the list adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.predictionList);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the single prediction sets the session's current place to its coordinates and
        // finishes the search screen.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isFinishing());
        assertEquals(30.269, AppSession.getInstance().getCurrentPlace().getLatitude(), 1e-9);
        // The label is read back on resume, which is why the finder is paused and resumed before
        // the check.
        finder.pause().resume();
        assertEquals("45 Oak Ave, Austin, TX 78701, USA", ((TextView) finder.get().findViewById(R.id.search_label)).getText().toString());
        // Picking a searched place does not count as a location update.
        assertFalse(AppSession.getInstance().isLocationUpdated());
    }

    @Test
    public void pageReadsLocationPermissionsAndSettings() {
        MainActivity main = launchApp();
        // Maps the session to member 10001 in the backend and saves a matching user, so the
        // member-only calls below have a member id to use.
        backend.state().sessions.put("s-address", "10001");
        UserInfoManager.getInstance(app).save(UserInfoManager.UserInfo.fromLoginResult(
                JSON.parseObject("{id:'10001',sessionId:'s-address',authCode:'ac-alice-7f3k9q'}")));
        fix(true);
        sdk(main, "{method:'getLocation',callBack:'loc'}");
        // The coordinates are those of the fix sent by fix(true).
        assertTrue(evaluated("javascript:loc({\"hasAccuracy\":true,\"latitude\":30.52,\"longitude\":-97.66});"));
        sdk(main, "{method:'isOpenLocation',callBack:'on'}");
        sdk(main, "{method:'isOpenNotify',callBack:'push'}");
        sdk(main, "{method:'systemTimeZone',callBack:'tz'}");
        // 1 means location and notifications are both on.
        assertTrue(evaluated("javascript:on(1);") && evaluated("javascript:push(1);"));
        assertTrue(evaluated("javascript:tz('" + TimeZone.getDefault().getID() + "');"));
        sdk(main, "{method:'goSetting',data:'location',callBack:'back'}");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // goSetting opens the system screen and then calls the named callback with no arguments.
        assertTrue(evaluated("javascript:back();"));
        sdk(main, "{method:'goSetting',data:'notification'}");
        // The notification case goes through NotificationHelper. The action checked here is the
        // one it uses when SDK_INT is at least O.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        sdk(main, "{method:'checkLocationPermission'}");
        // With the permission granted, checkLocationPermission shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sdk(main, "{method:'uploadAppPermission'}");
        // The upload is answered on another thread, so the test polls until the member's entry
        // appears.
        waitFor(() -> backend.state().permissions.containsKey("10001"));
        assertEquals("{\"canLocate\":true,\"canPush\":true}", backend.state().permissions.get("10001").toJSONString());

        sdk(main, "{method:'openPage',data:{url:'/view/promotion-list.html'}}");
        ABaseActivity page = start(ABaseActivity.class, nextStarted(main));
        // Clearing the scripts first ensures that the onReload match comes from this page's call,
        // not from the home page.
        scripts.clear();
        // On a secondary page, a granted permission makes the page reload through Global.onReload.
        sdk(page, "{method:'checkLocationPermission'}");
        assertTrue(evaluated("Global.onReload("));
    }

    @Test
    public void noFixAnswersAnEmptyCallback() {
        MainActivity main = launchApp();
        // Location is started but no fix is ever delivered.
        fix(false);
        sdk(main, "{method:'getLocation',callBack:'loc'}");
        // With no fix, the callback runs with no argument.
        assertTrue(evaluated("javascript:loc();"));
    }

    @Test
    public void deniedPermissionTurnsLocationOffAndAsksForIt() {
        // Denied at an earlier launch: the launcher does not ask again.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A start-up count above the first launch stops the launcher from asking for the
        // permission again.
        SharedPrefsHelper.put(app, "StartUpNumber", 2);
        MainActivity main = launchApp();
        // The fix is still sent, but with the permission denied, getLocation answers empty and
        // isOpenLocation answers 0.
        fix(true);
        sdk(main, "{method:'getLocation',callBack:'loc'}");
        sdk(main, "{method:'isOpenLocation',callBack:'on'}");
        assertTrue(evaluated("javascript:loc();") && evaluated("javascript:on(0);"));
        sdk(main, "{method:'checkLocationPermission'}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog opens this app's details page in system settings, addressed by a
        // package: URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void permissionUploadIsSkippedWithoutAMember() {
        MainActivity main = launchApp();
        // No member is logged in, so the entry count before and after is compared, since there is
        // no member id to look up.
        int before = backend.state().permissions.size();
        sdk(main, "{method:'uploadAppPermission'}");
        assertEquals(before, backend.state().permissions.size());
    }
}
