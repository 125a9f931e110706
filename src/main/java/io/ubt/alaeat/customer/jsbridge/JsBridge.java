/*
 * Connects a hybrid web page to native Android. JavaScript calls method with one JSON string
 * holding a method name, a data payload and often a callBack function name, and a switch routes
 * that call to a private handler. The handlers start activities through Intents, show native
 * dialogs and pickers, read location, settings and stored values, and call RemoteApi and
 * analytics. Results go back by evaluating a script of the form callBack(value) on the
 * WebViewPage, and most handlers that touch views or the page first post to runOnUiThread. Shared
 * timestamps and the backPending flag drop repeated requests that arrive within 500 ms.
 */
package io.ubt.alaeat.customer.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luck.picture.lib.tools.ToastUtils;

import io.ubt.alaeat.customer.App;
import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.activity.BaseActivity;
import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.activity.MapsActivity;
import io.ubt.alaeat.customer.activity.SearchAddressViewActivity;
import io.ubt.alaeat.customer.activity.ShopDetailViewActivity;
import io.ubt.alaeat.customer.activity.StoreListViewActivity;
import io.ubt.alaeat.customer.activity.social.PicSelectActivity;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.component.fragment.AlertDialogHelper;
import io.ubt.alaeat.customer.component.fragment.BottomSheet;
import io.ubt.alaeat.customer.component.fragment.RemoteConfigHelper;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.ShareManager;
import io.ubt.alaeat.customer.manager.SliderFileManager;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.manager.analytics.Analytics;
import io.ubt.alaeat.customer.platform.param.MemberSocialAccountInfo;
import io.ubt.alaeat.customer.platform.vo.AddressDetails;
import io.ubt.alaeat.customer.platform.vo.PlaceSuggestion;
import io.ubt.alaeat.customer.platform.vo.ShopVo;
import io.ubt.alaeat.customer.data.EventTracker;
import io.ubt.alaeat.customer.core.page.AvatarUploader;
import io.ubt.alaeat.customer.sdk.page.BirthdayPicker;
import io.ubt.alaeat.customer.core.page.MiniAppPage;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.sdk.rate.RateHelper;
import io.ubt.alaeat.customer.util.ActivityStack;
import io.ubt.alaeat.customer.util.ApiKeyHelper;
import io.ubt.alaeat.customer.util.AppPreferences;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.DialogUtils;
import io.ubt.alaeat.customer.util.DistanceUtils;
import io.ubt.alaeat.customer.util.LocationSettingsHelper;
import io.ubt.alaeat.customer.util.LocationUtils;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.NetworkChecker;
import io.ubt.alaeat.customer.util.NotificationHelper;
import io.ubt.alaeat.customer.util.PlacesHelper;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.util.StatusUpdater;
import io.ubt.alaeat.customer.view.WebViewPage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Nearly every handler casts context to Activity, and some cast it to ABaseActivity, BaseActivity,
 * MainActivity or StoreListViewActivity. The bridge must therefore be built with an Activity of
 * the subclass that the invoked handlers expect, or those casts throw ClassCastException.
 */
