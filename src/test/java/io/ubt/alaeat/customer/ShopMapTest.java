/*
 * Robolectric tests for the shop detail and shop map screens that the home page opens through its
 * web bridge. Each test sends a JSON command through the sdk interface and builds the screen from
 * the intent that command started. It then polls until the backend's reply shows on screen. The
 * map test swaps SupportMapFragment for MapShadow so the map-ready callback is queued instead of
 * loaded, then hands that callback a GoogleMap whose delegate records every marker added. The
 * backend's shop list is shared with other tests, so the empty-list test restores it in a finally
 * block.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.activity.MapsActivity;
import io.ubt.alaeat.customer.activity.ShopDetailViewActivity;
import io.ubt.alaeat.customer.platform.vo.ShopVo;
import io.ubt.alaeat.customer.platform.vo.Store;

public class ShopMapTest extends AppTestCase {

    /**
     * Runs the command as the page would, then idles the main looper so posted work, such as
     * starting the next screen, is done before the caller asks for the started intent.
     */
    static void sdk(MainActivity a, String json) {
        a.webView.getSdkJsInterface().method(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map fragment without Play services: the callbacks that wait for the map are kept. */
    @Implements(SupportMapFragment.class)
    public static class MapShadow {
        /**
         * Static, so it outlives a test; the map test clears it before starting the screen so that
         * index 0 is the callback of that screen's fragment.
         */
        static final List<OnMapReadyCallback> waiting = new ArrayList<>();

        /**
         * Replaces the fragment's own map loading: the callback is only queued, so onMapReady runs
         * only when a test calls it.
         */
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            waiting.add(callback);
        }
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    static String text(ShopDetailViewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView shops(MapsActivity maps) {
        // The list gets its adapter only after the backend reply, so polling for a non-null
        // adapter waits for the shops to arrive.
        waitFor(() -> maps.findViewById(R.id.listView) != null && ((ListView) maps.findViewById(R.id.listView)).getAdapter() != null);
        return maps.findViewById(R.id.listView);
    }

    @Test
    public void pageOpensTheShopDetailFetchedFromTheBackend() {
        MainActivity main = launchApp();
        sdk(main, "{method:'openShopDetail',data:{id:2001,name:'Downtown Congress'}}");
        // The intent started by the bridge command carries the shop; start builds the detail
        // screen from it.
        ShopDetailViewActivity detail = start(ShopDetailViewActivity.class, nextStarted(main));
        // The detail is filled after an asynchronous backend call, so the name is empty until the
        // reply is handled.
        waitFor(() -> text(detail, R.id.shopName).length() > 0);
        assertEquals("Downtown Congress", text(detail, R.id.shopName));
        assertTrue(text(detail, R.id.shopAddress).startsWith("512 Congress Ave, Austin"));
        assertEquals("(512) 555-0141", text(detail, R.id.shopPhone));
        String hours = text(detail, R.id.shopHours);
        // Opening hours come one weekday per line joined by newlines, Monday first and Sunday
        // last.
        assertTrue(hours.startsWith("Monday 08:00 - 20:00\nTuesday"));
        assertTrue(hours.endsWith("Saturday 09:00 - 22:00\nSunday 09:00 - 18:00"));

        // A second entry path: an intent carrying a Store whose distance is in metres. 2 ×
        // 1609.344 m is exactly 2 miles, which shows as "2.00 mi", that is, in miles with two
        // decimals.
        Store store = new Store();
        store.setDistance(2 * 1609.344);
        Intent finder = new Intent(main, ShopDetailViewActivity.class).putExtra("shopId", 2001L).putExtra("shopInfo", store);
        assertEquals("2.00 mi", text(start(ShopDetailViewActivity.class, finder), R.id.shopDistance));
    }

    @Test
    @Config(shadows = MapShadow.class)
    public void mapScreenListsAndMarksTheOrganisationShopsAndOpensADetail() {
        MainActivity main = launchApp();
        sdk(main, "{method:'openStationPage'}");
        // Cleared after the bridge call and before the screen starts, so only this screen's
        // fragment adds a callback.
        MapShadow.waiting.clear();
        MapsActivity maps = start(MapsActivity.class, nextStarted(main));
        ListView list = shops(maps);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("North Lamar", ((ShopVo) list.getAdapter().getItem(1)).getName());
        List<MarkerOptions> markers = new ArrayList<>();
        // A dynamic proxy stands in for the map delegate: every call returns null, and each
        // addMarker call has its MarkerOptions recorded.
        IGoogleMapDelegate map = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (p, m, args) -> {
                    if (m.getName().equals("addMarker")) {
                        markers.add((MarkerOptions) args[0]);
                    }
                    return null;
                });
        // Delivering the map to the queued callback is what makes the screen add one marker per
        // shop.
        MapShadow.waiting.get(0).onMapReady(new GoogleMap(map));
        assertEquals(4, markers.size());
        // Markers come in list order, so marker 1 and list row 1 are the same shop.
        assertEquals("North Lamar", markers.get(1).getTitle());
        assertEquals(30.3590, markers.get(1).getPosition().latitude, 1e-9);
        // The click is followed by an idle so its posted work runs before row 1's detail button is
        // clicked.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).findViewById(R.id.shopItemDetail).performClick();
        Intent detail = shadowOf(maps).getNextStartedActivity();
        assertEquals(ShopDetailViewActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1's shop has id 2002, passed as the long extra shopId.
        assertEquals(2002L, detail.getLongExtra("shopId", 0));
    }

    @Test
    public void unknownShopShowsTheNetworkMessage() {
        MainActivity main = launchApp();
        // Id 999 is not among the backend's shops, so the detail call fails.
        sdk(main, "{method:'openShopDetail',data:{id:999,name:'Gone'}}");
        ShopDetailViewActivity detail = start(ShopDetailViewActivity.class, nextStarted(main));
        // The failure shows as a toast with the network message, and the name view stays empty.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.msg_network_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(detail, R.id.shopName));
    }

    @Test
    public void emptyOrganisationListGivesAnEmptySheet() {
        MainActivity main = launchApp();
        // The copy is taken before clearing and added back in finally, so later tests get the
        // seeded shops even when an assertion fails here.
        List<JSONObject> kept = new ArrayList<>(backend.state().shops);
        backend.state().shops.clear();
        try {
            sdk(main, "{method:'openStationPage'}");
            // An empty reply still sets an adapter, with zero rows; shops() needs that adapter to
            // return.
            assertEquals(0, shops(start(MapsActivity.class, nextStarted(main))).getAdapter().getCount());
        } finally {
            backend.state().shops.addAll(kept);
        }
    }
}
