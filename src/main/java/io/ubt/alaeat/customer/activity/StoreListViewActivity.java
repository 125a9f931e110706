/*
 * Lets a customer pick a store for pickup or delivery, showing stores on a Google map and in
 * tabbed lists (nearby, recent, favorite and delivery). onCreate finds the views, registers
 * observers on the StoreViewModel maps, starts the map and location updates, and requests the
 * member store list; remote results go into the view model, and its observers sort by distance,
 * auto-highlight a store and redraw the lists and map markers. The device fix is kept in
 * currentLocation, but a searched place posted to the view model takes priority over it. Pickup
 * versus delivery is persisted as an isDelivery flag inside the address JSON stored under
 * SP_DELIVERY_DEFAULT_ADDRESS, and onResume restores the mode from that flag. Choosing a store
 * writes the choice into AppSession and finishes the activity, sometimes after a confirmation
 * dialog.
 */
package io.ubt.alaeat.customer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.component.fragment.ImageAlertDialogHelper;
import io.ubt.alaeat.customer.data.EventTracker;
import io.ubt.alaeat.customer.core.adapter.StoreListAdapter;
import io.ubt.alaeat.customer.core.listener.TitleBarActionListener;
import io.ubt.alaeat.customer.core.page.MiniAppPage;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.viewmodel.StoreViewModel;
import io.ubt.alaeat.customer.manager.CartManager;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.manager.analytics.Analytics;
import io.ubt.alaeat.customer.platform.vo.DefaultAddressInfo;
import io.ubt.alaeat.customer.platform.vo.MemberStores;
import io.ubt.alaeat.customer.platform.vo.PlaceVo;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.ClickDebounceHelper;
import io.ubt.alaeat.customer.util.DensityUtils2;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.DialogUtils;
import io.ubt.alaeat.customer.util.DistanceUtils;
import io.ubt.alaeat.customer.util.LocationSettingsHelper;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.view.LoadingOverlay;
import io.ubt.alaeat.customer.view.TitleBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * The map calls onMapReady once the fragment's map is available, StoreListAdapter rows call back
 * through the StoreItemListener methods for favorite, select, choose and detail clicks, and
 * CustomAdapt supplies the screen-size basis through getSizeInDp and isBaseOnWidth.
 */
public class StoreListViewActivity extends FragmentActivity implements OnMapReadyCallback, StoreListAdapter.StoreItemListener, CustomAdapt {

    /**
     * While false, the favorite, recent and all-stores observers may switch the visible tab and
     * highlight a store on their own. Every tab-switching method sets it to true so that a tab the
     * user picked is not taken over by a later data update, and loadStoreList sets it back to
     * false.
     */
    boolean skipAutoSelect = false;
    /**
     * Set by updateViewModeFromLocation when a searched place is applied. The next all-stores
     * update then highlights the nearest store, switches to the nearby tab and moves the camera,
     * and clears the flag so this happens only once per place change.
     */
    boolean selectNearestOnLoad = false;

    private Context activityContext;
    private LinearLayout storeTab;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * The latest device fix, written by the fused-location callback, by the one-shot last-location
     * task and by DeviceLocationHelper in onCreate and after a permission grant.
     * getCurrentLocation falls back to it only when the view model holds no location.
     */
    private Location currentLocation;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient locationClient;
    private StoreViewModel storeViewModel;
    private TitleBar titleBar;
    private RelativeLayout backBtn;
    private FrameLayout pickUpTab;
    private TextView pickUpText;
    private FrameLayout deliveryTab;
    private View storeTabLine;
    private RelativeLayout viewModeSwitch;
    private ImageView viewModeImage;
    private View underMap;
    /**
     * True while a loadStoreList request is in flight, so that its callback hides the loading
     * overlay once. The two back handlers set it to false after finish.
     */
    private Boolean firstLoad = true;
    private TextView searchLabel;
    private TextView deliveryText;
    private LinearLayout addressArea;
    private LinearLayout editAddress;
    private TextView addressText;
    private EventTracker eventTracker;
    private LinearLayout searchBarArea;
    private FrameLayout listArea;
    /**
     * Result of the scan in loadStoreList; updateTitleBarVisibility reads it to show either the
     * pickup/delivery header or the plain title bar.
     */
    private boolean hasDelivery = false;
    private LinearLayout takeOutRoot;
    /**
     * Holds the last parsed or fetched default delivery address; it is reassigned by
     * requestDefaultAddress, restoreDeliveryAddress and the delivery branch of onStoreChosen.
     */
    private DefaultAddressInfo defaultAddress = null;

    private ListView deliveryListView;
    private ListView favoriteListView;
    private ListView nearByListView;
    private ListView recentListView;


    /**
     * Opens an in-app page through PageFactory. presentStyle starts at 1 and becomes 3 only when
     * the data JSON has presentStyle equal to 0, so data "{"presentStyle":0}" gives 3, while "{}"
     * or null data gives 1. The url is compared with equals, so it must not be null.
     */
    public void openWebPage(String url, String data) {
        Log.e("【跳转页面的数据】","url="+url+"    data="+data);
        final JSONObject params = data != null ? JSON.parseObject(data) : null;
        int presentStyle = 1;
        if(params!=null){
            if (params.containsKey("presentStyle")) {
                if(params.getInteger("presentStyle")==0){
                    presentStyle = 3;
                }
            }
        }
        // The turntable page needs a logged-in user; without a login the method redirects to the
        // login flow and returns before any page is created, so the session flag is set only when
        // the page actually opens.
        if (url.equals("/view/turntable.html")) {
            if (!LoginChecker.isLoggedIn(StoreListViewActivity.this)) {
                LoginChecker.redirectToLogin(StoreListViewActivity.this);
                return;
            }
            AppSession.getInstance().setTurntableOpened(true);

        }
        // prepare runs before show, and both run on the page that the factory returns for this
        // style, URL and raw data string.
        MiniAppPage page = PageFactory.getInstance().createPage(presentStyle, StoreListViewActivity.this, url, data);

        page.prepare();
        page.show();
    }