public class JsBridge {
    /**
     * Static, so the 500 ms window in isClickAllowed is shared by every bridge instance rather
     * than kept per page. It starts at zero, so the first call in the process always passes.
     */
    private static long lastClickTime;
    private final Context context;
    private final WebViewPage webPage;
    /**
     * True for 500 ms after goBack accepts a request. goBack sets it on the JavaScript thread and
     * a Timer thread clears it, so back requests inside that window are dropped.
     */
    boolean backPending;
    /**
     * Holds the last alert built by showAlert, so that a second alert is refused while this one is
     * still on screen.
     */
    private AlertDialog alertDialog;
    /**
     * Handler(Callback) without a Looper binds to the Looper of the thread that constructs the
     * bridge, so this callback runs there. It is handed to RemoteApi in uploadAppPermission and
     * requestApi. Only what == 10 with a non-empty String obj is acted on, and that HTML goes to a
     * page created with kind 2. Returning false lets the Handler's own handleMessage run
     * afterwards as well.
     */
    Handler apiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 10) {
                String html = (String) msg.obj;
                // A null or empty body is ignored, so no blank page is created.
                if(html != null && html.length() > 0) {
                    MiniAppPage page = PageFactory.getInstance().createPage(2, (Activity) context, html, null);
                    page.prepare();
                    page.show();
                }
            }
            return false;
        }
    });
    /**
     * Time of the last accepted systemShare. A share that arrives within 500 ms of it is dropped.
     */
    private long lastShareTime = 0;
    /**
     * lastPageUrl and lastOpenTime together drop an openWebPage request whose JSON text equals the
     * previous one and arrives within 500 ms. A payload that differs in any character always
     * opens.
     */
    private String lastPageUrl = "";
    private long lastOpenTime = 0;
    /**
     * Time of the last accepted openLogin, used for its 500 ms repeat guard.
     */
    private long lastLoginTime = 0;
    /**
     * Time of the last shown confirm dialog. showConfirm drops any call within 500 ms of it,
     * whatever its content.
     */
    private long lastDialogTime = 0;

    /**
     * Keeps the hosting context and web page for every handler. EventTracker.get is called for its
     * effect only, and its result is discarded. backPending starts false, so the first back
     * request is accepted.
     */
    public JsBridge(Context context, WebViewPage webPage) {
        this.context = context;
        this.webPage = webPage;
        EventTracker.get(this.context);
        backPending = false;
    }

    //=============经纬度操作==================================

    private void calculateShopDistances(JSONObject data) {
        // Handles getNearlyShop. It calls startLocation and then reads getLastLocation at once, so
        // a fix that has not arrived yet is not used in this call. With a usable fix, each shop in
        // data.shopList gains a distance field; without one the list is left unchanged. In both
        // cases the whole data object is sent back, so the page always gets a reply when callBack
        // is set.
        String callBack = data.getString("callBack");
        JSONObject dataObj = data.getJSONObject("data");
        DeviceLocationHelper locationHelper = DeviceLocationHelper.getInstance(context);
        locationHelper.startLocation();
        Location userLocation = locationHelper.getLastLocation();
        // A zero latitude or longitude counts as no fix, so a point exactly on the equator or the
        // prime meridian also skips the distance step.
        if(userLocation != null && (0 != userLocation.getLatitude()) && (0 != userLocation.getLongitude())) {
            JSONArray shopLists = dataObj.getJSONArray("shopList");
            if(shopLists != null) {
                for(int index = 0; index < shopLists.size(); index++) {
                    JSONObject shop = shopLists.getJSONObject(index);
                    // getDoubleValue gives 0 for a missing coordinate, so a shop without
                    // coordinates still gets a distance, measured from the point 0,0.
                    shop.put("distance", DistanceUtils.calculateDistance(shop.getDoubleValue("latitude"), shop.getDoubleValue("longitude"), userLocation.getLatitude(),userLocation.getLongitude()));
                }
            }
        }
        if(!TextUtils.isEmpty(callBack)) {
            ((Activity)context).runOnUiThread(() -> callbackWithData(callBack, dataObj));
        }
    }

    /**
     * Handles openRichTextPage. data.htmlStr is passed as the url argument of
     * MainActivity.openWebPage, and params is taken from the top-level request, not from data. The
     * cast requires the host to be MainActivity.
     */
    private void showHtmlContent(JSONObject data) {
        JSONObject dataObj = data.getJSONObject("data");
        String htmlStr = dataObj.getString("htmlStr");
        ((Activity) context).runOnUiThread(()->openMainWebPage(htmlStr,data));
    }

    /**
     * Handles getShopDistance for the one shop in data.shop. Unlike getNearlyShop, it does not
     * start location updates, and it rejects a fix that lacks accuracy rather than one at zero
     * coordinates. With no usable fix the callback is called with no argument; otherwise it gets
     * the distance as a bare number.
     */
    private void getShopDistance(JSONObject data) {
        String callBack = data.getString("callBack");
        JSONObject dataObj = data.getJSONObject("data");
        JSONObject shop = dataObj.getJSONObject("shop");
        DeviceLocationHelper locationHelper = DeviceLocationHelper.getInstance(context);
        Location userLocation = locationHelper.getLastLocation();
        if(userLocation == null || !userLocation.hasAccuracy()) {
            if(!TextUtils.isEmpty(callBack)) {
                ((Activity)context).runOnUiThread(() -> callbackNoArg(callBack));
            }
            return;
        }
        double distance = DistanceUtils.calculateDistance(shop.getDoubleValue("latitude"), shop.getDoubleValue("longitude"), userLocation.getLatitude(), userLocation.getLongitude());
        if(!TextUtils.isEmpty(callBack)) {
            ((Activity)context).runOnUiThread(()->callbackWithDouble(callBack, distance));
        }
    }

    /**
     * Builds a page of kind 3 for the bundled turntable view, marks it with setTurntable and shows
     * it. Its only caller, openTurntableTab, posts it to the UI thread.
     */
    private void openTurntable() {
        MiniAppPage page = PageFactory.getInstance().createPage(3, (Activity) context, "/view/turntable.html", null);
        page.setTurntable();
        page.show();
    }

    /**
     * Goes to the same order tab as the openOrderPage request.
     */
    private void openSalesPage() {
        openOrderTab();
    }

    /**
     * Replies with one quoted string that joins the OS release and the app version name. A release
     * R and version name N give 'Android R,VN'. Nothing is built when callBack is empty.
     */
    private void getVersions(String callBack) {
        if (!TextUtils.isEmpty(callBack)) {
            String versions = "Android " + Build.VERSION.RELEASE + "," + "V" + ApiKeyHelper.getVersionName(context);
            ((Activity)context).runOnUiThread(()->callbackWithQuoted(callBack, versions));
        }
    }

    private void openSearchAddress() {
        Intent intent = new Intent(context, SearchAddressViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the notification or the location settings screen for the matching data value. Any
     * other value opens nothing, but the callback is still called with no argument. data must not
     * be null, because a switch on a null String throws NullPointerException.
     */
    private void goSetting(String callBack, String data) {
        switch (data) {
            case "notification":
                NotificationHelper.openSettings((Activity) context);
                break;
            case "location":
                LocationSettingsHelper.openLocationSettings((Activity) context);
                break;
        }
        if (!TextUtils.isEmpty(callBack)) {
            ((Activity)context).runOnUiThread(()->callbackEmpty(callBack));
        }
    }

    /**
     * Handles openShopDetail. The data payload is mapped onto ShopVo and the whole shop is stored
     * as the session's current shop. Only the shop id travels in the Intent to
     * ShopDetailViewActivity.
     */
    private void openShopDetail(JSONObject data) {
        ShopVo shop = data.getObject("data", ShopVo.class);
        AppSession.getInstance().setShop(shop);
        Intent intent = new Intent(context, ShopDetailViewActivity.class);
        intent.putExtra("shopId", shop.getId());
        context.startActivity(intent);
    }

    /**
     * Handles goTurntable. For a logged-in user it queues MainActivity.resumeWebPage on the UI
     * thread, then queues the turntable popup as well if the session does not yet mark the
     * turntable as ready. A logged-out user is sent to login instead. Nothing happens once the
     * activity is destroyed, and the method reference needs the host to be MainActivity.
     */
    private void openTurntableTab() {
        if(context != null && !((Activity) context).isDestroyed()) {
            if (LoginChecker.isLoggedIn(context)) {
                ((Activity) context).runOnUiThread(((MainActivity)context)::resumeWebPage);
                if(!AppSession.getInstance().isTurntableReady()) {
                    ((Activity) context).runOnUiThread(() -> openTurntable());
                }
            } else {
                LoginChecker.redirectToLogin(context);
            }
        }
    }

    /**
     * Starts Google Pay for the amount through ABaseActivity, which receives callBack to report to
     * later. If that throws JSONException, the callback is called at once with no argument.
     */
    private void sendPayAmount(BigDecimal payAmount, String callBack) {
        try {
            ((ABaseActivity)context).payWithGoogle(payAmount, callBack);
        } catch (JSONException e1) {
            webPage.evaluateJavascript("javascript:" + callBack + "();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {}
            });
            e1.printStackTrace();
        }
    }

    /**
     * Starts StoreListViewActivity with data.selectedShopId as the String extra shopId. A missing
     * id is put as null.
     */
    private void openStoreList(JSONObject jsonObject) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String shopId = dataObj.getString("selectedShopId");
        Intent intent = new Intent(context, StoreListViewActivity.class);
        intent.putExtra("shopId", shopId);
        context.startActivity(intent);
    }

    private void googleLogin() {
        ((ABaseActivity) context).loginWithGoogle();
    }

    private void openMaps() {
        Intent intent = new Intent(context, MapsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads data.payAmount as a BigDecimal, which keeps the exact decimal written in the JSON. It
     * then hands the amount and callBack to sendPayAmount on the UI thread.
     */
    private void googlePayAuth(JSONObject data) {
        JSONObject dataObj = data.getJSONObject("data");
        BigDecimal payAmount = dataObj.getBigDecimal("payAmount");
        String callBack = data.getString("callBack");
        ((Activity)context).runOnUiThread(()->sendPayAmount(payAmount, callBack));
    }

    /**
     * Builds a two-level picker from data.timeData. Each kept entry is grouped under its
     * parent_value, groups keep the order of their first appearance through LinkedHashMap, and the
     * entry's value field becomes its label. The numeric value of a kept entry is its array index
     * minus the count of parent_key -1 entries before it, so kept entries are numbered 0, 1, 2
     * with no gaps.
     */
    private void openTimePicker(JSONObject data) {
        LogUtils.log("openTimePicker:" + JSON.toJSONString(data));
        JSONObject dataObj = data.getJSONObject("data");
        JSONArray list = dataObj.getJSONArray("timeData");
        String callBack = data.getString("callBack");
        Map<String, List<BaseActivity.PickerItem>> itemsByParentKey = new LinkedHashMap<>();
        int valueOffset = 0;
        for(int index = 0; index < list.size(); ++index) {
            final JSONObject item = list.getJSONObject(index);
            final String parentKey = item.getString("parent_key");
            final String parentValue = item.getString("parent_value");
            final String value = item.getString("value");
            // entries whose parent key is "-1" are skipped and do not take up a value slot
            if("-1".equals(parentKey)) {
                --valueOffset;
            } else {
                // For entries A, B with parent_key -1, C and D, the offset runs 0, -1, -1, -1. A
                // gets 0, B is dropped, and C and D get 2 - 1 = 1 and 3 - 1 = 2.
                final int finalValue = valueOffset + index;
                List<BaseActivity.PickerItem> subList = itemsByParentKey.get(parentValue);
                if(subList == null) {
                    subList = new ArrayList<>();
                    itemsByParentKey.put(parentValue, subList);
                }
                // Double-brace initialisation makes an anonymous PickerItem subclass for each
                // item. It captures value and finalValue, which is why both are final locals.
                subList.add(new BaseActivity.PickerItem() {{
                    setLabel(value);
                    setValue(finalValue);
                }});
            }
        }
        // options1 holds one label per group and options2 holds that group's items at the same
        // index, so the two lists stay aligned in map order. Each group label is the parent_value
        // its items were grouped by, although the loop variable is named parentKey.
        List<BaseActivity.PickerItem> options1 = new ArrayList<>();
        List<List<BaseActivity.PickerItem>> options2 = new ArrayList<>();
        Set<String> parentKeys = itemsByParentKey.keySet();
        for(String parentKey : parentKeys) {
            options1.add(new BaseActivity.PickerItem() {{setLabel(parentKey);}});
            options2.add(itemsByParentKey.get(parentKey));
        }
        ((Activity)context).runOnUiThread(()->showPickerDialog(options1, options2, callBack));
    }

    /**
     * Runs callGooglePayInit on the UI thread with the request's callBack.
     */
    private void googlePayInit(JSONObject data) {
        String callBack = data.getString("callBack");
        ((Activity)context).runOnUiThread(()->callGooglePayInit(callBack));
    }

    /**
     * Asks ABaseActivity to set up its pay manager with callBack as the target to report to. On
     * JSONException the callback gets 0 right away.
     */
    private void callGooglePayInit(String callBack) {
        try {
            ((ABaseActivity)context).initPayManager(callBack);
        } catch (JSONException e1) {
            webPage.evaluateJavascript("javascript:" + callBack + "(0);", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {}
            });
            e1.printStackTrace();
        }
    }

    /**
     * Builds a SliderFileInfo with typeContent as the file URL and typeContentMd5 as its id. Both
     * saveSliderFileInfo and deleteSliderFiles use it, so a saved file and a deleted file are
     * described the same way.
     */
    private SliderFileManager.SliderFileInfo parseFileInfo(JSONObject data) {
        String fileUrl = data.getString("typeContent");
        String fileId = data.getString("typeContentMd5");
        return new SliderFileManager.SliderFileInfo(fileUrl, fileId);
    }

    /**
     * Handles the h5OpenPage request by its type. H5_TO_ORDER opens the order tab and leaves this
     * activity open. H5_TO_PROMOTION finishes this activity and opens the promotion list when the
     * user is logged in, or sends the user to login without finishing. Any other type only
     * finishes this activity. type must be present, because equals is called on it.
     */
    private void openHtmlPage(String data) {
        JSONObject json = JSON.parseObject(data);
        String type = json.getString("type");
        if(type.equals("H5_TO_ORDER")) {
            openOrderTab();
        } else if(type.equals("H5_TO_PROMOTION")) {
            if(context != null && !((Activity) context).isDestroyed()) {
                if (LoginChecker.isLoggedIn(context)) {
                    ((Activity) context).finish();
                    openPromotionList();
                } else {
                    LoginChecker.redirectToLogin(context);
                }
            }
        } else {
            ((Activity) context).finish();
        }
    }

    /**
     * Goes through openLogin, so the same 500 ms guard covers both login requests.
     */
    private void presentLogin() {
        openLogin();
    }

    /**
     * Sets the count on the static MainActivity.tabBar badge on the calling thread, then queues
     * only the refresh on the UI thread. A missing data.value sets the count to 0.
     */
    private void refreshBadgeValue(JSONObject jsonObject) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        MainActivity.tabBar.badge.setCount(dataObj.getIntValue("value"));
        ((Activity)context).runOnUiThread(MainActivity.tabBar::refresh);
    }

    /**
     * Reads whether the host page is resumed through ABaseActivity.isPageResumed and replies with
     * it.
     */
    private void checkVisible(String callBack) {
        if (!TextUtils.isEmpty(callBack)) {
            boolean visible = ((ABaseActivity)context).isPageResumed();
            Log.e("测试日志", "isVisible=" + visible);
            ((Activity)context).runOnUiThread(()->callbackIsVisible(callBack, visible));
        }
    }

    /**
     * Writes the boolean as a bare JavaScript literal, so the page receives true or false rather
     * than the 1 or 0 that callbackWithBool sends.
     */
    private void callbackIsVisible(String callBack, boolean visible) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + visible + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Parses data into SliderFileInfo and saves it through the SliderFileManager singleton.
     */
    private void saveSliderFileInfo(JSONObject data) {
        JSONObject dataObj = data.getJSONObject("data");
        SliderFileManager.SliderFileInfo info = parseFileInfo(dataObj);
        SliderFileManager.getInstance(context).save(info);
    }

    // returns true when more than 500 ms have passed since the previous call
    public static boolean isClickAllowed() {
        // Every call stores the current time as the new reference, even a refused one. Calls at 0,
        // 600 and 900 ms therefore give true, true, false, and steady calls every 400 ms keep
        // failing after the first.
        long currentTime = new Date().getTime();
        long timeInterval = currentTime - lastClickTime;
        lastClickTime = currentTime;
        return timeInterval > 500;
    }

    /**
     * Queues ABaseActivity.hideShareTip on the UI thread and ignores the request payload.
     */
    private void hideShareGuide(JSONObject data) {
        ((Activity)context).runOnUiThread(((ABaseActivity)context)::hideShareTip);
    }

    /**
     * Replies through callbackWithInt with whether a slider file for data.typeContent exists, as
     * '1' or '0'. The existence check runs only when callBack is set.
     */
    private void hasSliderFile(JSONObject data) {
        JSONObject dataObj = data.getJSONObject("data");
        String fileUrl = dataObj.getString("typeContent");
        String callBack = data.getString("callBack");
        if (!TextUtils.isEmpty(callBack)) {
            boolean hasFile = SliderFileManager.getInstance(context).exists(fileUrl);
            Log.d("SDKJsInterface", "javascript:" + callBack + "('" + (hasFile ? 1 : 0) + "');");
            ((Activity)this.context).runOnUiThread(()->callbackWithInt(callBack, (hasFile ? 1 : 0)));
        }
    }

    /**
     * Queues ABaseActivity.showShareTip on the UI thread and ignores the request payload.
     */
    private void showShareGuide(JSONObject data) {
        ((Activity)context).runOnUiThread(((ABaseActivity)context)::showShareTip);
    }

    /**
     * Replies 1 or 0 through callbackWithBool for whether location is enabled. Unlike most
     * handlers, it does not check for an empty callBack first.
     */
    private void isOpenLocation(String callBack) {
        boolean enabled = LocationUtils.isLocationEnabled(context);
        ((Activity)context).runOnUiThread(()->callbackWithBool(callBack,enabled));
    }

    /**
     * Sends the int inside single quotes, so the page receives a string such as '1' rather than a
     * number.
     */
    private void callbackWithInt(String callBack, int data) {
        webPage.evaluateJavascript("javascript:" + callBack + "('" + data + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Shows data.msg as a short toast through ToastUtils, called without first switching to the UI
     * thread.
     */
    private void showToast(String data) {
        JSONObject json = JSON.parseObject(data);
        String msg = json.getString("msg");
        ToastUtils.s(context, msg);
    }

    /**
     * Replies with a bare 1 or 0 for whether notifications are enabled, sent through
     * callbackWithValue.
     */
    private void isOpenNotify(String callBack) {
        String data = LocationUtils.areNotificationsEnabled(context) ? "1" : "0";
        if (!TextUtils.isEmpty(callBack)) {
            ((Activity)context).runOnUiThread(()->callbackWithValue(callBack,data));
        }
    }

    /**
     * Builds a bottom sheet with one text row per entry of data.list, in order, followed by a
     * cancel entry. The callback name is read from data.callBack here, not from the top-level
     * request, and the tapped row's text is what gets sent.
     */
    private void showSheet(String data) {
        JSONObject dataObj = JSON.parseObject(data);
        List<String> itemList = JSON.parseArray(dataObj.getString("list"), String.class);
        String callback = dataObj.getString("callBack");
        View view = View.inflate(context, R.layout.view_popup_dialog_default, null);
        LinearLayout container = view.findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final BottomSheet dialog = BottomSheet.create(context, view);

        // One listener serves every row. onPopupItemClick works out which row was tapped by
        // comparing views.
        View.OnClickListener listener = (v)->onPopupItemClick(container, callback, dialog, v);
        for (int i = 0; i < itemList.size(); i++) {
            // A divider goes before every row except the first, so n items get n - 1 dividers.
            if (i != 0) {
                inflater.inflate(R.layout.view_popup_dialog_line, container, true);
            }

            TextView tv = (TextView) inflater
                    .inflate(R.layout.view_popup_dialog_text, null);

            // The cast truncates. Density 2.625 gives 131.25, which becomes 131 px.
            int height = (int) (ApiKeyHelper.getDensity(context) * 50);
            tv.setHeight(height);
            tv.setText(itemList.get(i));
            tv.setOnClickListener(listener);
            container.addView(tv);
        }

        // This listener only dismisses the sheet. Nothing is sent to the page.
        inflater.inflate(R.layout.view_popup_dialog_cancel_btn, container, true)
                .setOnClickListener((v) -> dialog.dismiss());

        dialog.setCancelable(false);
        dialog.show(BottomSheet.DEFAULT_STYLE);
    }

    /**
     * Handles systemShare with a 500 ms guard, so a second share inside that window returns
     * without sharing. A missing title or url becomes an empty string before ShareManager.share is
     * called.
     */
    private void shareSystem(JSONObject data) {
         if(System.currentTimeMillis() - lastShareTime < 500) {
             return;
         }
         lastShareTime = System.currentTimeMillis();
         JSONObject dataObj = data.getJSONObject("data");
         String title = dataObj.getString("title");
         title = (title == null) ? "" : title;
         String url = dataObj.getString("url");
         url = (url == null) ? "" : url;
         ShareManager.share(context, title, url);
    }

    /**
     * Calls the page function with no argument. onAlertConfirm uses it when the alert button is
     * pressed.
     */
    private void callbackVoid(String callBack) {
        webPage.evaluateJavascript("javascript:" + callBack + "();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Sends 1 or 0 as a bare number, not true or false.
     */
    private void callbackWithBool(String callBack ,boolean data) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + (data?"1":"0") + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Reads isToDelivery on the calling thread. getBoolean gives a Boolean that is unboxed here,
     * so the field must be present. The full raw data string, not a parsed copy, is what
     * saveDeliveryAddress may store.
     */
    private void updateDeliveryAddress(String data) {
        Log.e("【外卖地址】","网页返回的地址数据 ="+data);
        JSONObject json = JSON.parseObject(data);
        boolean isToDelivery = json.getBoolean("isToDelivery");
        ((Activity) context).runOnUiThread(()->saveDeliveryAddress(isToDelivery, data));
    }

    /**
     * Positive-button handler for showAlert. It dismisses first, then queues the no-argument
     * callback when one was given. which is not used.
     */
    private void onAlertConfirm(String callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!TextUtils.isEmpty(callback)) {
            ((Activity)context).runOnUiThread(()->callbackVoid(callback));
        }
    }

    /**
     * Sends the app's permission state through RemoteApi with apiHandler as the reply target. Any
     * reply with code 10 and a non-empty string opens a popup in that handler.
     */
    private void uploadAppPermission() {
        RemoteApi.getInstance().updatePermissions(context,apiHandler);
    }

    /**
     * Inserts data as raw JavaScript, so the text 1 arrives as the number 1.
     */
    private void callbackWithValue(String callBack, String data) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + data + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Starts the avatar upload flow and stores callBack in AppSession. The callback is not called
     * here.
     */
    private void uploadAvatar(String callBack) {
        AvatarUploader uploader = new AvatarUploader();
        uploader.start(context);
        AppSession.getInstance().setAvatar(callBack);
    }

    /**
     * Handles vibrationEffect by passing data.type and data.value to StatusUpdater.update. Missing
     * fields become 0.
     */
    private void vibrate(JSONObject jsonObject) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        int type = dataObj.getIntValue("type");
        int code = dataObj.getIntValue("value");
        StatusUpdater.getInstance(context).update(type, code);
    }

    /**
     * Uses the same raw insertion as callbackWithValue. canOpenRewards uses it to send a bare 1 or
     * 0.
     */
    private void callbackWithArg(String callBack, String data) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + data + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Opens the url from data, with its params, as a presented page when the host is exactly
     * MainActivity. Any other host goes through ABaseActivity.openPage. getClass().equals does not
     * match subclasses of MainActivity.
     */
    private void openPageFromUrl(String data) {
        JSONObject json = JSON.parseObject(data);
        if(context.getClass().equals(MainActivity.class)) {
            ((MainActivity)context).openPresentedPage(json.getString("url"), json.getString("params"));
        } else {
            ((ABaseActivity)context).openPage(json.getString("url"), json.getString("params"));
        }
    }

    /**
     * The cast requires MainActivity. params comes from the JSON passed in, while the url argument
     * may hold HTML text, as in showHtmlContent.
     */
    private void openMainWebPage(String url, JSONObject json) {
        ((MainActivity)context).openWebPage(url, json.getString("params"));
    }

    /**
     * Calls the page's fixed Global.networkStateChange function with 0.
     */
    private void notifyNetworkChange() {
        webPage.evaluateJavascript("javascript:Global.networkStateChange(0);", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Hands both picker levels and callBack to BaseActivity.showOptions. This bridge sends no
     * reply of its own for the picker.
     */
    private void showPickerDialog(List<BaseActivity.PickerItem> options1, List<List<BaseActivity.PickerItem>> options2, String callBack) {
        ((BaseActivity)context).showOptions(options1, options2, callBack);
    }


    /**
     * Delegates to RateHelper.rateOnAppStore. The inAppRate request goes to rateApp, which uses
     * rateInApp instead.
     */
    private void rateOnAppStore() {
        RateHelper.rateOnAppStore(context);
    }

    /**
     * Sends a fixed 4 to the callback. socialLogin uses it after a Facebook login error and after
     * unbinding an account.
     */
    private void callbackLoginCancel(String callback) {
        webPage.evaluateJavascript("javascript:" + callback + "(4);", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Wraps arg in single quotes and puts a backslash before each single quote inside it. The Java
     * literal gives the regex replacement \\', which emits \', so it's arrives as 'it\'s'.
     */
    private void callbackWithEscaped(String callBack ,String arg) {
        webPage.evaluateJavascript("javascript:" + callBack + "('" + arg.replaceAll("'", "\\\\'") + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Builds an openWebPage request for the bundled promotion list, with isShowUseNow set to
     * false, and opens it with animation indexes 7 and 8. The url has no http prefix, so
     * openWebPage loads it from the app's bundled pages.
     */
    private void openPromotionPage() {
        JSONObject json = new JSONObject();
        json.put("url", "/view/promotion-list.html");
        json.put("title", "Promotions");
        json.put("leftBtnType", 1);
        json.put("rightBtnType", 0);
        json.put("params", "{\"isShowUseNow\":false}");
        openWebPage(json.toJSONString(), 7, 8);
    }

    /**
     * Shows a native alert with data.msg and one button named data.btnName. It is skipped while
     * the page is not visible or while the previous alert from this method is still showing, and a
     * skipped request gets no callback.
     */
    private void showAlert(JSONObject json) {
        if (!webPage.isPageVisible()) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        String callBack = json.getString("callBack");
        JSONObject dataObj = json.getJSONObject("data");
        String msg = dataObj.getString("msg");
        String btnName = dataObj.getString("btnName");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Builder.show returns the dialog, so alertDialog refers to the live dialog and the next
        // call can check isShowing on it.
        alertDialog = builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnName, (di, wh)->onAlertConfirm(callBack, di, wh))
                .show();
        DialogUtils.setupWindow(alertDialog.getWindow());
    }

    /**
     * Inserts the object's JSON text, so the page receives an object literal. A null object
     * becomes the literal null.
     */
    private void callbackWithObject(String callBack, JSONObject json) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + json + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Compares the tapped view with each child of container by identity. Dividers never match, so
     * only the tapped row's text is sent, escaped by callbackWithEscaped. The sheet is dismissed
     * even when no child matched.
     */
    private void onPopupItemClick(LinearLayout container, String callBack, BottomSheet dialog, View v) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View childView = container.getChildAt(i);
            if (v == childView) {
                TextView tv = (TextView) childView;
                String itemText = tv.getText().toString();
                ((Activity)context).runOnUiThread(()->callbackWithEscaped(callBack, itemText));
            }
        }
        dialog.dismiss();
    }

    private void applePayAuth() {
    }

    private void applePayResult() {
    }

    /**
     * Handles back. The first request opens a 500 ms window during which later back requests are
     * ignored. data.index becomes a non-negative count, so -2 and 2 both become 2, and
     * popActivities then receives -2. Any params object is stored as the string preference
     * backData before popping, and the session's current url is cleared.
     */
    private void goBack(String data) {
        if(!backPending) {
            backPending = true;
            // ignore further back requests for 500 ms
            final Timer timer = new Timer();
            // Each accepted request creates its own Timer thread. After 500 ms it clears the flag
            // and cancels its timer, which ends that thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    backPending = false;
                    timer.cancel();
                }
            };
            timer.schedule(task, 500);

            JSONObject json = JSON.parseObject(data);
            int index = json.getIntValue("index");
            if (index < 0) {
                index = Math.abs(index);
            }
            // getJSONObject returns null when params is absent, so no backData is written in that
            // case and any earlier value stays.
            JSON params = json.getJSONObject("params");
            if (params != null) {
                AppPreferences.getInstance().put(context, "backData", params.toJSONString());
            }
            AppSession.getInstance().setCurrentUrl("");
            ActivityStack.getInstance().popActivities(-index);
        }
    }

    /**
     * Sends the result object when a fix exists. With no fix it writes callBack(), so the page
     * receives undefined rather than an empty object.
     */
    private void callbackLocation(String callBack ,Location location, JSONObject result) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + (location == null ? "" : result.toJSONString()) + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * The data field is read as a string and parsed again, so it works whether it arrives as a
     * nested object or as JSON text. data.date, callBack and the web page go to BirthdayPicker,
     * which is left to reply.
     */
    private void selectBirthday(JSONObject jsonObject) {
        String data = jsonObject.getString("data");
        String callBack = jsonObject.getString("callBack");
        JSONObject json = JSON.parseObject(data);
        String date = json.getString("date");
        new BirthdayPicker().show(context, webPage, callBack, date);
    }

    /**
     * Sends the default time-zone ID, such as Europe/London, as a quoted string.
     */
    private void callbackTimeZone(String callBack) {
        webPage.evaluateJavascript("javascript:" + callBack + "('" + TimeZone.getDefault().getID() + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Logs a phone_call analytics event with the static ShopDetailViewActivity.sourcePage as its
     * source. It then opens the dialer prefilled with tel: plus data.phone. ACTION_DIAL only fills
     * in the number and does not place the call.
     */
    private void callPhone(String data) {
        JSONObject json = JSON.parseObject(data);
        String phone = json.getString("phone");
        Bundle bundle = new Bundle();
        bundle.putString("source", ShopDetailViewActivity.sourcePage);
        Analytics.getInstance().trackEvent("phone_call", bundle);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Replies only when the host is exactly MainActivity and not destroyed, so other hosts get no
     * reply at all. The answer is a bare 1 or 0 for isActiveNameSet.
     */
    private void canOpenRewards(String callBack) {
        if (this.context.getClass().equals(MainActivity.class)) {
            if(context == null || ((MainActivity)context).isDestroyed()) {
                return;
            }
            boolean isActiveNameSet = ((MainActivity)context).isActiveNameSet();
            if (!TextUtils.isEmpty(callBack)) {
                String data = isActiveNameSet?"1":"0";
                ((Activity) this.context).runOnUiThread(()->callbackWithArg(callBack, data));
            }
        }
    }

    /**
     * Raw insertion like callbackWithValue, but skipped when webPage is null. The stored delivery
     * address is JSON text, so it arrives as an object, and an empty stored value produces
     * callBack().
     */
    private void callbackWithLocalData(String callBack,String data) {
        if(webPage != null) {
            webPage.evaluateJavascript("javascript:" + callBack + "(" + data + ");", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {}
            });
        }
    }

    /**
     * Runs on the UI thread. On StoreListViewActivity, a pickup choice calls onPickUpRequested
     * without saving, while a delivery choice saves data and switches that screen to delivery
     * mode. Any other host only saves. The raw JSON text from the page is stored as is, and
     * getDeliveryAddress later returns it unchanged. Exceptions are printed and swallowed.
     */
    private void saveDeliveryAddress(boolean isToDelivery, String data) {
        try {
            if(context.getClass().equals(StoreListViewActivity.class)) {
                if(!isToDelivery) {
                    ((StoreListViewActivity)context).onPickUpRequested();
                } else {
                    SharedPrefsHelper.put(context, "SP_DELIVERY_DEFAULT_ADDRESS", data);
                    ((StoreListViewActivity)context).showDeliveryMode();
                }
            } else {
                SharedPrefsHelper.put(context, "SP_DELIVERY_DEFAULT_ADDRESS", data);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles checkLocationPermission. On MainActivity it rechecks location permission, and on any
     * other host it resets the page through ABaseActivity. Destroyed hosts are skipped.
     */
    private void refreshPage() {
        if (this.context.getClass().equals(MainActivity.class)) {
            if(context == null || ((MainActivity)context).isDestroyed()) {
                return;
            }
            ((MainActivity)context).checkLocationPermission();
        } else {
            if(context == null || ((ABaseActivity)context).isDestroyed()) {
                return;
            }
            ((ABaseActivity)context).resetPage();
        }
    }

    /**
     * Notifies the page only when no network is available. When the device is online, nothing is
     * sent.
     */
    private void checkNetworking() {
        if (!NetworkChecker.isNetworkAvailable(context)) {
            ((Activity)context).runOnUiThread(()->notifyNetworkChange());
        }
    }

    /**
     * Asks Places for predictions of data.search. The search is biased by a LatLng only when
     * data.latitude and data.longitude are both non-empty, and Double.parseDouble throws
     * NumberFormatException on non-numeric text. The reply is built as a JavaScript array of
     * PlaceSuggestion strings.
     */
    private void searchGoogleAddress(String data,String callBack) {
        Log.e("【🌟🌟🌟请求谷歌推荐🌟🌟🌟】","" + data);
        //获取网页返回的经纬位置
        JSONObject json = JSON.parseObject(data);
        String searchStr = json.getString("search");
        String lat = json.getString("latitude");
        String lng = json.getString("longitude");
        PlacesHelper placesHelper = new PlacesHelper(context);
        //查询地址推荐
        placesHelper.searchPredictions(searchStr, (lat != null && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng) ? new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)) : null), new PlacesHelper.PlacesCallback() {
            //网页返回获取到的列表数据
            private void callbackWithPredictions(String callback ,String data) {
                // Wraps the comma-joined suggestions in brackets, so zero predictions give
                // callback([]).
                webPage.evaluateJavascript("javascript:" + callback + "([" + data + "]);", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {}
                });
            }

            //获取到推荐列表结果
            @Override
            public void onPredictions(List<AutocompletePrediction> predictions) {

                String result = "";
                if(predictions!=null && predictions.size()>0) {
                    for (int i=0;i<predictions.size();i++) {
                        AutocompletePrediction p = predictions.get(i);
                        // getFullText(null) returns the text without style spans. The place id is
                        // kept with it, ready for a later getAddressById request.
                        PlaceSuggestion placeSuggestion = new PlaceSuggestion(p.getFullText(null).toString(),p.getPlaceId());
                        // Adds a comma before every suggestion except the first, so three
                        // suggestions a, b and c give a,b,c.
                        result = TextUtils.isEmpty(result)?result:result+",";
                        result += placeSuggestion.toString();
                    }
                }
                Log.e("【谷歌列表】","列表结果="+result);
                String resultString = result;
                ((Activity)context).runOnUiThread(()->callbackWithPredictions(callBack,resultString));

            }

            // Left empty, because this request asks only for predictions.
            @Override
            public void onPlace(AddressDetails data) {

            }
        });
    }

    /**
     * Handles clickAdRemoteConfig by opening data.url with ACTION_VIEW and letting the system
     * choose the app. If no app handles the URI, startActivity throws ActivityNotFoundException.
     */
    private void openExternalUrl(JSONObject data) {
        JSONObject dataObj = data.getJSONObject("data");
        Uri uri = Uri.parse(dataObj.getString("url"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Sends the object's JSON text. Distances added in calculateShopDistances are included,
     * because that same object was changed in place.
     */
    private void callbackWithData(String callBack, JSONObject json) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + json.toJSONString() + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Handles log by writing data.msg through LogUtils. method skips its own request log for this
     * case, so each message is written once.
     */
    private void logMessage(String data) {
        JSONObject json = JSON.parseObject(data);
        String msg = json.getString("msg");
        LogUtils.log(msg);
    }

    /**
     * Queues PageFactory.release on the UI thread. activeSeeDetail calls it right after opening
     * the promotion page.
     */
    private void closePopup() {
        ((Activity)context).runOnUiThread(PageFactory.getInstance()::release);
    }

    /**
     * Opens PicSelectActivity and ignores the request payload.
     */
    private void openPhotoPicker(JSONObject data) {
        Intent intent = new Intent(context, PicSelectActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a two-button dialog. The left button sends 0 and the right button sends 1, each after
     * dismissing, and a repeat within 500 ms of the last shown confirm is dropped. A missing msg
     * or title becomes empty, and the title and message are set only when at least one is
     * non-empty. Button labels fall back to CANCEL and OK.
     */
    private void showConfirm(String data, String callback) {
        if(System.currentTimeMillis() - lastDialogTime < 500) {
            return;
        }
        lastDialogTime = System.currentTimeMillis();
        JSONObject json = JSON.parseObject(data);
        String msg = json.getString("msg");
        msg = (msg == null) ? "" : msg;
        String title = json.getString("title");
        title = (title == null) ? "" : title;
        String okTitle = json.getString("okTitle");
        String cancelTitle = json.getString("cancelTitle");
        // "###" stands for a double quote and "##" for a single quote
        title = title.replaceAll("###", "\"").replaceAll("##", "'");
        msg = msg.replaceAll("###", "\"").replaceAll("##", "'");
        // Both button listeners capture this dialog so that each can dismiss it before replying.
        AlertDialogHelper dialog = new AlertDialogHelper(context);
        if (!TextUtils.isEmpty(msg) || !TextUtils.isEmpty(title)) {
            dialog.setTitleAndMessage(title, msg);
        }
        dialog.showLeftButton(TextUtils.isEmpty(cancelTitle) ? "CANCEL" : cancelTitle, new View.OnClickListener() {
            private void sendResult(String callback) {
                webPage.evaluateJavascript("javascript:" + callback + "(0);", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {}
                });
            }
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(callback)) {
                    ((Activity)context).runOnUiThread(()->sendResult(callback));
                }
            }
        });
        dialog.setRightButton(TextUtils.isEmpty(okTitle) ? "OK" : okTitle, new View.OnClickListener() {
            private void sendResult(String callback) {
                webPage.evaluateJavascript("javascript:" + callback + "(1);", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {}
                });
            }
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(callback)) {
                    ((Activity)context).runOnUiThread(()->sendResult(callback));
                }
            }
        });
    }

    /**
     * Passes data.api to RemoteApi.openNotificationPage with apiHandler as the reply target. A
     * code-10 reply carrying HTML is then opened as a popup by that handler.
     */
    private void requestApi(JSONObject jsonObject) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String api = dataObj.getString("api");
        RemoteApi.getInstance().openNotificationPage(api, apiHandler);
    }

    /**
     * Parses each entry of data.files into SliderFileInfo and deletes them all in one batch call.
     */
    private void deleteSliderFiles(JSONObject data) {
        JSONObject dataObj = data.getJSONObject("data");
        JSONArray files = dataObj.getJSONArray("files");
        List<SliderFileManager.SliderFileInfo> fileInfoList = new ArrayList<>(files.size());
        for (int i = 0 ; i < files.size(); i++) {
            SliderFileManager.SliderFileInfo info = parseFileInfo(files.getJSONObject(i));
            fileInfoList.add(info);
        }
        SliderFileManager.getInstance(context).delete(fileInfoList);
    }

    /**
     * Writes the double through Java's string conversion, such as 1234.5, or 1.0E7 for large
     * values. JavaScript parses both forms as numbers.
     */
    private void callbackWithDouble(String callBack, double data) {
        webPage.evaluateJavascript("javascript:" + callBack + "(" + data + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Handles closePresentPage. On StoreListViewActivity it only restores the delivery address and
     * returns, ignoring data. On any other host it tears down the web page on MainActivity, or
     * releases the popup elsewhere, and stores any params as backData. It then reads refresh:
     * false stops there, true opens the order tab and then reloads, and a missing value just
     * reloads.
     */
    private void closePage(String data) {
        if (this.context.getClass().equals(StoreListViewActivity.class)) {
            ((Activity)context).runOnUiThread(((StoreListViewActivity)context)::restoreDeliveryAddress);
            return;
        }
        if (this.context.getClass().equals(MainActivity.class)) {
            ((Activity)context).runOnUiThread(((MainActivity)context)::destroyWebPage);
        } else {
            ((Activity)context).runOnUiThread(PageFactory.getInstance()::release);
        }
        JSONObject json = JSON.parseObject(data);
        JSON params = json.getJSONObject("params");
        if (params != null) {
            AppPreferences.getInstance().put(context, "backData", params.toJSONString());
        }
        Boolean needOrderPage = json.getBoolean("refresh");
        if(needOrderPage != null) {
            if (!needOrderPage) {
                return;
            }
            openOrderTab();
            ((Activity)context).runOnUiThread(webPage::reloadPage);
        } else {
            ((Activity)context).runOnUiThread(webPage::reloadPage);
        }
    }

    /**
     * A 500 ms guard against repeated login redirects. Both openLoginPage and presentLoginPage
     * pass through it.
     */
    private void openLogin() {
        if(System.currentTimeMillis() - lastLoginTime < 500) {
            return;
        }
        lastLoginTime = System.currentTimeMillis();
        LoginChecker.redirectToLogin(context);
    }

    /**
     * Logs data.msg to Crashlytics and records a non-fatal exception whose message is the whole
     * data object as JSON.
     */
    private void reportError(JSONObject jsonObject) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        FirebaseCrashlytics.getInstance().log(dataObj.getString("msg"));
        FirebaseCrashlytics.getInstance().recordException(new Exception(dataObj.toJSONString()));
    }

    /**
     * Starts turn-by-turn navigation to data.latitude,data.longitude through the google.navigation
     * scheme, limited to the Google Maps package. getDouble returns a Double that is unboxed here,
     * so both coordinates must be present.
     */
    private void openNavigation(JSONObject jsonObject) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        double lat = dataObj.getDouble("latitude");
        double lng = dataObj.getDouble("longitude");
        Uri navigationIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }

    /**
     * Handles instagramLogin and facebookLogin, but only data.type decides the action, and the
     * channel is just recorded on the bound account. Type 1 registers a Facebook callback on the
     * app-wide CallbackManager and starts login with email and public_profile permissions. Type 2
     * logs out of Facebook, broadcasts LOG_OUT_BROADCAST, asks the server to unbind data.socialId,
     * clears the stored user and sends 4 to the callback. A null or any other type does nothing.
     */
    private void socialLogin(JSONObject jsonObject, MemberSocialAccountInfo.ChannelType channel) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        String type = dataObj.getString("type");
        final String callBack = jsonObject.getString("callBack");
        CallbackManager callbackManager = App.getInstance().getCallbackManager();
        if(type != null) {
            switch(type) {
                case "1":
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                        @Override
                        public void onCancel() {
                            // Cancel only logs, so the page gets no reply.
                            Log.d(GraphRequest.TAG, "facebook login cancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d(GraphRequest.TAG, "facebook login error:" + exception.toString());
                            // An error sends 4, the same value that follows a logout.
                            callbackLoginCancel(callBack);
                        }

                        @Override
                        public void onSuccess(LoginResult result) {
                            Bundle parameters = new Bundle();

                            parameters.putString("fields",
                                    "id,name,email,first_name,last_name,link,picture,timezone,updated_time,verified");
                            // After a successful login, an asynchronous Graph me request fetches
                            // the profile fields listed above, and its callback binds the account.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(org.json.JSONObject object, GraphResponse response) {
                                            if(response.getError() == null) {
                                                Log.d(GraphRequest.TAG, "GraphResponse:" + JSON.toJSONString(response.getRawResponse()));
                                                // The raw response is parsed with fastjson instead
                                                // of the org.json object passed in. picture.data.url
                                                // supplies the avatar, and the member id is the
                                                // current user's id as a Long.
                                                JSONObject profile = JSON.parseObject(response.getRawResponse());
                                                MemberSocialAccountInfo memberSocialAccountInfo = new MemberSocialAccountInfo();
                                                memberSocialAccountInfo.setEmail(profile.getString("email"));
                                                JSONObject imgData = profile.getJSONObject("picture");
                                                imgData = imgData.getJSONObject("data");
                                                memberSocialAccountInfo.setHeadImageUrl(imgData.getString("url"));
                                                memberSocialAccountInfo.setName(profile.getString("name"));
                                                memberSocialAccountInfo.setMemberId(Long.valueOf(UserInfoManager.getInstance(context).getUserInfo().getId()));
                                                memberSocialAccountInfo.setChannelType(channel);
                                                // Only a server reply with code 15 answers the page,
                                                // as callBack(1,X), where X is msg.obj's text
                                                // formatted through %s. Other codes send nothing.
                                                RemoteApi.getInstance().bindSocialAccount(context, memberSocialAccountInfo, new Handler(new Handler.Callback() {
                                                    @Override
                                                    public boolean handleMessage(Message msg) {
                                                        if(msg.what == 15) {
                                                            String script = "javascript:" + callBack + "(1,%s);";
                                                            webPage.evaluateJavascript(String.format(script, msg.obj), new ValueCallback<String>() {
                                                                @Override
                                                                public void onReceiveValue(String s) {}
                                                            });
                                                        }
                                                        return false;
                                                    }
                                                }));
                                            } else {
                                                // A Graph error only logs, so the page is not
                                                // answered.
                                                Log.d(GraphRequest.TAG, "GraphResponse ERROR:" + response.toString());
                                            }
                                        }
                                    });
                            request.setAccessToken(AccessToken.getCurrentAccessToken());
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    });
                    // Login starts only after the callback is registered, so the result always
                    // finds a listener.
                    LoginManager.getInstance().logInWithReadPermissions((Activity)context, Arrays.asList("email", "public_profile"));
                    break;
                case "2":
                    LoginManager.getInstance().logOut();
                    Intent intent = new Intent();
                    intent.setAction("LOG_OUT_BROADCAST");
                    context.sendBroadcast(intent);
                    String socialId = jsonObject.getJSONObject("data").getString("socialId");
                    // The unbind reply is ignored. Clearing the user and sending the callback do
                    // not wait for the server.
                    RemoteApi.getInstance().unbindSocialAccount(context, socialId, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            return false;
                        }
                    }));
                    UserInfoManager.getInstance(context).clear();
                    ((Activity)context).runOnUiThread(()->callbackLoginCancel(callBack));
                    break;
            }
        }
    }

    /**
     * Calls the function with no argument, as callbackVoid and callbackEmpty do. getShopDistance
     * uses it when there is no usable fix.
     */
    private void callbackNoArg(String callBack) {
        webPage.evaluateJavascript("javascript:" + callBack + "();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Opens MainActivity on the index page URL with tabFlag 3. openIndexPage uses the same URL
     * with flag 1.
     */
    private void openRecentTab() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", Constants.getIndexPageUrl());
        intent.putExtra("tabFlag", 3);
        context.startActivity(intent);
    }

    /**
     * Handles firebaseAnalytics. The event is logged only when data parses and holds a params
     * object. Each param value is converted with toString, so numbers are sent as text, and a null
     * value throws NullPointerException.
     */
    private void logFirebaseEvent(String data) {
        LogUtils.log("firebaseAnalyticsData: " + data);
        JSONObject dataObj = JSON.parseObject(data);
        if(dataObj != null) {
            String eventName = dataObj.getString("event");
            JSONObject paramsObj = dataObj.getJSONObject("params");
            if (paramsObj != null) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> entry : paramsObj.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                }
                App.getInstance().getFirebaseAnalytics().logEvent(eventName, bundle);
            }
        }
    }

    /**
     * Opens MainActivity on the bundled order page with tabFlag 2. The openOrderPage and
     * openSalesPage requests, H5_TO_ORDER, and closePresentPage with refresh true all end up here.
     */
    private void openOrderTab() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", "file:///android_asset/page/view/order.html");
        intent.putExtra("tabFlag", 2);
        context.startActivity(intent);
    }

    /**
     * Passes the whole data object to Analytics.logData. It serves the firebaseEvents request and
     * also runs after reportError for the error request.
     */
    private void reportEvent(JSONObject jsonObject) {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        Analytics.getInstance().logData(dataObj);
    }

    /**
     * Fetches the ad config before checking callBack, then sends it as a JSON object.
     */
    private void getAdRemoteConfig(String callBack) {
        JSONObject data = RemoteConfigHelper.getInstance().getAdConfig();
        if(!TextUtils.isEmpty(callBack)) {
            ((Activity)context).runOnUiThread(()->callbackWithObject(callBack,data));
        }

    }

    /**
     * Wraps data in single quotes as it is. callbackWithEscaped is the variant that escapes inner
     * single quotes.
     */
    private void callbackWithQuoted(String callBack, String data) {
        webPage.evaluateJavascript("javascript:" + callBack + "('" + data + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Fetches Places details for data.placeId and sends the AddressDetails' text as raw
     * JavaScript. onPredictions is not used for this lookup.
     */
    private void getAddressById(String data,String callBack) {
        JSONObject json = JSON.parseObject(data);
        //获取每一个单独地址数据
        String placeId = json.getString("placeId");
        PlacesHelper placesHelper = new PlacesHelper(context);
        placesHelper.fetchPlaceDetails(placeId, new PlacesHelper.PlacesCallback() {
            //网页返回每一个单独地址数据
            private void callbackWithPlace(String callback ,AddressDetails data) {
                // data is joined in through its toString, so AddressDetails must render as valid
                // JavaScript, such as JSON text, for the call to run.
                webPage.evaluateJavascript("javascript:" + callback + "(" + data + ");", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {}
                });
            }
            @Override
            public void onPredictions(List<AutocompletePrediction> predictions) {}
            //从谷歌获取每一个单独地址数据
            @Override
            public void onPlace(AddressDetails data) {
                Log.e("【谷歌详细】","单个结果="+data);
                ((Activity)context).runOnUiThread(()->callbackWithPlace(callBack,data));
            }
        });
    }

    /**
     * Uses the static 500 ms guard of isClickAllowed, so any other caller of that method within
     * the window also blocks this request.
     */
    private void openPresentPage(String data) {
        if(isClickAllowed()) {
            ((Activity) context).runOnUiThread(() -> openPageFromUrl(data));
        }
    }

    /**
     * Reads the last known fix without starting location updates. result gets hasAccuracy and the
     * coordinates only when a fix exists, and the reply is sent on the UI thread.
     */
    private void getLocation(String callBack) {
        Location lastLocation = DeviceLocationHelper.getInstance(context).getLastLocation();
        JSONObject result = new JSONObject();
        if(lastLocation != null) {
            result.put("hasAccuracy", lastLocation.hasAccuracy());
            result.put("latitude", lastLocation.getLatitude());
            result.put("longitude", lastLocation.getLongitude());
        }
        ((Activity)context).runOnUiThread(()->callbackLocation(callBack, lastLocation, result));
    }

    /**
     * Starts ABaseActivity directly with the bundled promotion list and fixed extras, bypassing
     * openWebPage and its repeat guard. openPromotionPage reaches the same page through
     * openWebPage instead.
     */
    private void openPromotionList() {
        Intent intent = new Intent(context, ABaseActivity.class);
        intent.putExtra("defaultBgResId", 0);
        intent.putExtra("url", "file:///android_asset/page/view/promotion-list.html");
        intent.putExtra("leftBtnType", 1);
        intent.putExtra("animOutIndex", 0);
        intent.putExtra("title", "Promotions");
        intent.putExtra("params", "{\"isShowUseNow\":false}");
        context.startActivity(intent);
    }

    /**
     * Returns the raw JSON text stored by saveDeliveryAddress, or an empty string when nothing has
     * been saved.
     */
    private void getDeliveryAddress(String callBack) {
        String data = (String) SharedPrefsHelper.get(context, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        Log.e("【谷歌外卖地址】","网页调用本地数据 ="+data);
        if(!TextUtils.isEmpty(callBack)) {
            ((Activity)context).runOnUiThread(()->callbackWithLocalData(callBack,data));
        }
    }

    /**
     * Calls the function with no argument. goSetting uses it after opening a settings screen.
     */
    private void callbackEmpty(String callBack) {
        webPage.evaluateJavascript("javascript:" + callBack + "();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {}
        });
    }

    /**
     * Opens MainActivity on the bundled points page with tabFlag 5.
     */
    private void openPointsTab() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", "file:///android_asset/page/view/mine-points-new.html");
        intent.putExtra("tabFlag", 5);
        context.startActivity(intent);
    }

    // 评分
    public void rateApp() {
        // Passes the host both as Context and as Activity to the in-app rating flow.
        RateHelper.rateInApp(context, (Activity)context);
    }

    /**
     * Public, but reached here through the systemTimeZone request. It replies only when callBack
     * is set.
     */
    public void getSystemTimeZone(JSONObject jsonObject) {
        String callBack = jsonObject.getString("callBack");
        if(!TextUtils.isEmpty(callBack)) {
            ((Activity)context).runOnUiThread(()->callbackTimeZone(callBack));
        }
    }

    // ==================================================================================================
    // ------------------------------------ main router -----------------------------------------
    // ==================================================================================================

    @JavascriptInterface
    public void method(String jsonString) {
        // JavaScript interface methods run on a WebView background thread, not the main thread.
        // That is why the handlers that touch views or the page post to runOnUiThread. A missing
        // method field makes the equals call below throw.
        JSONObject json = JSON.parseObject(jsonString);
        String method = json.getString("method");
        // data is read as a string, so a nested object comes back as its JSON text. Handlers that
        // take this string parse it again, while the others receive the whole json and read data
        // as an object.
        String data = json.getString("data");
        final String callBack = json.getString("callBack");

        // The method name itself is used as the log tag.
        Log.d(method, json.toJSONString());

        // log requests are not echoed here, because logMessage writes their message anyway.
        if(!method.equals("log")) {
            LogUtils.log("receive js invoke request: " + jsonString);
        }
        switch(method) {
            case "openIndexPage":
                openIndexPage();
                break;
            case "getNearlyShop":
                calculateShopDistances(json);
                break;
            case "openShopDetail":
                openShopDetail(json);
                break;
            case "closeActivePopup":
                closePopup();
                break;
            case "refreshHistoryPage":
                break;
            case "openOrderPage":
                openOrderTab();
                break;
            case "openStationPage":
                openMaps();
                break;
            case "openRecentPage":
                openRecentTab();
                break;
            case "goTurntable":
                openTurntableTab();
                break;
            case "openPage":
                openPage(data);
                break;
            case "closePresentPage":
                closePage(data);
                break;
            case "getLocationAddress":
                getDeliveryAddress(callBack);
                break;
            case "updateLocationAddress":
                updateDeliveryAddress(data);
                break;
            case "getAddressById":
                getAddressById(data, callBack);
                break;
            case "localAutocompleteAddress":
                searchGoogleAddress(data,callBack);
                break;
            case "systemTimeZone":
                getSystemTimeZone(json);
                break;
            case "isVisible":
                checkVisible(callBack);
                break;
            case "openLoginPage":
                openLogin();
                break;
            case "presentLoginPage":
                presentLogin();
                break;
            case "getLocation":
                getLocation(callBack);
                break;
            case "isOpenLocation":
                isOpenLocation(callBack);
                break;
            case "isOpenNotify":
                isOpenNotify(callBack);
                break;
            case "showSheet":
                showSheet(data);
                break;
            case "hud":
                showToast(data);
                break;
            case "openAddPostPage":
                openPhotoPicker(json);
                break;
            case "confirm":
                showConfirm(data, callBack);
                break;
            case "alert":
                showAlert(json);
                break;
            case "vibrationEffect":
                vibrate(json);
                break;
            case "back":
                goBack(data);
                break;
            case "systemShare":
                shareSystem(json);
                break;
            case "callThePhone":
                callPhone(data);
                break;
            case "goSetting":
                goSetting(callBack, data);
                break;
            case "openSearchAddress":
                openSearchAddress();
                break;
            case "getVersions":
                getVersions(callBack);
                break;
            case "birthdaySelect":
                selectBirthday(json);
                break;
            case "uploadAvatar":
                uploadAvatar(callBack);
                break;
            case "checkLocationPermission":
                refreshPage();
                break;
            case "refreshBadgeValue":
                refreshBadgeValue(json);
                break;
            case "instagramLogin":
                socialLogin(json, MemberSocialAccountInfo.ChannelType.INSTAGRAM);
                break;
            case "facebookLogin":
                socialLogin(json, MemberSocialAccountInfo.ChannelType.FACEBOOK);
                break;
            case "googleLogin":
                googleLogin();
                break;
            case "firebaseAnalytics":
                logFirebaseEvent(data);
                break;
            case "canOpenRewardsTab":
                canOpenRewards(callBack);
                break;
            case "openRewardsTab":
                openPointsTab();
                break;
            case "error":
                // errors are reported to Crashlytics and also as an event
                reportError(json);
                reportEvent(json);
                break;
            case "inAppRate":
                rateApp();
                break;
            case "AppStoreRate":
                rateOnAppStore();
                break;
            case "getAdRemoteConfig":
                getAdRemoteConfig(callBack);
                break;
            case "clickAdRemoteConfig":
                openExternalUrl(json);
                break;
            case "openNavigate":
                openNavigation(json);
                break;
            case "openSalesPage":
                openSalesPage();
                break;
            case "firebaseEvents":
                reportEvent(json);
                break;
            case "openTimePicker":
                openTimePicker(json);
                break;
            case "googlePayAuth":
                googlePayAuth(json);
                break;
            case "googlePayInit":
                googlePayInit(json);
                break;
            case "applePayAuth":
                applePayAuth();
                break;
            case "applePayResult":
                applePayResult();
                break;
            case "log":
                logMessage(data);
                break;
            case "shareGuideShow":
                showShareGuide(json);
                break;
            case "shareGuideHide":
                hideShareGuide(json);
                break;
            case "getShopDistance":
                getShopDistance(json);
                break;
            case "checkNetworking":
                checkNetworking();
                break;
            case "h5OpenPage":
                openHtmlPage(data);
                break;
            case "openPresentPage":
                openPresentPage(data);
                break;
            case "isHasSliderFile":
                hasSliderFile(json);
                break;
            case "deleteSliderFile":
                deleteSliderFiles(json);
                break;
            case "saveSliderFile":
                saveSliderFileInfo(json);
                break;
            // The promotion page is started on the calling thread before the popup release is
            // posted to the UI thread.
            case "activeSeeDetail":
                openPromotionPage();
                closePopup();
                break;
            case "openRichTextPage":
                showHtmlContent(json);
                break;
            case "uploadAppPermission":
                uploadAppPermission();
                break;
            case "openShopList":
                openStoreList(json);
                break;
            // The openHtmlPage request goes to requestApi. The private openHtmlPage method serves
            // h5OpenPage instead.
            case "openHtmlPage":
                requestApi(json);
                break;
            // Unknown names are only logged, and no callback is called.
            default:
                LogUtils.log("no match method to invoke: " + method);
                break;
        }
    }

    /**
     * Opens MainActivity on the index page with tabFlag 1. It forwards this activity's
     * noticeConsumeResult extra only when that extra is non-empty.
     */
    public void openIndexPage(){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", Constants.getIndexPageUrl());
        intent.putExtra("tabFlag", 1);

        String backData = ((Activity)context).getIntent().getStringExtra("noticeConsumeResult");
        if (backData != null && backData.length() > 0) {
            intent.putExtra("noticeConsumeResult", backData);
        }

        context.startActivity(intent);
    }


    /**
     * openPage leaves the animations unset, so openWebPage uses its default pair.
     */
    public void openPage(String jsonString) {
        openWebPage(jsonString, null, null);
    }

    /**
     * Opens ABaseActivity with the url, title, button types and params from the request, and
     * records the url in AppSession as the current url. Missing button types become 0.
     */
    public void openWebPage(String jsonString, Integer animIn, Integer animOut) {
        // ignore the same request repeated within 500 ms
        if(jsonString.equals(lastPageUrl) && System.currentTimeMillis() - lastOpenTime < 500) {
            return;
        }
        lastPageUrl = jsonString;
        lastOpenTime = System.currentTimeMillis();
        JSONObject json = JSON.parseObject(jsonString);
        String url = json.getString("url");
        AppSession.getInstance().setCurrentUrl(url);
        String title = json.getString("title");
        int leftBtnType = json.getIntValue("leftBtnType");
        int rightBtnType = json.getIntValue("rightBtnType");
        String params = json.getString("params");

        Intent intent = new Intent(context, ABaseActivity.class);
        String fixedUrl = (!url.startsWith("http")) ? "file:///android_asset/page" + url : url;
        intent.putExtra("url", fixedUrl);
        intent.putExtra("title", title);
        intent.putExtra("leftBtnType", leftBtnType);
        intent.putExtra("rightBtnType", rightBtnType);
        intent.putExtra("params", params);
        // Animation indexes 3 and 2 are used unless both are given, so if only one is given, both
        // fall back to the defaults.
        if(animIn == null || animOut == null) {
            intent.putExtra("animInIndex", 3);
            intent.putExtra("animOutIndex", 2);
        } else {
            intent.putExtra("animInIndex", animIn);
            intent.putExtra("animOutIndex", animOut);
        }

        context.startActivity(intent);
    }
}