    /**
     * Reloads the store list whenever user info changes. runOnUiThread makes loadStoreList, which
     * touches views and shows an overlay, run on the main thread whatever thread the notification
     * arrives on. It is registered in onCreate and removed in onDestroy.
     */
    UserInfoManager.UserInfoListener userInfoListener = new UserInfoManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfoManager.UserInfo info) {
            StoreListViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StoreListViewActivity.this.loadStoreList();
                }
            });
        }
    };
    /**
     * Built during construction on the main thread, so plus-code replies requested in
     * onLocationUpdated are handled on the main looper by handleDeliveryMessage.
     */
    private final Handler messageHandler = new Handler(this::handleDeliveryMessage);

    /**
     * Set by refreshStoreLists before it triggers the view model refreshes; when true,
     * updateNearByList and updateFavoriteList scroll to the highlighted store after they rebind.
     */
    private boolean refreshOnLoad = true;

    /**
     * Checks plus-code replies only when msg.what is 28. The compound_code is lowercased and its
     * spaces removed before the substring test, so spacing and case in the reply do not matter.
     * String.valueOf turns a missing code into the text "null" rather than throwing. The dialog
     * cannot be cancelled and has no buttons, so it stays over the screen. Returning false lets
     * the Handler's own handleMessage run too.
     */
    private boolean handleDeliveryMessage(Message msg) {
        // The app is not available when the plus code points to South Korea
        if (msg.what == 28 && String.valueOf(JSON.parseObject(msg.obj.toString()).getString("compound_code")).toLowerCase().replace(" ", "")
                .contains("southkorea")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.msg_app_not_available));
            builder.show();
        }
        return false;
    }

    /**
     * True only after setMapStyle succeeded in onMapReady. zoomToBounds and the searched-place
     * marker in updateViewModeFromLocation test this flag, so when the style fails to load no
     * camera fitting or place marker happens.
     */
    private boolean mapStyleLoaded = false;

    /**
     * Set by selectNearestStore while the camera animation in moveToDefaultLocation runs, and
     * cleared in that animation's finish or cancel callback; while it is set, moveCameraToStore
     * returns without moving, so a store highlight cannot interrupt the animation.
     */
    private boolean cameraBusy = false;

    /**
     * Each tab mode turns the other two tabs off before turning its own on, so exactly one of the
     * nearby, recent and favorite lists ends up visible.
     */
    private void showFavoriteMode() {
        setNearByTabSelected(false);
        setRecentTabSelected(false);
        setFavoriteTabSelected(true);
        updateFavoriteEmptyState();
        skipAutoSelect = true;
    }
    /**
     * The nearby list has no empty-state artwork, so the empty view is simply hidden here.
     */
    private void showNearByMode() {
        setFavoriteTabSelected(false);
        setRecentTabSelected(false);
        setNearByTabSelected(true);
        setEmptyViewVisible(false);
        skipAutoSelect = true;
    }

    private void showRecentMode() {
        setFavoriteTabSelected(false);
        setNearByTabSelected(false);
        setRecentTabSelected(true);
        updateRecentEmptyState();
        skipAutoSelect = true;
    }

    /**
     * Acts only when the recent list is showing and the delivery list is not, so it cannot
     * overwrite the delivery empty-state artwork. Any entry in the recent map hides the empty
     * view; an empty map shows it with the recent-specific image and texts.
     */
    private void updateRecentEmptyState() {
        if (recentListView.getVisibility() == View.VISIBLE && deliveryListView.getVisibility() != View.VISIBLE) {
            LinkedHashMap<Long, Store> stores = storeViewModel.getRecentStores().getValue();
            if (stores.size() > 0) {
                setEmptyViewVisible(false);
            } else {
                setEmptyViewVisible(true);
                ((ImageView) findViewById(R.id.storeListBGImage)).setImageResource(R.mipmap.store_no_recent_bg);
                ((TextView) findViewById(R.id.storeListBGText1)).setText(R.string.store_no_recent_title);
                ((TextView) findViewById(R.id.storeListBGText2)).setText(R.string.store_no_recent_desc);
            }
        }
    }

    /**
     * Same rule as the recent version: only when the favorite list is visible and the delivery
     * list is hidden, with an empty map showing the favorite-specific artwork.
     */
    private void updateFavoriteEmptyState() {
        if (favoriteListView.getVisibility() == View.VISIBLE && deliveryListView.getVisibility() != View.VISIBLE) {
            LinkedHashMap<Long, Store> stores = storeViewModel.getFavoriteStores().getValue();
            if (stores.size() > 0) {
                setEmptyViewVisible(false);
            } else {
                setEmptyViewVisible(true);
                ((ImageView) findViewById(R.id.storeListBGImage)).setImageResource(R.mipmap.store_no_favorite_bg);
                ((TextView) findViewById(R.id.storeListBGText1)).setText(R.string.store_no_favorite_title);
                ((TextView) findViewById(R.id.storeListBGText2)).setText(R.string.store_no_favorite_desc);
            }
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the view's space in the layout, so the lists do not shift
     * when the empty state toggles; a layout without the view is ignored.
     */
    private void setEmptyViewVisible(boolean on) {
        View view = findViewById(R.id.storeListBG);
        if (view != null) {
            view.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * The tip shows whenever location is unusable, meaning either the system location service is
     * off or the permission is missing.
     */
    private void updateLocationMissTip() {
        View view = findViewById(R.id.locationMissTip);
        if (isLocationEnabled()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both conditions are required: services on with no permission, or permission with services
     * off, both count as disabled.
     */
    private boolean isLocationEnabled() {

        // Is location enabled?
        DeviceLocationHelper locationHelper = DeviceLocationHelper.getInstance(this);

        if (locationHelper.isLocationEnabled() && locationHelper.isPermissionGranted()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A location posted to the view model by updateViewModeFromLocation, for a searched place,
     * wins over the device fix; after the view model's location is posted as null, the device fix
     * is used again.
     */
    private Location getCurrentLocation() {
        Location location = storeViewModel.getLocation().getValue();
        if (location == null) {
            return currentLocation;
        } else {
            return location;
        }

    }

    /**
     * With either the fine or the coarse permission, registers a high-accuracy callback asking for
     * updates every 500 ms on the main looper, and also reads the last known fix once. Without
     * either, asks for both permissions with request code 1, which onRequestPermissionsResult
     * handles. It is called from onMapReady and after a grant.
     */
    private void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A second call (the permission result, then the map) replaces the first registration.
            if (locationCallback != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            request.setInterval(500);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    if (result == null) {
                        return;
                    }
                    // Each fused update replaces currentLocation and runs onLocationUpdated, so
                    // the my-location source and the plus-code check follow the newest fix.
                    currentLocation = result.getLastLocation();
                    onLocationUpdated();
                }
            };
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());

            // The one-shot last fix is used only when the task succeeded with a non-null location.
            // After updating, the camera is centred on the device only when no stores are loaded
            // yet, meaning the all-stores map is null or empty.
            locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {

                    if (!task.isSuccessful()) {
                        return;
                    }

                    Location location = task.getResult();
                    if (location == null) {
                        return;
                    }
                    currentLocation = location;
                    onLocationUpdated();
                    if (storeViewModel != null) {
                        if (storeViewModel.getStoresById() != null) {
                            Map<Long, Store> map = storeViewModel.getStoresById().getValue();
                            if (map != null) {
                                if (map.size() <= 0) {
                                    moveToDefaultLocation();
                                }
                            } else {
                                moveToDefaultLocation();
                            }
                        }
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Refreshes the location tip, sends the fix as a "latitude,longitude" string, such as
     * "40.7128,-74.006", to the plus-code lookup, and installs a LocationSource that hands
     * currentLocation to the map when activated. The map's my-location layer therefore shows this
     * activity's fix. The source pushes a location only on activate, so later fixes reach the map
     * when onLocationUpdated installs a new source.
     */
    private void onLocationUpdated() {
        updateLocationMissTip();
        Log.e("【定位日志】","定位数据返回来了，去刷新页面"+currentLocation.toString());
        // activityContext is assigned in onCreate.
        if (currentLocation!=null&&activityContext!=null) {

            // 调用 拼接一下数据
            String locationStr = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
            RemoteApi.getInstance().getPlusCode(activityContext,locationStr, messageHandler);
            if (googleMap!=null) {

                googleMap.setLocationSource(new LocationSource() {
                    @Override
                    public void activate(LocationSource.OnLocationChangedListener listener) {
                        listener.onLocationChanged(currentLocation);
                    }

                    @Override
                    public void deactivate() {

                    }
                });

            }
        }
    }

    /**
     * Styles the title bar with a back icon, title and list-mode icon, shows the store tabs, and
     * wires the header's back, pickup and delivery buttons.
     */
    private void setupTitleBar() {


        titleBar.setLeftBtn(R.mipmap.title_back_black);

        titleBar.setTitle(getResources().getString(R.string.store_list_title), false);
        titleBar.getTitleTextView().setTextSize(18f);
        titleBar.getTitleTextView().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        titleBar.setTitleBarBackground(R.color.white);
        titleBar.setTitleColor(R.color.black);
        titleBar.setRightBtn(R.mipmap.ic_map_new_list);
        storeTab.setVisibility(View.VISIBLE);
        storeTabLine.setVisibility(View.VISIBLE);
        // Back from the header records exit reason "1" in the session before finishing; the title
        // bar's left button in bindListeners does the same.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSession.getInstance().setExitReason("1");
                finish();
                firstLoad = false;
            }
        });
        pickUpTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickUpMode();
            }
        });
        deliveryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeliveryMode();
            }
        });

    }

    /**
     * Returning true consumes the click, so the map skips its own move to the blue dot and
     * selectNearestStore drives the camera instead.
     */
    private boolean onMyLocationClick() {
        selectNearestStore();
        return true;
    }

    /**
     * With a store that has coordinates, fits bounds spanning the user, the store and a third
     * point that DistanceUtils.offsetLocation derives from those two. Without a usable store it
     * fits only the user's position. With no location it shows a toast and leaves the camera
     * alone. The move is skipped while cameraBusy is set.
     */
    public void moveCameraToStore(final Store store, Location currentLocation) {
        if (cameraBusy) {
            return;
        }
        if (currentLocation != null) {
            if (store != null && store.getLatitude() != null && store.getLongitude() != null) {
                final Location locationOfStore = DistanceUtils.toLocation(store.getLatitude(), store.getLongitude());
                Location adjust = DistanceUtils.offsetLocation(currentLocation, locationOfStore);
                final LatLng centerOfBound = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                final LatLng marker1 = new LatLng(store.getLatitude(), store.getLongitude());
                final LatLng marker2 = new LatLng(adjust.getLatitude(), adjust.getLongitude());
                zoomToBounds(centerOfBound, marker1, marker2);
            } else {
                final LatLng centerOfBound = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                zoomToBounds(centerOfBound);
            }
        } else {
            ToastUtils.showShort(getResources().getString(R.string.store_list_cannot_obtain_location));
        }
    }

    /**
     * Collects every store that has both coordinates, adds the current location when known, and
     * fits the camera to all of those points; stores missing either coordinate are left out of the
     * fit.
     */
    public void fitMapToStores(Collection<Store> stores) {
        List<LatLng> list = new ArrayList<>();
        for (Store store : stores) {
            if (store.getLongitude() != null && store.getLatitude() != null) {
                LatLng marker = new LatLng(store.getLatitude(), store.getLongitude());
                list.add(marker);
            }
        }
        Location currentLocation = getCurrentLocation();
        if (currentLocation != null) {
            LatLng marker = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            list.add(marker);
        }
        zoomToBounds(list.toArray(new LatLng[1]));
    }

    /**
     * Builds one LatLngBounds around all given points and animates to it with 40 dp of padding,
     * converted to pixels for this screen. The map is used only when mapStyleLoaded is true, so
     * calls made before the style loads do nothing.
     */
    public void zoomToBounds(final LatLng... latLngs) {
        if (latLngs != null && latLngs.length > 0) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng latLng : latLngs) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            if (mapStyleLoaded) {
                int mapPadding = DensityUtils2.dp2px(this, 40);
                CameraUpdate moveCamera = CameraUpdateFactory.newLatLngBounds(bounds, mapPadding);
                googleMap.animateCamera(moveCamera);
            }
        }
    }

    /**
     * Markers are matched back to stores by title, which is the store name, so stores sharing a
     * name resolve to whichever was put into the name map last. Returning selectStore's result
     * means a click on the already highlighted store is consumed, while any other click returns
     * false and the map's default marker behaviour also runs.
     */
    private boolean onMarkerClick(Marker marker) {
        Store store = storeViewModel.getStoreByName(marker.getTitle());
        return selectStore(store, true);
    }

    /**
     * An info-window tap selects the store without switching to the nearby tab, unlike a marker
     * tap.
     */
    private void onMarkerInfoClick(Marker marker) {
        Store store = storeViewModel.getStoreByName(marker.getTitle());
        selectStore(store, false);
    }

    /**
     * The field is set first because enableMyLocation, the location callbacks and the camera
     * helpers all read googleMap. If the store list arrived before the map, the markers are drawn
     * here; otherwise the all-stores observer draws them later.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        enableMyLocation();
        requestLocationUpdates();
        this.googleMap.resetMinMaxZoomPreference();
        try {
            boolean success = this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            mapStyleLoaded = success;
            if (!success) {
                Log.e("StoreListViewActivity", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("StoreListViewActivity", "Can't find style. Error: ", e);
        }
        googleMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));
        googleMap.setOnInfoWindowClickListener(marker -> onMarkerInfoClick(marker));
        googleMap.setOnInfoWindowCloseListener(marker -> {
        });
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        Map<Long, Store> stores = storeViewModel.getStoresById().getValue();
        if (stores != null && stores.size() > 0) {
            updateMapMarkers(stores.values());
        }
    }


    /**
     * getMapAsync delivers onMapReady later, so no map calls can be made right after this returns;
     * calling it again after a permission grant makes onMapReady run again.
     */
    public void initMapFragment() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.googleMap);
        mapFragment.getMapAsync(this);
    }

    /**
     * Turns on the blue dot and the my-location button only with a location permission, and routes
     * the button through onMyLocationClick.
     */
    public void enableMyLocation() {
        final boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setOnMyLocationButtonClickListener(() -> onMyLocationClick());
        }
    }

    /**
     * Requires login, then updates the favorite map and the store's flag before the server
     * replies, and rolls both back in the reply handler on the codes checked there.
     * refreshStoreLists(false) at the end redraws the lists and markers with the new state without
     * scrolling to the highlight. The store id is parsed as a Long, so it must be numeric.
     */
    @Override
    public void onFavoriteClick(final Store store) {
        if (!LoginChecker.isLoggedIn(this)) {
            LoginChecker.redirectToLogin(this);
            return;
        }
        store.toggleFavorite();
        if (store.isFavorite()) {
            LinkedHashMap<Long, Store> favorite = storeViewModel.getFavoriteStores().getValue();
            favorite.put(Long.parseLong(store.getId()), store);
            RemoteApi.getInstance().addFavoriteShop(StoreListViewActivity.this, Long.parseLong(store.getId()), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Roll back when the request failed
                    if (msg.what == 23) {
                        store.toggleFavorite();
                        LinkedHashMap<Long, Store> favorite = storeViewModel.getFavoriteStores().getValue();
                        favorite.remove(Long.parseLong(store.getId()));
                        refreshStoreLists(false);
                    }
                    return false;
                }
            }));

        } else {
            LinkedHashMap<Long, Store> favorite = storeViewModel.getFavoriteStores().getValue();
            favorite.remove(Long.parseLong(store.getId()));
            RemoteApi.getInstance().removeFavoriteShop(StoreListViewActivity.this, Long.parseLong(store.getId()), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Roll back when the request failed
                    if (msg.what == 25) {
                        store.toggleFavorite();
                        LinkedHashMap<Long, Store> favorite = storeViewModel.getFavoriteStores().getValue();
                        favorite.put(Long.parseLong(store.getId()), store);
                        refreshStoreLists(false);
                    }
                    return false;
                }
            }));
        }
        refreshStoreLists(false);
    }

    /**
     * Creates the adapter on the first call, with this activity as its row listener, and reuses it
     * afterwards by clearing and refilling it. The scroll to the highlighted store is posted to
     * the list so that it runs after the list has laid out the new rows, and it happens only when
     * the last refresh asked for it.
     */
    public void updateNearByList(List<Store> result) {
        ListView view = findViewById(R.id.storeList);
        ListAdapter adapter = view.getAdapter();
        // 判空操作
        if (adapter == null) {
            StoreListAdapter listAdapter = new StoreListAdapter(this, R.layout.view_store_list_item, result);
            adapter = listAdapter;
            listAdapter.setListener(this);
            view.setAdapter(adapter);
        } else {
            StoreListAdapter listAdapter = (StoreListAdapter) adapter;
            listAdapter.clear();
            listAdapter.addAll(result);
            listAdapter.notifyDataSetChanged();
        }
        ListAdapter adapterObj = adapter;
        if (refreshOnLoad) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (storeViewModel.getHighlightedStore() != null) {
                        view.smoothScrollToPosition(((StoreListAdapter) adapterObj).getPosition(storeViewModel.getHighlightedStore().getValue()));
                    }
                }
            });
        }
    }

    /**
     * Same create-or-refill pattern as the nearby list; the list keeps the order it is given, then
     * the empty state is re-checked for the new contents.
     */
    public void updateRecentList(List<Store> result) {
        ListView listView = findViewById(R.id.storeListRecent);
        ListAdapter listAdapter = listView.getAdapter();
        // 判空操作
        if (listAdapter == null) {
            StoreListAdapter adapter = new StoreListAdapter(this, R.layout.view_store_list_item, result);
            adapter.setListener(this);
            listView.setAdapter(adapter);
        } else {

            StoreListAdapter adapter = (StoreListAdapter) listAdapter;
            adapter.clear();
            adapter.addAll(result);
            adapter.notifyDataSetChanged();
        }

        updateRecentEmptyState();
    }

    /**
     * Refills the favorite list, updates its empty state and, when refreshOnLoad is set, scrolls
     * straight to the highlighted store without posting, unlike the nearby list.
     */
    public void updateFavoriteList(List<Store> result) {
        ListView view = findViewById(R.id.storeListFavorite);
        ListAdapter adapter = view.getAdapter();
        // 判空操作
        if (adapter == null) {
            StoreListAdapter listAdapter = new StoreListAdapter(this, R.layout.view_store_list_item, result);
            adapter = listAdapter;
            listAdapter.setListener(this);
            view.setAdapter(adapter);
        } else {
            StoreListAdapter listAdapter = (StoreListAdapter) adapter;
            listAdapter.clear();
            listAdapter.addAll(result);
            listAdapter.notifyDataSetChanged();
        }

        updateFavoriteEmptyState();
        if (refreshOnLoad) {
            view.smoothScrollToPosition(((StoreListAdapter) adapter).getPosition(storeViewModel.getHighlightedStore().getValue()));
        }
    }

    /**
     * Refills the delivery list only; its empty state is handled separately by
     * updateDeliveryEmptyState from the remote reply.
     */
    public void updateDeliveryList(List<Store> result) {
        ListView view = findViewById(R.id.storeListDelivery);
        ListAdapter adapter = view.getAdapter();
        // 判空操作
        if (adapter == null) {
            StoreListAdapter listAdapter = new StoreListAdapter(this, R.layout.view_store_list_item, result);
            adapter = listAdapter;
            listAdapter.setListener(this);
            view.setAdapter(adapter);
        } else {
            StoreListAdapter listAdapter = (StoreListAdapter) adapter;
            listAdapter.clear();
            listAdapter.addAll(result);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works in two ways. When the view model has no markers or no name map yet, it clears the map,
     * adds one marker per store with coordinates, keyed by numeric id and by title, and posts both
     * maps back. Otherwise it only changes the icons of existing markers and opens the info window
     * of the selected store. Posting is asynchronous, so the new maps reach the view model later
     * on the main thread. An empty store collection or a missing map returns at once.
     */
    public void updateMapMarkers(Collection<Store> stores) {
        if (CollectionUtils.isEmpty(stores)) {
            return;
        }
        if (googleMap == null) {
            return;
        }
        Map<Long, Marker> markers = storeViewModel.getMarkers().getValue();
        Map<String, Store> storesByName = storeViewModel.getStoresByName().getValue();
        if (com.blankj.utilcode.util.ObjectUtils.isEmpty(markers) || com.blankj.utilcode.util.ObjectUtils.isEmpty(storesByName)) {
            googleMap.clear();
            markers = new HashMap<>();
            storesByName = new HashMap<>();
            for (Store store : stores) {
                if (store.getLatitude() == null
                        || store.getLongitude() == null) {
                    continue;
                }
                LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(position);
                markerOptions.title(store.getName());
                // Icon choice checks closed first, then selected, then favorite: a closed selected
                // store gets the selected-closed icon, and an open store that is a favorite but
                // not selected gets the favorite-open icon, so selection outranks favorite.
                int markerResId = store.isClosed() ? (store.isSelected() ? R.mipmap.ic_map_selected_close : (store.isFavorite() ? R.mipmap.ic_map_favorite_close : R.mipmap.ic_map_shop_close)) : (store.isSelected() ? R.mipmap.ic_map_selected_open : (store.isFavorite() ? R.mipmap.ic_map_favorite_open : R.mipmap.ic_map_shop_open));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(markerResId));
                Marker current = googleMap.addMarker(markerOptions);
                markers.put(Long.parseLong(store.getId()), current);
                storesByName.put(current.getTitle(), store);
            }
            storeViewModel.getMarkers().postValue(markers);
            storeViewModel.getStoresByName().postValue(storesByName);
        } else {
            for (Store store : stores) {
                Marker marker = markers.get(Long.parseLong(store.getId()));
                if (marker != null) {
                    int markerResId = store.isClosed() ? (store.isSelected() ? R.mipmap.ic_map_selected_close : (store.isFavorite() ? R.mipmap.ic_map_favorite_close : R.mipmap.ic_map_shop_close)) : (store.isSelected() ? R.mipmap.ic_map_selected_open : (store.isFavorite() ? R.mipmap.ic_map_favorite_open : R.mipmap.ic_map_shop_open));
                    marker.setIcon(BitmapDescriptorFactory.fromResource(markerResId));
                    if (store.isSelected()) {
                        marker.showInfoWindow();
                    }
                }
            }
            // With a highlighted store the camera frames that store and the method returns before
            // fitMapToStores, so a highlight keeps the map from zooming out to all stores.
            if (storeViewModel.getHighlightedStore().getValue() != null) {
                moveCameraToStore(storeViewModel.getHighlightedStore().getValue(), getCurrentLocation());
                return;
            }
        }
        fitMapToStores(stores);
    }

    /**
     * Clears the highlight and auto-select suppression, shows the loading overlay and requests the
     * member stores. On a reply with code 20, the scan stops at the first store whose delivery
     * config is enabled; a store whose config is disabled sets hasDelivery false, and stores
     * without a config leave the previous value. The overlay is hidden on the first reply whatever
     * its code.
     */
    public void loadStoreList() {
        skipAutoSelect = false;
        storeViewModel.highlightStore(null);
        LoadingOverlay.showLoading(this, findViewById(R.id.mainContainer));
        firstLoad = true;
        RemoteApi.getInstance().loadMemberStores(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 20) {
                    MemberStores stores = (MemberStores) msg.obj;
                    List<Store> list = stores == null ? null : stores.getShopList();
                    Log.e("【外卖日志】","店铺列表数据111   "+(list == null ? 0 : list.size()));
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Store store = list.get(i);
                            if (store != null) {
                                if (store.getDeliveryConfig() != null) {
                                    hasDelivery = store.getDeliveryConfig().isEnable();
                                }
                            }
                            if (hasDelivery) {
                                break;
                            }
                        }
                    }
                    updateTitleBarVisibility();
                    storeViewModel.updateMemberStores(stores);
                }
                if (firstLoad) {
                    LoadingOverlay.hideLoading(StoreListViewActivity.this);
                    firstLoad = false;
                }
                return false;
            }
        }));
    }

    /**
     * With delivery available the pickup/delivery header replaces the title bar, which is made
     * INVISIBLE so its space stays reserved; without delivery the header is removed and the title
     * bar shown.
     */
    private void updateTitleBarVisibility() {
        if (hasDelivery) {
            takeOutRoot.setVisibility(View.VISIBLE);
            if (titleBar != null) {
                titleBar.setVisibility(View.INVISIBLE);
            }
        } else {
            takeOutRoot.setVisibility(View.GONE);
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the delivery-specific empty artwork when there is no data, and hides the empty view
     * otherwise.
     */
    private void updateDeliveryEmptyState(boolean isHaveData) {
        if (isHaveData) {
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
            ((ImageView) findViewById(R.id.storeListBGImage)).setImageResource(R.mipmap.ic_no_delivery);
            ((TextView) findViewById(R.id.storeListBGText1)).setText(R.string.store_no_delivery_title);
            ((TextView) findViewById(R.id.storeListBGText2)).setText(R.string.store_no_delivery_desc);
        }
    }

    // 远程请求商家列表,外卖
    public void loadNearbyDeliveryStores(String lat, String lng) {
        // Fetches stores for the saved delivery coordinates. A null reply, a null shop list or an
        // empty shop list all count as no data for the empty state, and the reply is passed to the
        // view model either way, whose nearby observer fills the delivery list.
        RemoteApi.getInstance().getMemberStores(this, lat, lng, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 20) {
                    MemberStores stores = (MemberStores) msg.obj;

                    Log.e("【外卖日志】","店铺列表数据222 size="+JSON.toJSONString(stores));
                    boolean isHaveData = true;
                    if (stores == null) {
                        isHaveData = false;
                    } else {
                        if (stores.getShopList() == null) {
                            isHaveData = false;
                        } else {
                            if (stores.getShopList().size() <= 0) {
                                isHaveData = false;
                            }
                        }
                    }
                    updateDeliveryEmptyState(isHaveData);
                    storeViewModel.updateNearbyStores(stores);
                }


                return false;
            }
        }));
    }

    /**
     * Highlights the nearest store by distance from getCurrentLocation, refreshes the lists with
     * scrolling and switches to the nearby tab, then recentres on the device. The all-stores map
     * must already be loaded, since its values are read without a null check.
     */
    public void selectNearestStore() {
        // cameraBusy blocks moveCameraToStore until the animation in moveToDefaultLocation
        // finishes or is cancelled. If currentLocation is null no animation starts, and the flag
        // is not set.
        cameraBusy = currentLocation != null;
        if (storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()) != null) {
            if (storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()).size() > 0) {
                Store nearestStore = storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()).get(0);
                storeViewModel.highlightStore(nearestStore);
                refreshStoreLists(true);
                showNearByMode();

            }
        }

        moveToDefaultLocation();
    }

    /**
     * Animates to the device fix at zoom 15 when one exists, then clears the searched place and
     * the search label and marks the location as updated, so that updateViewModeFromLocation
     * re-evaluates at once instead of waiting for onResume.
     */
    private void moveToDefaultLocation() {
        if (currentLocation != null) {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {

                            cameraBusy = false;
                        }

                        @Override
                        public void onCancel() {

                            cameraBusy = false;
                        }

                    });
        }
        AppSession.getInstance().setSearchPlace(null);
        searchLabel.setText("");
        AppSession.getInstance().setLocationUpdated(true);
        updateViewModeFromLocation();
    }

    /**
     * Returns true only when the store is already highlighted, and false otherwise, including for
     * a null view model, a null store or an empty id. It highlights the store, marks every store
     * in the all-stores map as selected only when its id matches, and refreshes so the observers
     * redraw rows and marker icons. showingList also switches to the nearby tab.
     */
    public boolean selectStore(final Store store, Boolean showingList) {
        if (storeViewModel == null || store == null || TextUtils.isEmpty(store.getId())) {
            return false;
        }
        if (storeViewModel.getHighlightedStore().getValue() != null && store.getId().equals(storeViewModel.getHighlightedStore().getValue().getId())) {
            return true;
        }
        storeViewModel.highlightStore(store);
        for (Store item : storeViewModel.getStoresById().getValue().values()) {
            if (item != null && item.getId() != null) {
                item.setSelected(item.getId().equals(store.getId()));
            }
        }
        refreshStoreLists(true);
        if (showingList) {
            showNearByMode();
        }
        return false;
    }

    /**
     * Delivery selection uses the view model's selected store, which is separate from the
     * highlight used for pickup, marks the matching entry in the nearby map, and refreshes only
     * that map. It returns false in every case.
     */
    public boolean selectDeliveryStore(Store store) {
        if (storeViewModel != null && store != null && !TextUtils.isEmpty(store.getId())) {
            Log.e("【抓BUG】","🌹点击的选中了"+store.getName()+store.getLongitude());
            storeViewModel.selectStore(store);
            for (Store item : storeViewModel.getNearbyStores().getValue().values()) {
                if (item!=null) {
                    if (item.getId() != null) {
                        item.setSelected(item.getId().equals(store.getId()));
                    }
                }
            }
            if (storeViewModel!=null){
                storeViewModel.refresh(storeViewModel.getNearbyStores());

            }
        }
        return false;
    }

    /**
     * The flag is stored before any refresh because the list updaters read refreshOnLoad while
     * handling the refreshed values. All four maps are refreshed so that the lists, empty states
     * and markers are redrawn together.
     */
    public void refreshStoreLists(boolean shouldMoveToCurrentStore) {
        refreshOnLoad = shouldMoveToCurrentStore;
        if (storeViewModel != null) {
            storeViewModel.refresh(storeViewModel.getFavoriteStores());
            storeViewModel.refresh(storeViewModel.getRecentStores());
            storeViewModel.refresh(storeViewModel.getStoresById());
            storeViewModel.refresh(storeViewModel.getNearbyStores());
        }
    }

    /**
     * The title bar's right button and the separate view-mode switch flip listMode in the same
     * way, so either control changes the mode.
     */
    private void bindListeners() {
        titleBar.setActionListener(new TitleBarActionListener() {
            @Override
            public void onLeftBtnClick() {
                AppSession.getInstance().setExitReason("1");
                finish();
                firstLoad = false;
            }

            @Override
            public void onRightBtnClick() {
                listMode = !listMode;
                if (listMode) {
                    showListMode();
                } else {
                    showMapMode();
                }
            }
        });
        // 绑定 Tab点击事件
        findViewById(R.id.tabNearBy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNearByTabClick(view);
            }
        });

        findViewById(R.id.tabRecent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecentTabClick(view);
            }
        });

        findViewById(R.id.tabFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFavoriteTabClick(view);
            }
        });
        viewModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewModeClick(view);
            }
        });
        // 防抖动处理
        searchLabel.setOnClickListener(ClickDebounceHelper.debounce(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick(view);
            }
        }));
        editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeliveryAddressPage();
            }
        });
    }

    /**
     * Opens the address search screen; the chosen place returns through AppSession, which onResume
     * and updateViewModeFromLocation read.
     */
    private void onSearchClick(View v) {
        startActivity(new Intent(StoreListViewActivity.this, SearchAddressViewActivity.class));
    }

    /**
     * True shows the lists under the map; false hides them so that only the map is visible. It
     * starts true and is overwritten by updateViewModeFromLocationCheck from the location state.
     */
    private boolean listMode = true;

    private void onViewModeClick(View v) {
        listMode = !listMode;
        if (listMode) {
            showListMode();
        } else {
            showMapMode();
        }

    }

    private void onNearByTabClick(View view) {
        showNearByMode();
    }

    private void onRecentTabClick(View view) {
        showRecentMode();
    }

    private void onFavoriteTabClick(View view) {
        showFavoriteMode();
    }

    /**
     * Entering list mode without usable location also prompts the user to turn on location or
     * grant the permission.
     */
    private void showListMode() {
        viewModeImage.setImageResource(R.mipmap.ic_map_new_list);
        titleBar.setRightBtn(R.mipmap.ic_map_new_list);
        underMap.setVisibility(View.VISIBLE);
        if (!isLocationEnabled()) {
            showLocationPermissionDialog();
        }
    }

    /**
     * Map mode hides the lists and instead shows the location-missing tip when location is
     * unusable.
     */
    private void showMapMode() {
        viewModeImage.setImageResource(R.mipmap.ic_map_new_map);
        titleBar.setRightBtn(R.mipmap.ic_map_new_map);
        underMap.setVisibility(View.GONE);
        updateLocationMissTip();
    }

    /**
     * The positive button opens system location settings when the service is off, and otherwise
     * asks for the permission; the negative button only closes the dialog.
     */
    private void showLocationPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_location_title)).setMessage(getResources().getString(R.string.dialog_location_message)).setPositiveButton(getResources().getString(R.string.dialog_location_positive_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!DeviceLocationHelper.getInstance(StoreListViewActivity.this).isLocationEnabled()) {
                    LocationSettingsHelper.openLocationSettings(StoreListViewActivity.this);
                } else {
                    LocationSettingsHelper.requestLocationPermission(StoreListViewActivity.this);
                }
            }
        }).setNegativeButton(getResources().getString(R.string.dialog_location_negative_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

        DialogUtils.setupWindow(dialog.getWindow());
    }

    private void updateSearchLabel(PlaceVo place) {
        if (place == null) {
            return;
        }
        searchLabel.setText(place.getName());
    }

    /**
     * Handles request code 1 from requestLocationUpdates, and only the first result, which is the
     * fine-location permission requested there. A grant restarts location updates, requests the
     * map again so onMapReady re-enables the blue dot, and seeds currentLocation; a denial shows
     * the location dialog. An empty result array is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults == null || grantResults.length <= 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (storeViewModel != null) {
                    requestLocationUpdates();
                    initMapFragment();
                    currentLocation = DeviceLocationHelper.getInstance(this).getLastLocation();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showLocationPermissionDialog();
            }
        }
    }

    /**
     * The views are found before the observers are registered, and the observers are registered
     * before loadStoreList, so the first store reply is delivered to them. The device fix is
     * seeded before loading, so the first distance sort can use it when one is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        activityContext = this;
        titleBar = findViewById(R.id.storeListTitleBar);
        takeOutRoot = findViewById(R.id.ll_take_out_root);
        backBtn = findViewById(R.id.backBtn);
        pickUpTab = findViewById(R.id.fl_pick_up);
        pickUpText = findViewById(R.id.tv_pick_up);
        deliveryTab = findViewById(R.id.fl_delivery);
        deliveryText = findViewById(R.id.tv_delivery);
        storeTab = findViewById(R.id.storeListTab);
        storeTabLine = findViewById(R.id.storeListTabLine);
        addressArea = findViewById(R.id.ll_address);
        editAddress = findViewById(R.id.ll_edit_address);
        addressText = findViewById(R.id.tv_address);
        searchBarArea = findViewById(R.id.searchBarArea);
        listArea = findViewById(R.id.fl_list);
        viewModeSwitch = findViewById(R.id.viewModeSwitchBtn);
        viewModeImage = findViewById(R.id.viewModeSwitchBtnImg);
        underMap = findViewById(R.id.underGoogleMap);
        searchLabel = findViewById(R.id.search_label);
        recentListView = findViewById(R.id.storeListRecent);
        favoriteListView = findViewById(R.id.storeListFavorite);
        deliveryListView = findViewById(R.id.storeListDelivery);
        nearByListView = findViewById(R.id.storeList);
        RelativeLayout storeListArea = findViewById(R.id.storeListArea);
        final AppSession session = AppSession.getInstance();
        storeViewModel = new ViewModelProvider(this).get(StoreViewModel.class);

        eventTracker = EventTracker.get(this);

        // Favorites are sorted by distance. When auto-select is allowed and the user has not
        // picked a tab, a non-empty favorite list takes over the tab and, if nothing is
        // highlighted and the session has no selected store, the nearest favorite is highlighted.
        storeViewModel.getFavoriteStores().observe(this, new Observer<LinkedHashMap<Long, Store>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, Store> stores) {
                List<Store> storeList = storeViewModel.sortStoresByDistance(stores.values(), getCurrentLocation());
                if (!skipAutoSelect && storeList.size() > 0 && AppSession.getInstance().isAutoSelectEnabled()) {
                    showFavoriteMode();
                    if (storeViewModel.getHighlightedStore().getValue() == null) {
                        if (session.getSelectedStore() == null) {
                            if (storeList.size() > 0) {
                                storeViewModel.highlightStore(storeList.get(0));
                            }
                        }
                    }
                }
                updateFavoriteList(storeList);
            }
        });

        // Recent stores keep the insertion order of their LinkedHashMap and are not sorted; with
        // auto-select enabled the first recent store is highlighted under the same conditions as
        // the favorites.
        storeViewModel.getRecentStores().observe(this, new Observer<LinkedHashMap<Long, Store>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, Store> recentStores) {
                List<Store> storeList = new ArrayList<>(recentStores.values());

                if (!skipAutoSelect && storeList.size() > 0 && AppSession.getInstance().isAutoSelectEnabled()) {
                    showRecentMode();
                    if (storeViewModel.getHighlightedStore().getValue() == null) {
                        if (session.getSelectedStore() == null) {
                            storeViewModel.highlightStore(storeList.get(0));
                        }
                    }
                }
                updateRecentList(storeList);
            }
        });

        // On each all-stores update, the nearest store is recorded in the session and its distance
        // and JSON in the event tracker. This observer auto-switches to the nearby tab only when
        // session auto-select is disabled, the opposite test to the favorite and recent observers.
        // A session-selected store is matched by id, or by name when the id is null, and selected.
        storeViewModel.getStoresById().observe(this, new Observer<LinkedHashMap<Long, Store>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, Store> stores) {
                if (storeViewModel != null) {
                    List<Store> storeList = storeViewModel.sortStoresByDistance(stores.values(), getCurrentLocation());
                    if (storeList != null && storeList.size() > 0) {
                        AppSession.getInstance().setNearestStore(storeList.get(0));
                        eventTracker.putValue("distance", String.valueOf(storeList.get(0).getDistance()));
                        eventTracker.putValue("closeStore", JSON.toJSONString(storeList.get(0)));
                    }
                    if (selectNearestOnLoad && storeList.size() > 0) {
                        storeViewModel.highlightStore(storeList.get(0));
                    }
                    if (!skipAutoSelect && storeList.size() > 0 && !AppSession.getInstance().isAutoSelectEnabled()) {
                        showNearByMode();
                        if (storeViewModel.getHighlightedStore().getValue() == null && session.getSelectedStore() == null) {
                            storeViewModel.highlightStore(storeList.get(0));
                        } else if (session.getSelectedStore() != null) {
                            for (Store store : storeList) {
                                if (store.getId() != null ? store.getId().equals(session.getSelectedStore().getId())
                                        : store.getName().equals(session.getSelectedStore().getName())) {
                                    selectStore(store, true);
                                }
                            }
                        }
                    }
                    // Markers are drawn from the sorted list before the flavor-specific
                    // addComingSoonStores call, which only runs for flavor id 2 with a non-empty
                    // list, and before the list is bound.
                    updateMapMarkers(storeList);
                    if (storeList.size() > 0 && Constants.getAppFlavor().getFlavorId() == 2) {
                        storeViewModel.addComingSoonStores(storeList);
                    }
                    updateNearByList(storeList);
                    // Handles a pending searched place: the nearest store was highlighted above,
                    // and now the nearby tab is shown and the camera frames that store, after
                    // which the flag is cleared.
                    if (selectNearestOnLoad) {
                        showNearByMode();
                        if (storeList.size() > 0) {
                            moveCameraToStore(storeList.get(0), getCurrentLocation());
                        }
                        selectNearestOnLoad = false;
                    }
                }
            }
        });

        // Marks every delivery store as coming from delivery, so the row callbacks send it to the
        // delivery handlers in onStoreSelected and onStoreChosen. If nothing is selected yet, the
        // first store in map order is selected before the delivery list and the markers are
        // refreshed.
        storeViewModel.getNearbyStores().observe(this, new Observer<LinkedHashMap<Long, Store>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, Store> stores) {
                if (storeViewModel != null) {
                    List<Store> storeList = new ArrayList<>(stores.values());
                    if (storeList.size() > 0) {
                        for (int i=0;i<storeList.size();i++){
                            Store store=storeList.get(i);
                            Log.e("【日志】","排序"+store.getName());
                            store.setFromDelivery(true);
                        }
                    }
                    if (storeList.size() > 0) {
                        if (storeViewModel.getSelectedStore().getValue() == null) {
                            selectDeliveryStore(storeList.get(0));
                        }
                    }
                    updateDeliveryList(storeList);
                    updateMapMarkers(storeList);
                }
            }
        });

        // Registering this listener ties store reloads to user-info changes until onDestroy
        // removes it.
        UserInfoManager.getInstance(StoreListViewActivity.this).addListener(userInfoListener);
        setupTitleBar();
        bindListeners();
        initMapFragment();
        // The device location helper's last fix seeds the location until the map's updates arrive.
        currentLocation = DeviceLocationHelper.getInstance(this).getLastLocation();
        if (currentLocation != null) {
            onLocationUpdated();
        }
        loadStoreList();

        updateViewModeFromLocationCheck();

        // The default address is fetched only for a logged-in user, meaning isLogin equals 1, who
        // has nothing stored under the address key yet.
        if (UserInfoManager.getInstance(StoreListViewActivity.this).getUserInfo() != null) {
            if (UserInfoManager.getInstance(StoreListViewActivity.this).getUserInfo().getIsLogin() == 1) {
                if (TextUtils.isEmpty((String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", ""))) {
                    requestDefaultAddress();
                }
            }
        }
    }

    /**
     * Sets listMode to match what is shown: lists when location is usable, map only when it is
     * not.
     */
    private void updateViewModeFromLocationCheck() {
        if (isLocationEnabled()) {
            listMode = true;
            showListMode();
        } else {
            listMode = false;
            showMapMode();
        }
    }

    /**
     * On reply code 40 with an address, the isDelivery flag already stored locally is copied onto
     * the fetched address before it is saved, so fetching the address keeps the current pickup or
     * delivery mode; with nothing stored the flag becomes false. The label prefers the full
     * address and falls back to the short one.
     */
    private void requestDefaultAddress() {
        Log.e("【邮寄日志】","开始请求接口");
        RemoteApi.getInstance().getDefaultAddress(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 40) {
                    defaultAddress = (DefaultAddressInfo) msg.obj;
                    if (defaultAddress != null) {
                        String storedAddressJson = (String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
                        boolean deliveryFlag = false;
                        if (!TextUtils.isEmpty(storedAddressJson)) {
                            DefaultAddressInfo addressInfo = JSON.parseObject(storedAddressJson, DefaultAddressInfo.class);
                            deliveryFlag = addressInfo.getIsDelivery();
                        }
                        defaultAddress.setIsDelivery(deliveryFlag);
                        SharedPrefsHelper.put(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", JSON.toJSONString(defaultAddress));
                        String addressJson = (String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
                        Log.e("【外卖地址保存地址到本地】","接口保存的地址"+JSON.toJSONString(defaultAddress));
                        Log.e("【外卖地址保存地址到本地】","本地获取的地址"+addressJson);
                        if (!TextUtils.isEmpty(defaultAddress.getFullAddress())) {
                            addressText.setText(defaultAddress.getFullAddress());
                        } else if (!TextUtils.isEmpty(defaultAddress.getAddress())) {
                            addressText.setText(defaultAddress.getAddress());
                        }
                    }
                }
                return false;
            }
        }));
    }

    /**
     * Opens the delivery address page with empty JSON data, which openWebPage turns into
     * presentStyle 1.
     */
    private void openDeliveryAddressPage() {
        String url = "/view/shop-delivery-address.html";
        String data = "{}";
        openWebPage(url, data);
    }

    /**
     * Switches to pickup: shows the store tabs and list area, hides the delivery list, selects the
     * nearby tab, saves isDelivery false and refreshes without scrolling.
     */
    private void showPickUpMode() {
        setEmptyViewVisible(false);
        // Both tab setters agree here: pickup on and delivery off each hide the address bar and
        // show the search bar.
        setPickUpTabSelected(true);
        setDeliveryTabSelected(false);
        storeTab.setVisibility(View.VISIBLE);
        storeTabLine.setVisibility(View.VISIBLE);
        listArea.setVisibility(View.VISIBLE);
        deliveryListView.setVisibility(View.GONE);
        showNearByMode();
        saveDeliveryFlag(false);
        refreshStoreLists(false);
    }

    /**
     * Switches to delivery. The empty state uses the nearby map as it stands now; the address page
     * opens when nothing is stored or the stored address has neither a full nor a short form.
     * Stores are fetched only when the stored longitude is present. Because onResume calls this
     * whenever the stored flag is true, coming back from the address page reloads the delivery
     * stores.
     */
    public void showDeliveryMode() {
        boolean hasStores = false;
        if (storeViewModel.getNearbyStores().getValue() != null) {
            if (storeViewModel.getNearbyStores().getValue().size() > 0) {
                hasStores = true;
            }
        }
        updateDeliveryEmptyState(hasStores);
        PageFactory.getInstance().release();
        boolean needOpen = true;

        String addressJson = (String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        if (!TextUtils.isEmpty(addressJson)) {
            Log.e("【改变本地状态】","EEE最终JSON="+addressJson);
            DefaultAddressInfo defaultAddressInfoEntity = JSON.parseObject(addressJson, DefaultAddressInfo.class);
            if (defaultAddressInfoEntity != null) {
                // 判断需不需要弹窗
                if (TextUtils.isEmpty(defaultAddressInfoEntity.getFullAddress())&&TextUtils.isEmpty(defaultAddressInfoEntity.getAddress())){
                    needOpen = true;
                }else {
                    needOpen = false;
                }
                if (!TextUtils.isEmpty(defaultAddressInfoEntity.getLongitude())) {
                    loadNearbyDeliveryStores(defaultAddressInfoEntity.getLatitude(), defaultAddressInfoEntity.getLongitude());
                }
                if (!TextUtils.isEmpty(defaultAddressInfoEntity.getFullAddress())) {
                    addressText.setText(defaultAddressInfoEntity.getFullAddress());
                } else if (!TextUtils.isEmpty(defaultAddressInfoEntity.getAddress())) {
                    addressText.setText(defaultAddressInfoEntity.getAddress());
                }
            }
        }
        if (needOpen) {
            openDeliveryAddressPage();
        }

        setDeliveryTabSelected(true);
        setPickUpTabSelected(false);
        storeTab.setVisibility(View.GONE);
        storeTabLine.setVisibility(View.GONE);
        listArea.setVisibility(View.GONE);
        deliveryListView.setVisibility(View.VISIBLE);
        saveDeliveryFlag(true);
    }

    /**
     * Closes any open in-app page and shows the stored address, preferring the full form; when
     * neither form is present the label keeps its old text.
     */
    public void restoreDeliveryAddress() {
        // 关闭弹窗
        PageFactory.getInstance().release();
        String addressJson = (String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        if (!TextUtils.isEmpty(addressJson)) {
            defaultAddress = JSON.parseObject(addressJson, DefaultAddressInfo.class);
            if (defaultAddress != null) {
                if (!TextUtils.isEmpty(defaultAddress.getFullAddress())) {
                    addressText.setText(defaultAddress.getFullAddress());
                } else if (!TextUtils.isEmpty(defaultAddress.getAddress())) {
                    addressText.setText(defaultAddress.getAddress());
                } else {
                    return;
                }
            }
        }

    }

    /**
     * Rewrites the stored address with a new isDelivery value. After setting the field and
     * serializing, the literal "isDelivery":false or "isDelivery":true text is also replaced, so
     * the saved JSON carries the requested value. When the stored text parses to null, nothing is
     * written.
     */
    private void saveDeliveryFlag(boolean isDelivery) {
        String addressJson = (String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        Log.e("【外卖地址改变本地状态】",isDelivery+"AAA最终JSON="+addressJson);
        DefaultAddressInfo defaultAddressInfo=JSON.parseObject(addressJson,DefaultAddressInfo.class);
        if (defaultAddressInfo != null) {
            defaultAddressInfo.setIsDelivery(isDelivery);
        }
        addressJson=JSON.toJSONString(defaultAddressInfo);
        Log.e("【外卖地址改变本地状态】","BBB最终JSON="+addressJson);
        if (defaultAddressInfo != null && !TextUtils.isEmpty(addressJson)) {
            if (isDelivery) {
                addressJson = addressJson.replaceAll("\"isDelivery\":false", "\"isDelivery\":true");
            } else {
                addressJson = addressJson.replaceAll("\"isDelivery\":true", "\"isDelivery\":false");
            }
            Log.e("【外卖地址改变本地状态】",isDelivery+"CCC最终JSON="+addressJson);
            SharedPrefsHelper.put(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", addressJson);
        }
    }


    /**
     * Selecting pickup hides the address bar and shows the search bar; deselecting does the
     * opposite. The delivery setter mirrors this, so callers must set one tab on and the other
     * off, as both mode methods do.
     */
    private void setPickUpTabSelected(boolean on) {
        if (on) {
            pickUpTab.setBackground(getResources().getDrawable(R.drawable.tab_bg_ck));
            pickUpText.setTextColor(getResources().getColor(R.color.store_tab_click));
            addressArea.setVisibility(View.GONE);
            searchBarArea.setVisibility(View.VISIBLE);
        } else {
            pickUpTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            pickUpText.setTextColor(getResources().getColor(R.color.white));
            addressArea.setVisibility(View.VISIBLE);
            searchBarArea.setVisibility(View.GONE);
        }
    }

    private void setDeliveryTabSelected(boolean on) {
        if (on) {
            deliveryTab.setBackground(getResources().getDrawable(R.drawable.tab_bg_ck));
            deliveryText.setTextColor(getResources().getColor(R.color.store_tab_click));
            addressArea.setVisibility(View.VISIBLE);
            searchBarArea.setVisibility(View.GONE);
        } else {
            deliveryTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            deliveryText.setTextColor(getResources().getColor(R.color.white));
            addressArea.setVisibility(View.GONE);
            searchBarArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tab setter changes the tab's text colour and underline and shows or hides its list
     * together, so list visibility always follows the tab state that the empty-state checks read.
     */
    private void setRecentTabSelected(boolean on) {
        if (on) {
            ((TextView) findViewById(R.id.tabRecentText)).setTextColor(getResources().getColor(R.color.store_tab_selected));
            findViewById(R.id.tabRecentUnderLine).setVisibility(View.VISIBLE);
            recentListView.setVisibility(View.VISIBLE);

        } else {
            ((TextView) findViewById(R.id.tabRecentText)).setTextColor(getResources().getColor(R.color.store_tab_unselected));
            findViewById(R.id.tabRecentUnderLine).setVisibility(View.INVISIBLE);
            recentListView.setVisibility(View.INVISIBLE);
        }
    }

    private void setNearByTabSelected(boolean on) {
        if (on) {
            ((TextView) findViewById(R.id.tabNearByText)).setTextColor(getResources().getColor(R.color.store_tab_selected));
            findViewById(R.id.tabNearByUnderLine).setVisibility(View.VISIBLE);
            nearByListView.setVisibility(View.VISIBLE);

        } else {
            ((TextView) findViewById(R.id.tabNearByText)).setTextColor(getResources().getColor(R.color.store_tab_unselected));
            findViewById(R.id.tabNearByUnderLine).setVisibility(View.INVISIBLE);
            nearByListView.setVisibility(View.INVISIBLE);
        }
    }

    private void setFavoriteTabSelected(boolean on) {
        if (on) {
            ((TextView) findViewById(R.id.tabFavoriteText)).setTextColor(getResources().getColor(R.color.store_tab_selected));
            findViewById(R.id.tabFavoriteUnderLine).setVisibility(View.VISIBLE);
            favoriteListView.setVisibility(View.VISIBLE);

        } else {
            ((TextView) findViewById(R.id.tabFavoriteText)).setTextColor(getResources().getColor(R.color.store_tab_unselected));
            findViewById(R.id.tabFavoriteUnderLine).setVisibility(View.INVISIBLE);
            favoriteListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs only when the session says the location changed, then clears that mark so it runs once
     * per change. With a searched place, that place's location is posted to the view model, so
     * getCurrentLocation uses it for sorting, the highlight is cleared, selectNearestOnLoad is set
     * and the place marker is redrawn. Without one, a null location is posted and the marker
     * removed. Lists then refresh with scrolling.
     */
    private void updateViewModeFromLocation() {
        // Get the current place which is selected from search action
        PlaceVo place = AppSession.getInstance().getCurrentPlace();
        if (!AppSession.getInstance().isLocationUpdated()) {
            return;
        }

        if (AppSession.getInstance().hasCurrentLocation()) {
            LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
            storeViewModel.getLocation().postValue(DistanceUtils.toLocation(place.getLatitude(), place.getLongitude()));
            storeViewModel.highlightStore(null);
            selectNearestOnLoad = true;
            if (myMarker != null) {
                myMarker.remove();
                myMarker = null;
            }
            // The place marker is added only after the map style has loaded, which also ensures
            // googleMap is set; the old marker was removed above, so at most one place marker
            // exists.
            if (mapStyleLoaded) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_location));
                myMarker = googleMap.addMarker(markerOptions);
                myMarker.setPosition(latLng);
                myMarker.setVisible(true);
            }
        } else {
            storeViewModel.getLocation().postValue(null);
            if (myMarker != null) {
                myMarker.remove();
                myMarker = null;
            }
        }
        AppSession.getInstance().setLocationUpdated(false);

        refreshStoreLists(true);
        updateViewModeFromLocationCheck();
    }

    /**
     * The marker for the searched place, replaced or removed by updateViewModeFromLocation.
     */
    private Marker myMarker;

    /**
     * Clears the markers, drops the map, stops the fused updates and unregisters the user-info
     * listener, so no callback reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleMap != null) {
            googleMap.clear();
        }
        googleMap = null;
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
        titleBar = null;
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationCallback = null;
        locationClient = null;
        UserInfoManager.getInstance(StoreListViewActivity.this).removeListener(userInfoListener);
    }

    /**
     * Restores the search label and the pickup or delivery mode from the stored flag, filling the
     * address label in delivery mode. With nothing stored, neither mode method runs. Applying a
     * pending searched place comes last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSearchLabel(AppSession.getInstance().getCurrentPlace());
        String addressJson = (String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        if (!TextUtils.isEmpty(addressJson)) {
            Log.e("【改变本地状态】","DDD最终JSON="+addressJson);
            DefaultAddressInfo defaultAddressInfoEntity = JSON.parseObject(addressJson, DefaultAddressInfo.class);
            if (defaultAddressInfoEntity != null && defaultAddressInfoEntity.getIsDelivery()) {
                showDeliveryMode();
                if (!TextUtils.isEmpty(defaultAddressInfoEntity.getFullAddress())) {
                    addressText.setText(defaultAddressInfoEntity.getFullAddress());
                } else if (!TextUtils.isEmpty(defaultAddressInfoEntity.getAddress())) {
                    addressText.setText(defaultAddressInfoEntity.getAddress());
                }
            } else {
                showPickUpMode();
            }
        }

        updateViewModeFromLocation();
    }

    /**
     * A row tap goes to the delivery or the pickup selection depending on where the store came
     * from; pickup selection from a row does not switch tabs.
     */
    @Override
    public void onStoreSelected(final Store shop) {
        if (shop.isFromDelivery()) {
            selectDeliveryStore(shop);
        } else {
            selectStore(shop, false);
        }
    }

    /**
     * Pickup stores: with the session not in pickup mode and an empty cart, choosing a store that
     * is neither a favorite nor the nearest opens a distance dialog; with a cart from another
     * shop, a cart-clearing confirmation opens; otherwise the choice is saved at once. Each path
     * stores the chosen shop as selected and the nearest store as current, logs change_store and
     * finishes. Delivery stores get a distance confirmation or an out-of-range notice.
     */
    @Override
    public void onStoreChosen(final Store shop) {
        if (!shop.isFromDelivery()) {
            if (!AppSession.getInstance().isPickUpMode() && AppSession.getInstance().getCartShopId().equals("")) {
                if (currentLocation != null) {
                    final Store closestStore = storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()).get(0);
                    if (!shop.isFavorite() && !closestStore.getId().equals(shop.getId())) {
                        if (shop.getDistance() == null) {
                            shop.setDistance(0.0);
                        }
                        if (closestStore.getDistance() == null) {
                            closestStore.setDistance(0.0);
                        }
                        // Distances are in meters and shown in miles
                        float selectedMiles = (float) (shop.getDistance().floatValue() / 1609.344);
                        String selectedText = new Formatter().format("%,.2f", selectedMiles).toString();
                        float closestMiles = (float) (closestStore.getDistance().floatValue() / 1609.344);
                        String closestText = new Formatter().format("%,.2f", closestMiles).toString();
                        ImageAlertDialogHelper alertDialog = new ImageAlertDialogHelper(activityContext);
                        alertDialog.setTitleText(getResources().getString(R.string.shop_detail_dialog_title));
                        alertDialog.setMessageText(Html.fromHtml("The Store that you have selected is <b><tt>" + selectedText + "</tt></b> mi from you."));
                        alertDialog.setSubMessageText(Html.fromHtml("The closest store to you is just <b><tt>" + closestText
                                + "</tt></b> mi from you <b><tt>" + closestStore.getName() + "</tt></b>"));
                        // The left button switches to the nearest store, setting it as both
                        // selected and current; the right button keeps the far store and sets the
                        // far-store flag.
                        alertDialog.showLeftButton(getResources().getString(R.string.shop_detail_dialog_left_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppSession.getInstance().setDeliveryMode(false);
                                AppSession.getInstance().setSelectedStore(closestStore);
                                AppSession.getInstance().setCurrentStore(closestStore);
                                Analytics.getInstance().trackEvent("change_store", null);
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                        alertDialog.setRightButton(getResources().getString(R.string.shop_detail_dialog_right_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppSession.getInstance().setDeliveryMode(false);
                                AppSession.getInstance().setFarStoreSelected(true);
                                AppSession.getInstance().setSelectedStore(shop);
                                AppSession.getInstance().setCurrentStore(storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()).get(0));
                                Analytics.getInstance().trackEvent("change_store", null);
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                        return;
                    }
                }
            } else if (!AppSession.getInstance().getCartShopId().equals("") && !AppSession.getInstance().getCartShopId().equals(shop.getId())) {
                ImageAlertDialogHelper alertDialog = new ImageAlertDialogHelper(activityContext);
                alertDialog.setTitleText(getResources().getString(R.string.shop_cart_dialog_title));
                alertDialog.hideImage();
                alertDialog.hideSubMessage();
                alertDialog.setMessageText(getResources().getString(R.string.shop_cart_dialog_msg));
                alertDialog.showLeftButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setRightButton(getResources().getString(R.string.btn_okay), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //切换门店时需要清空购物车
                        SharedPrefsHelper.put(StoreListViewActivity.this, "SP_CLEAR_GOODS_CART", true);
                        clearCartData("shopping_cart_data_list");
                        AppSession.getInstance().setDeliveryMode(false);
                        AppSession.getInstance().setSelectedStore(shop);
                        AppSession.getInstance().setCurrentStore(storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()).get(0));
                        Analytics.getInstance().trackEvent("change_store", null);
                        alertDialog.dismiss();
                        finish();
                    }
                });
                return;
            }
            AppSession.getInstance().setDeliveryMode(false);
            AppSession.getInstance().setSelectedStore(shop);
            AppSession.getInstance().setCurrentStore(storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()).get(0));
            Analytics.getInstance().trackEvent("change_store", null);
            finish();
        } else {
            // For a deliverable shop the stored address label is read again, preferring the full
            // form, and shown after the distance.
            if (shop.isWhetherDelivery()) {
                // 取出存入本地的地址
                String addressJson = (String) SharedPrefsHelper.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
                String addressString = "";
                if (!TextUtils.isEmpty(addressJson)) {
                    defaultAddress = JSON.parseObject(addressJson, DefaultAddressInfo.class);
                    if (TextUtils.isEmpty(defaultAddress.getFullAddress())) {
                        addressString = defaultAddress.getAddress();
                    } else {
                        addressString = defaultAddress.getFullAddress();
                    }
                }

                SpannableString spannableString = new SpannableString(getResources().getString(R.string.shop_delivery_dialog_msg) + " " + shop.getMiles() + " miles to " + addressString);
                // The bold span covers the miles value plus " miles", six characters. For a prefix
                // of length 10, start is 11, and with miles "2.5" end is 11 + 3 + 6 = 20, bolding
                // "2.5 miles".
                int start = getResources().getString(R.string.shop_delivery_dialog_msg).length() + 1;
                int end = start + shop.getMiles().length() + 6;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ImageAlertDialogHelper alertDialog = new ImageAlertDialogHelper(activityContext);
                alertDialog.hideImage();
                alertDialog.hideSubMessage();
                alertDialog.setTitleAndMessage("", spannableString);
                alertDialog.showLeftButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setRightButton(getResources().getString(R.string.btn_okay), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("【切店日志】",AppSession.getInstance().getCartShopId()+"------"+shop.getId());
                        // On confirmation the cart is cleared only when it belongs to a different
                        // shop; an empty cart or the same shop keeps it.
                        if (AppSession.getInstance().getCartShopId().equals("")||AppSession.getInstance().getCartShopId().equals(shop.getId())){

                        }else {
                            SharedPrefsHelper.put(StoreListViewActivity.this, "SP_CLEAR_GOODS_CART", true);
                            clearCartData("shopping_cart_data_list");
                        }

                        AppSession.getInstance().setDeliveryMode(false);
                        AppSession.getInstance().setSelectedStore(shop);
                        AppSession.getInstance().setCurrentStore(storeViewModel.sortStoresByDistance(storeViewModel.getStoresById().getValue().values(), getCurrentLocation()).get(0));
                        Analytics.getInstance().trackEvent("change_store", null);
                        alertDialog.dismiss();
                        finish();
                    }
                });
            } else {
                // Out-of-range notice: the radius from the shop's delivery config is shown, or 0.0
                // when the config or radius is missing, and the left button switches to pickup
                // mode.
                double maximumRadius = 0.0;
                if (shop != null) {
                    if (shop.getDeliveryConfig() != null) {
                        if (shop.getDeliveryConfig().getMaximumRadius() != null) {
                            maximumRadius = shop.getDeliveryConfig().getMaximumRadius();
                        }
                    }
                }
                ImageAlertDialogHelper alertDialog = new ImageAlertDialogHelper(activityContext);
                alertDialog.hideImage();
                alertDialog.hideSubMessage();
                alertDialog.setTitleAndMessage("", getResources().getString(R.string.shop_un_delivery_dialog_msg1) + maximumRadius + getResources().getString(R.string.shop_un_delivery_dialog_msg2));
                alertDialog.showLeftButton(getResources().getString(R.string.btn_pick_up), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        showPickUpMode();
                    }
                });
                alertDialog.setRightButton(getResources().getString(R.string.btn_okay), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }

        }
    }

    /**
     * Removes the cart stored under the key; for the shopping-cart key the session's cart shop id
     * is also reset to empty, which onStoreChosen reads as an empty cart.
     */
    private void clearCartData(String key) {
        CartManager.getInstance(StoreListViewActivity.this).remove(key);
        switch (key) {
            case "shopping_cart_data_list":
                AppSession.getInstance().setCartShopId("");
                break;
            default:
                break;
        }
    }

    /**
     * Records the store as last viewed and opens its detail screen with the numeric id and the
     * store object, including its fromDelivery flag.
     */
    @Override
    public void onStoreDetailClick(final Store shop) {
        AppSession.getInstance().setLastViewedStore(shop);
        Intent intent = new Intent(this, ShopDetailViewActivity.class);
        intent.putExtra("shopId", Long.parseLong(shop.getId()));
        Log.e("【抓BUG】","是否外卖="+shop.isFromDelivery());
        intent.putExtra("shopInfo", shop);
        startActivity(intent);
    }

    /**
     * Screens with density above 3.0 use a 375 dp width basis and the rest an 812 dp height basis;
     * for example, density 3.5 gives width-based 375, and 2.75 gives height-based 812.
     */
    @Override
    public float getSizeInDp() {
        float density = getResources().getDisplayMetrics().density;
        if (density > 3.0f) {
            return 375;
        } else {
            return 812;
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        float density = getResources().getDisplayMetrics().density;
        if (density > 3.0f) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Public entry point to the pickup mode that the header's pickup tab also uses.
     */
    public void onPickUpRequested() {
        showPickUpMode();
    }

    /**
     * System back only finishes, without setting the exit reason that the header and title-bar
     * back buttons record.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
