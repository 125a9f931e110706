/*
 * Hosts the app's main screen: a tab bar that swaps between web view pages, where the index page
 * comes from the layout and the other tab pages are created on first use and reloaded on later
 * visits. The inherited webView field holds the page most recently shown, and network replies,
 * deep links and the logout callback push data into that page or into the kept tab pages. The
 * chosen tab lives in the static selectedTabFlag, which onNewIntent can set and onResume replays
 * through the tab bar, with skipNextSelect letting that replay past the duplicate check in
 * onTabSelected. A static lifecycle callback counts started activities to track foreground state
 * and to refresh the ongoing-order badge on the shared static tab bar. Push extras, dynamic links
 * and stored popups can each open a web URL or a landing page in ABaseActivity.
 */
package io.ubt.alaeat.customer.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.luck.picture.lib.tools.ToastUtils;

import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.core.LogoutReceiver;
import io.ubt.alaeat.customer.core.page.MiniAppPage;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.sdk.rate.RateHelper;
import io.ubt.alaeat.customer.component.fragment.BottomSheet;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.analytics.Analytics;
import io.ubt.alaeat.customer.platform.vo.PopupBean;
import io.ubt.alaeat.customer.util.ActivityStack;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.DialogUtils;
import io.ubt.alaeat.customer.util.LocationSettingsHelper;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.PushTokenManager;
import io.ubt.alaeat.customer.util.ScreenMetrics;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.view.TabBar;
import io.ubt.alaeat.customer.view.TitleBar;
import io.ubt.alaeat.customer.view.WebViewPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements TabBar.OnTabSelectedListener {

    /**
     * Number of activities started but not yet stopped, kept by lifecycleCallbacks; zero means no
     * activity of the app is visible.
     */
    private static int activityCount = 0;
    /**
     * Static, so the chosen tab outlives this activity instance. -1 means no tab has been shown
     * yet, and onResume then falls through to the index tab.
     */
    private static int selectedTabFlag = -1;

    public static boolean inForeground = false;
    /**
     * Static and set true at the end of every back press, so the first back press after the class
     * loads only arms the exit flow and does nothing else.
     */
    public static boolean backPressArmed = false;
    /**
     * Static so the lifecycle callback can reach the badge without an activity reference. It is
     * null until initViews runs, and each new MainActivity replaces it.
     */
    public static TabBar tabBar;

    /**
     * Counts starts and stops across activities and refreshes the order badge on every start. It
     * has an effect only once it is registered with the Application.
     */
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Keeps ActivityStack in step with destroyed activities, since onCreate calls
            // finishAll on that stack and then pushes itself.
            ActivityStack.getInstance().remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from 0 to 1 started activities marks the app as in the foreground;
            // starts that follow while another activity is visible only raise the count.
            if (MainActivity.activityCount == 0) {
                MainActivity.inForeground = true;
            }
            MainActivity.activityCount++;
            // Every activity start re-reads the ongoing order count for a stored user, so the
            // badge is fresh after returning from any screen.
            UserInfoManager manager = UserInfoManager.getInstance(activity);
            if (manager.getUserInfo() != null) {
                RemoteApi.getInstance().getOngoingOrders(activity, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only a reply with code 26 is used: the size of its "result" array
                        // becomes the badge number, so an array of three orders shows 3. Replies
                        // with other codes leave the badge as it was.
                        if (msg.what == 26) {
                            JSONObject result = (JSONObject) msg.obj;
                            JSONArray orderList = result.getJSONArray("result");
                            int count = orderList.size();
                            if (MainActivity.tabBar != null) {
                                MainActivity.tabBar.badge.setCount(count);
                                MainActivity.tabBar.refresh();
                            }
                        }
                        return false;
                    }
                }));
            } else {
                // With no stored user the badge is cleared to zero instead of querying orders.
                if (MainActivity.tabBar != null) {
                    tabBar.badge.setCount(0);
                    MainActivity.tabBar.refresh();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the last started activity stops, the count returns to 0 and the app is marked
            // as in the background.
            MainActivity.activityCount--;
            if (MainActivity.activityCount == 0) {
                MainActivity.inForeground = false;
            }
        }
    };

    /**
     * Label of the extra tab, set from the app config reply. While it stays empty the tab is
     * hidden and isActiveNameSet returns false.
     */
    private String activeName = "";

    private WebViewPage indexPage;
    private WebViewPage orderPage;
    private WebViewPage recentPage;
    private WebViewPage minePage;
    private WebViewPage dealsPage;

    private TitleBar titleBar = null;
    private LinearLayout statusBar = null;

    /**
     * True during the 3 second window after an armed back press. While set, openPresentedPage and
     * openWebPage do nothing and a second back press leaves the screen.
     */
    private boolean exitPending = false;
    /**
     * Receives the delayed message 2 sent from onBackPressed and clears exitPending through
     * handleExitMessage.
     */
    private final Handler exitHandler = new Handler(msg -> handleExitMessage(msg));

    private LogoutReceiver logoutReceiver;
    /**
     * The sheet last built by showPopupDialog, kept so that a new call can tell whether a popup is
     * already on screen.
     */
    private BottomSheet popupSheet;

    /**
     * Reads the launch intent: defaultBgResId is -1 when the extra is missing, which gives a plain
     * colour background instead of an image resource.
     */
    private void initViews() {
        int defaultBgResId = this.getIntent().getIntExtra("defaultBgResId", -1);
        ImageView imgDefaultBg = findViewById(R.id.imgDefaultBg);
        if (defaultBgResId == -1) {
            imgDefaultBg.setImageDrawable(new ColorDrawable(this.getResources().getColor(R.color.img_default_bg)));
        } else {
            imgDefaultBg.setImageResource(defaultBgResId);
        }
        titleBar = findViewById(R.id.titleBar);
        statusBar = findViewById(R.id.statusBar);
        // Assigns the shared static tab bar, so the lifecycle callback and loadPointsConfig update
        // this instance's bar from here on.
        tabBar = findViewById(R.id.tabBar);
        tabBar.setListener(this);
        // index page
        this.indexPage = findViewById(R.id.indexPage);
        // A "url" extra replaces the default index page address, which is how an intent can open
        // MainActivity on another page.
        String url = this.getIntent().getStringExtra("url");
        if (url == null) {
            url = Constants.getIndexPageUrl();
        }
        this.indexPage.openUrl(url);
        // Points webView at the index page before any tab is chosen, so loadPointsConfig and
        // onTabSelected have a page to act on from the start.
        this.webView = this.indexPage;
    }

    /**
     * Shows the page for a tab number from 1 to 5. The status bar view is hidden first and made
     * visible again only for tab 5. Each case resets the title bar, shows its page and picks a
     * light or dark status bar by app flavor; other numbers change no page but are still recorded
     * as the selected tab.
     */
    private void showTab(int index) {
        this.statusBar.setVisibility(View.GONE);
        // 根据tab index显示对应页面
        switch (index) {
            case 1: // index
                titleBar.reset();
                showIndexPage();
                // The index tab gets a light status bar only for the flavor ids in this list; any
                // other flavor gets a dark one.
                if (Constants.getAppFlavor().getFlavorId() == 6 || Constants.getAppFlavor().getFlavorId() == 11 ||
                        Constants.getAppFlavor().getFlavorId() == 23 || Constants.getAppFlavor().getFlavorId() == 13 ||
                        Constants.getAppFlavor().getFlavorId() == 14 || Constants.getAppFlavor().getFlavorId() == 25 ||
                        Constants.getAppFlavor().getFlavorId() == 28 || Constants.getAppFlavor().getFlavorId() == 27 ||
                        Constants.getAppFlavor().getFlavorId() == 10 || Constants.getAppFlavor().getFlavorId() == 30 ||
                        Constants.getAppFlavor().getFlavorId() == 31 || Constants.getAppFlavor().getFlavorId() == 40 ||
                        Constants.getAppFlavor().getFlavorId() == 42 || Constants.getAppFlavor().getFlavorId() == 43  ||
                        Constants.getAppFlavor().getFlavorId() == 47
                ){
                    setLightStatusBar(true);
                }else {
                    setLightStatusBar(false);
                }
                // The stored popup is offered only when the index tab is shown, including each
                // time onResume reselects it.
                showPopupDialog();
                break;
            case 2:
                titleBar.reset();
                showOrderPage();
                // The order tab uses its own list of flavor ids, which differs from the index
                // tab's list.
                if (Constants.getAppFlavor().getFlavorId() == 6 || Constants.getAppFlavor().getFlavorId() == 11 ||
                        Constants.getAppFlavor().getFlavorId() == 23 ||
                        Constants.getAppFlavor().getFlavorId() == 19 || Constants.getAppFlavor().getFlavorId() == 14 ||
                        Constants.getAppFlavor().getFlavorId() == 20 || Constants.getAppFlavor().getFlavorId() == 32 ||
                        Constants.getAppFlavor().getFlavorId() == 17 || Constants.getAppFlavor().getFlavorId() == 22 ||
                        Constants.getAppFlavor().getFlavorId() == 25 || Constants.getAppFlavor().getFlavorId() == 28
                        || Constants.getAppFlavor().getFlavorId() == 27
                        || Constants.getAppFlavor().getFlavorId() == 10 || Constants.getAppFlavor().getFlavorId() == 30 || Constants.getAppFlavor().getFlavorId() == 31
                        || Constants.getAppFlavor().getFlavorId() == 42 || Constants.getAppFlavor().getFlavorId() == 43
                        || Constants.getAppFlavor().getFlavorId() == 47
                ){
                    setLightStatusBar(true);
                }else {
                    setLightStatusBar(false);
                }
                break;
            case 3:
                titleBar.reset();
                showRecentPage();
                // The recent tab is light for every flavor except id 4.
                if (Constants.getAppFlavor().getFlavorId() != 4) {
                    setLightStatusBar(true);
                } else {
                    setLightStatusBar(false);
                }
                break;
            case 4:
                titleBar.reset();
                showMinePage();
                if (Constants.getAppFlavor().getFlavorId() == 6 || Constants.getAppFlavor().getFlavorId() == 11 ||
                        Constants.getAppFlavor().getFlavorId() == 23 || Constants.getAppFlavor().getFlavorId() == 14 ||
                        Constants.getAppFlavor().getFlavorId() == 13 || Constants.getAppFlavor().getFlavorId() == 25 ||
                        Constants.getAppFlavor().getFlavorId() == 28 || Constants.getAppFlavor().getFlavorId() == 27 ||
                        Constants.getAppFlavor().getFlavorId() == 10 || Constants.getAppFlavor().getFlavorId() == 30 ||
                        Constants.getAppFlavor().getFlavorId() == 31 || Constants.getAppFlavor().getFlavorId() == 42 ||
                        Constants.getAppFlavor().getFlavorId() == 43  || Constants.getAppFlavor().getFlavorId() == 47) {
                    setLightStatusBar(true);
                } else {
                    setLightStatusBar(false);
                }
                break;
            case 5:
                statusBar.setVisibility(View.VISIBLE);
                titleBar.reset();
                // Tab 5 is the only tab that sets a title and keeps the status bar view visible.
                titleBar.setTitle("Points History",false);
                showDealsPage();
                setLightStatusBar(true);
                break;
            default:
                break;
        }
        // Recording the index and clearing skipNextSelect here means a later tap on the same tab
        // is ignored by onTabSelected until the next onResume.
        selectedTabFlag = index;
        skipNextSelect = false;
        Log.e("🍊",  "onItemClick    selectedTabBarFlag=" + selectedTabFlag);
    }

    /**
     * The index page always exists from the layout, so it is reloaded on every visit instead of
     * being created.
     */
    private void showIndexPage() {
        this.indexPage.reloadPage();
        this.webView = this.indexPage;
        this.webView.show();
    }

    /**
     * Builds a location prompt. The positive button opens the system location settings when the
     * location service is off, and the app's settings page when it is on. The negative button only
     * closes the dialog.
     */
    private void showLocationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.dialog_location_title))
                .setMessage(getResources().getString(R.string.dialog_location_message))
                .setPositiveButton(getResources().getString(R.string.dialog_location_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceLocationHelper.getInstance(MainActivity.this).isLocationEnabled()) {
                            LocationSettingsHelper.openLocationSettings(MainActivity.this);
                        } else {
                            LocationSettingsHelper.openAppSettings(MainActivity.this);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.dialog_location_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        // Called after show() because the dialog's window is set up by then.
        DialogUtils.setupWindow(dialog.getWindow());
    }

    /**
     * The first visit creates and loads the order page; later visits reload the existing page.
     */
    private void showOrderPage() {
        if (this.orderPage == null) {
            String url = "file:///android_asset/page/view/order.html";
            this.orderPage = createWebPage(url);
        } else {
            this.orderPage.reloadPage();
        }

        this.webView = this.orderPage;

        // When the session has order status 2 and a pending flag, the page jumps to the menu once,
        // and the flag is cleared so the next visit does not jump again.
        if (AppSession.getInstance().getOrderStatus() == 2 && AppSession.getInstance().isOrderPending() == true) {
            this.webView.goToMenu();
            AppSession.getInstance().setOrderPending(false);
        }
        // Logs an order_click event with source bottom_menu on every visit to the order tab,
        // including the reselection done by onResume.
        Bundle bundle = new Bundle();
                bundle.putString("source","bottom_menu");
        Analytics.getInstance().trackEvent("order_click", bundle);
        this.webView.show();
    }

    private void showRecentPage() {
        if (this.recentPage == null) {
            String url = "file:///android_asset/page/view/recent.html";
            this.recentPage = createWebPage(url);
        } else {
            this.recentPage.reloadPage();
        }
        Analytics.getInstance().trackEvent("history_orders", null);
        this.webView = this.recentPage;
        this.webView.show();
    }

    /**
     * Notifies whichever page webView holds, not only the recent page, that it has appeared; it
     * does nothing while webView is null.
     */
    public void showRecentPageAndRefresh() {
        if (this.webView != null){
            this.webView.notifyViewAppear();
        }
    }

    private void showMinePage() {
        if (this.minePage == null) {
            String url = "file:///android_asset/page/view/mine.html";
            this.minePage = createWebPage(url);
        } else {
            this.minePage.reloadPage();
        }

        this.webView = this.minePage;
        this.webView.show();
    }

    private void showDealsPage() {
        if (this.dealsPage == null) {
            String url = "file:///android_asset/page/view/deals-entries.html";
            this.dealsPage = createWebPage(url);
        } else {
            this.dealsPage.reloadPage();
        }

        this.webView = this.dealsPage;
        this.webView.show();
    }

    public void checkLocationPermission() {
        // The dialog appears only when both fine and coarse location are denied; either permission
        // alone is enough to skip it.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showLocationDialog();
        }
    }

    private void removePopup(PopupBean bean) {
        // SP_POPUP_LIST stores popups as a JSON array. The entry whose id matches bean is dropped
        // and the array is written back. If several match, the last one wins; if none does, the
        // array stays as it was.
        String popupListJson = (String) SharedPrefsHelper.get(this, "SP_POPUP_LIST", "");
        if (!TextUtils.isEmpty(popupListJson)) {
            Log.e("【接口日志POP日志】", "🔥" + popupListJson);
            List<PopupBean> list = JSON.parseArray(popupListJson, PopupBean.class);
            if (list != null && list.size() > 0) {
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    PopupBean item = list.get(i);
                    if (bean.getId().equals(item.getId())) {
                        index = i;
                    }
                }
                if (index != -1) {
                    list.remove(index);
                }
                String updatedJson = JSON.toJSONString(list);
                Log.e("【移除POP日志】", updatedJson + "");
                SharedPrefsHelper.put(this, "SP_POPUP_LIST", updatedJson);
            }

        }
    }

    /**
     * Fetches the app config. A reply with code 39 stores the points config and channel setting in
     * AppSession, pushes default data into the current page, and sets the extra tab label. It runs
     * in onCreate and on every onResume.
     */
    private void loadPointsConfig() {
        RemoteApi.getInstance().getAppConfig(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 39) {
                    JSONObject result = (JSONObject) msg.obj;
                    JSONObject pointsConfig = result.getJSONObject("pointsConfig");
                    JSONObject channelSetting = result.getJSONObject("channelSetting");
                    AppSession.getInstance().setPointsConfig(pointsConfig);
                    AppSession.getInstance().setChannelSetting(channelSetting);
                    Log.e("网页空指针","网页对象mWebView="+webView);
                    if(webView!=null) {
                        webView.setDefaultData();
                    }
                    boolean showRedeem = result.getBooleanValue("showPointRedeem");
                    boolean showGiftCard = result.getBooleanValue("showGiftCard");
                    // A shown gift card gives "REWARDS & DEALS" whatever the redeem flag; redeem
                    // alone gives "REWARDS". With neither flag set, activeName keeps its previous
                    // value, so a label from an earlier reply stays.
                    if ((showGiftCard == true && showRedeem == true) || (showGiftCard == true && showRedeem == false)) {
                        activeName = "REWARDS & DEALS";
                    } else if (showGiftCard == false && showRedeem == true) {
                        activeName = "REWARDS";
                    }

                    // Goes through the static tab bar; the tab is visible exactly when the label
                    // is non-empty.
                    MainActivity.tabBar.setActiveName(activeName);
                    MainActivity.tabBar.setActiveVisible(!TextUtils.isEmpty(activeName));
                }
                return false;
            }
        }));
    }

    /**
     * Looks up a landing page by id; an empty or null id sends no request. A reply with code 43
     * and non-empty htmlString opens ABaseActivity with the HTML as "data" and the page name as
     * title, and any other reply opens nothing.
     */
    private void openLandingPage(String id) {
        if (!TextUtils.isEmpty(id)) {
            RemoteApi.getInstance().getLandingPage("" + id, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 43) {
                        JSONObject result = (JSONObject) msg.obj;
                        String content = result.getString("htmlString");
                        String name = result.getString("name");
                        if (content != null && !TextUtils.isEmpty(content)) {
                            Intent intent = new Intent(MainActivity.this, ABaseActivity.class);
                            intent.putExtra("defaultBgResId", 0);
                            intent.putExtra("data", content);
                            intent.putExtra("leftBtnType", 1);
                            intent.putExtra("animOutIndex", 0);
                            intent.putExtra("title", name);
                            String params = "{\"isShowUseNow\":false}";
                            intent.putExtra("params", params);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                    return false;
                }
            }));
        }
    }

    private void showPopupDialog() {
        // One popup sheet at a time: the index tab is shown again on every resume.
        if (popupSheet != null && popupSheet.isShowing()) {
            return;
        }
        // Reads the same stored popup list that removePopup rewrites, and offers only its first
        // entry.
        String popupListJson = (String) SharedPrefsHelper.get(MainActivity.this, "SP_POPUP_LIST", "");
        Log.e("【POP日志】", "获取到本地数据🔥" + popupListJson);
        if (!TextUtils.isEmpty(popupListJson)) {
            List<PopupBean> list = JSON.parseArray(popupListJson, PopupBean.class);
            if (list != null && list.size() > 0) {
                PopupBean popup = list.get(0);
                if (popup != null) {
                    // An entry without an image URL shows nothing, and entries after it are not
                    // reached until it is removed.
                    if (!TextUtils.isEmpty(popup.getImageUrl())) {
                        Log.e("【POP日志】", "图片URL🔥" + popup.getImageUrl());
                        View popupView = View.inflate(this, R.layout.view_popup_dialog_self_notification, null);
                        ImageView ivActive = popupView.findViewById(R.id.iv_active);
                        ImageView ivCancel = popupView.findViewById(R.id.iv_cancel);
                        // Rounds the image corners by 20 pixels before Glide puts it into the
                        // sheet.
                        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(20));
                        Glide.with(this).load(popup.getImageUrl()).apply(options).into(ivActive);
                        final BottomSheet sheet = BottomSheet.create(this, popupView);
                        popupSheet = sheet;
                        ivActive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Link type 1 opens a web URL and type 2 a landing page; both
                                // dismiss the sheet and drop the popup from storage. Any other
                                // type makes the tap do nothing and the sheet stays open.
                                switch (popup.getLinkType()) {
                                    case 1:
                                        sheet.dismiss();
                                        removePopup(popup);
                                        openUrl(popup.getLinkUrl(), " ");
                                        break;
                                    case 2:
                                        sheet.dismiss();
                                        openLandingPage(popup.getLinkLandingPageId());
                                        removePopup(popup);
                                        break;
                                }
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing before the new call lets isShowing be false again, so
                                // the next stored popup appears at once; the chain ends when the
                                // list is empty.
                                removePopup(popup);
                                sheet.dismiss();
                                showPopupDialog();
                            }
                        });
                        // The sheet is three quarters of the screen width, for example 810 pixels
                        // on a 1080 pixel wide screen.
                        sheet.setWidth(ScreenMetrics.getInstance(this).getWidth() * 3 / 4, false);
                        // Not cancelable, so only the two image views close it.
                        sheet.setCancelable(false);
                        sheet.setDimBehind(true);
                        sheet.show(BottomSheet.POSITION_BOTTOM);
                    }
                }
            }
        }
    }

    /**
     * Creates a full-size web page inside viewContent and starts loading it. The page stays
     * attached and is shown or hidden by later tab switches rather than removed.
     */
    private WebViewPage createWebPage(String url) {
        WebViewPage webPage = new WebViewPage(this, null);
        webPage.openUrl(url);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout viewContent = findViewById(R.id.viewContent);
        viewContent.addView(webPage, lp);
        return webPage;
    }

    /**
     * Acts only when the "cloud_push" extra equals "cloud_push". linkType "1" opens linkUrl, "2"
     * opens the landing page named by linkH5PageId, and a missing or other linkType does nothing.
     * It runs for the launch intent in onCreate and for each intent in onNewIntent.
     */
    private void handleCloudPush(Intent intent) {
        Log.e("【启动日志111🔥】", intent.getStringExtra("cloud_push") + "  " + intent.getStringExtra("name"));
        String cloud_push = intent.getStringExtra("cloud_push");
        if (!TextUtils.isEmpty(cloud_push)) {
            if ("cloud_push".equals(cloud_push)) {
                String linkType = intent.getStringExtra("linkType");
                String linkUrl = intent.getStringExtra("linkUrl");
                String linkH5PageId = intent.getStringExtra("linkH5PageId");
                String name = intent.getStringExtra("name");
                switch (linkType == null ? "" : linkType) {
                    case "1":
                        openUrl(linkUrl, " ");
                        break;
                    case "2":
                        openLandingPage(linkH5PageId);
                        break;
                }
            }
        }
    }

    /**
     * Opens only non-empty URLs that start with "http", which also covers "https"; anything else
     * is ignored. Callers here pass a single space as the title.
     */
    private void openUrl(String url, String title) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            Intent intent = new Intent(this, ABaseActivity.class);
            intent.putExtra("defaultBgResId", 0);
            intent.putExtra("url", url);
            intent.putExtra("leftBtnType", 1);
            intent.putExtra("animOutIndex", 0);
            intent.putExtra("title", title);
            String params = "{\"isShowUseNow\":false}";
            intent.putExtra("params", params);
            this.startActivity(intent);
        }
    }

    /**
     * Resolves a Firebase dynamic link from the given intent and applies its query parameters. The
     * listeners are passed this activity, so they are scoped to its lifecycle. It runs on every
     * onResume, so the same intent's link can be handled again on each return to this screen.
     */
    private void handleDynamicLink(Intent intent) {

        UserInfoManager manager = UserInfoManager.getInstance(context);
        UserInfoManager.UserInfo userInfo = manager.getUserInfo();
        Log.e("【短链接】", "开始了" + JSON.toJSONString(intent.getDataString()));
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        Log.e("【短链接】", "返回了！！！" + JSON.toJSONString(data));
                        // Clearing the session's current activity stops onResume from handling
                        // that activity's intent again.
                        AppSession.getInstance().setCurrentActivity(null);
                        if (data != null) {
                            Uri deepLink = data.getLink();
                            if (deepLink != null) {
                                Log.e("【短链接】", "有链接！！！");
                                // A debug=1 query parameter shows the whole link in a toast.
                                if ("1".equals(deepLink.getQueryParameter("debug"))) {
                                    Toast toast = Toast.makeText(MainActivity.this, deepLink.toString(), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                UserInfoManager manager = UserInfoManager.getInstance(MainActivity.this.context);
                                UserInfoManager.UserInfo userInfo = manager.getUserInfo();

                                Map<String, String> params = new HashMap<>();

                                // Copies every query parameter; for a repeated name
                                // getQueryParameter returns the first value, so later values are
                                // dropped.
                                for (String key : deepLink.getQueryParameterNames()) {
                                    params.put(key, deepLink.getQueryParameter(key));
                                }
                                Log.e("【短链接】", " userInfo=" + userInfo);
                                if (userInfo != null) {
                                    Log.e("【短链接】", " isLogin=" + userInfo.getIsLogin());
                                }
                                // Login from the link is tried only when there is no stored user
                                // or the user is not logged in, and only if both id and type are
                                // present.
                                if (userInfo == null || (userInfo != null && userInfo.getIsLogin() != 1)) {
                                    if (params.get("id") != null && params.get("type") != null) {
                                        handleLoginParams(params);
                                    }
                                }
                                // Each link value is written into the page's local storage 500 ms
                                // later on the main thread, into whichever page webView holds at
                                // that moment. diningType goes through Integer.valueOf, so "2" is
                                // stored as the JSON number 2.
                                if (params.get("diningType") != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (MainActivity.this.webView != null) {
                                                JSONObject item = new JSONObject();
                                                item.put("key", "diningType");
                                                item.put("value", JSON.toJSONString(Integer.valueOf(params.get("diningType"))));
                                                MainActivity.this.webView.setLocalStorageItem(item.toJSONString());
                                            }
                                        }
                                    }, 500);
                                }
                                // A type of redeem-gift-card is stored under the key "type".
                                if (params.get("type") != null && params.get("type").equals("redeem-gift-card")) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (MainActivity.this.webView != null) {
                                                JSONObject item = new JSONObject();
                                                item.put("key", "type");
                                                item.put("value", "redeem-gift-card");
                                                MainActivity.this.webView.setLocalStorageItem(item.toJSONString());
                                            }
                                        }
                                    }, 500);
                                }
                                // mid is stored as menuId, and once the page confirms the write,
                                // MainActivity is started again with the order page URL and
                                // tabFlag 2, which onNewIntent reads to select the order tab.
                                if (params.get("mid") != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (MainActivity.this.webView != null) {
                                                JSONObject item = new JSONObject();
                                                item.put("key", "menuId");
                                                item.put("value", params.get("mid"));
                                                MainActivity.this.webView.setLocalStorageItemWithCallback(item.toJSONString(), value -> {
                                                    openOrderTab(value);
                                                });
                                            }
                                        }

                                        private void openOrderTab(String value) {
                                            Intent toOrderDetails = new Intent(MainActivity.this.context, MainActivity.class);
                                            toOrderDetails.putExtra("url", "file:///android_asset/page/view/order.html");
                                            toOrderDetails.putExtra("tabFlag", 2);
                                            startActivity(toOrderDetails);
                                        }
                                    }, 500);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("【短链接】", "失败了！！！");
                        Log.w("LauncherActivity", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * A failed token task is logged and nothing is saved; a successful non-null token goes to
     * PushTokenManager.
     */
    private void handleFirebaseToken(Task<String> task) {
        if (!task.isSuccessful()) {
            LogUtils.error("Firebase Token Error", task.getException());
            return;
        }
        if (task.getResult() != null) {
            String token = task.getResult();
            Log.i("token", token);
            PushTokenManager.getInstance(getApplicationContext()).saveToken(token);
        }
    }

    private void handleLoginParams(Map<String, String> params) {
        LoginChecker.loginWithParams(this, params);
    }

    /**
     * On a logout broadcast, Global.logout() runs in the recent and order pages if they have been
     * created; the other tab pages are not told, and the script results are ignored.
     */
    private LogoutReceiver.LogoutCallback logoutCallback = new LogoutReceiver.LogoutCallback() {
        @Override
        public void onLogout() {
            Log.e("【🧣清空购物车】","调用了web退出");
            if (recentPage != null) {
                recentPage.evaluateJavascript("javascript:Global.logout();", result -> {
                });
            }
            if (orderPage != null) {
                orderPage.evaluateJavascript("javascript:Global.logout();", result -> {
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // finishAll runs before this activity is pushed, so earlier activities on the stack close
        // while this one stays.
        ActivityStack.getInstance().finishAll();

        this.initViews();

        // Defaults when extras are missing: enter animation 3, exit animation 2 and start-up
        // number 4. The in-app rating prompt runs only when StartUpNumber is 3.
        int animInIndex = getIntent().getIntExtra("animInIndex", 3);
        int animOutIndex = getIntent().getIntExtra("animOutIndex", 2);
        int startUpNumber = getIntent().getIntExtra("StartUpNumber", 4);
        this.setActivityAnim(animInIndex, animOutIndex);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleFirebaseToken(task));

        logoutReceiver = new LogoutReceiver(this.logoutCallback);
        IntentFilter filter = new IntentFilter("LOG_OUT_BROADCAST");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // unregistering fails.
        registerReceiver(logoutReceiver, filter);
        tabBar.badge.setCount(0);
        tabBar.refresh();
        ActivityStack.getInstance().push(this);
        // 广播启动成功
        Intent broadcastIntent = new Intent();
        // Tells local listeners that the main screen now exists.
        broadcastIntent.setAction("io.ubt.alaeat.customer.MAIN_ACTIVITY_CREATED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

        if (startUpNumber == 3) {
            RateHelper.rateInApp(context, this);
        }
        // The extra tab stays hidden until loadPointsConfig gets a reply that sets a label.
        tabBar.setActiveVisible(false);
        loadPointsConfig();

        this.handleCloudPush(getIntent());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * A tap on the tab already shown is ignored, unless onResume has set skipNextSelect. For
     * example, tapping tab 2 while on tab 2 does nothing, but the selectOrder call from onResume
     * goes through and reloads the order page. The current page is hidden before the new one is
     * shown.
     */
    @Override
    public void onTabSelected(int index) {
        if (!skipNextSelect && selectedTabFlag == index) {
            Log.e("🍊", "去重    selectedTabBarFlag=" + selectedTabFlag);
            return;
        }
        if (this.webView != null) {
            this.webView.hide();
        }
        showTab(index);
    }

    /**
     * Opens a presented page unless the exit window is open or the activity is destroyed. Type 1
     * is the default; "presentStyle": 0 in the JSON data selects type 3. The turntable page needs
     * a logged-in user, otherwise the user is sent to login and nothing opens.
     */
    public void openPresentedPage(String url, String data) {
        if (this.exitPending || this.isDestroyed()) {
            return;
        }
        Log.e("【摊平】", "url=" + url + "    data=" + data);
        int pageType = 1;
        if (data != null) {
            JSONObject params = JSON.parseObject(data);
            if (params != null && params.containsKey("presentStyle")) {
                int style = params.getInteger("presentStyle");
                if (style == 0) {
                    pageType = 3;
                }
            }
        }
        if (url.equals("/view/turntable.html")) {
            if (!LoginChecker.isLoggedIn(context)) {
                LoginChecker.redirectToLogin(context);
                return;
            }
            AppSession.getInstance().setTurntableOpen(true);
        }
        MiniAppPage page = PageFactory.getInstance().createPage(pageType, this, url, data);
        page.setPresentMode();
        page.show();
    }

    /**
     * Like openPresentedPage but always type 1 in normal mode, without a data or login check.
     */
    public void openWebPage(String url, String data) {
        if (this.exitPending || this.isDestroyed()) {
            return;
        }
        int pageType = 1;
        MiniAppPage page = PageFactory.getInstance().createPage(pageType, this, url, data);
        page.setNormalMode();
        page.show();
    }

    /**
     * Releases the page held by PageFactory and reloads the current tab page.
     */
    public void resumeWebPage() {
        PageFactory.getInstance().release();
        if (this.webView != null) {
            this.webView.reloadPage();
        }
    }

    /**
     * Releases the page held by PageFactory and has the current tab page check its delivery
     * address instead of reloading.
     */
    public void destroyWebPage() {
        PageFactory.getInstance().release();
        if (this.webView != null) {
            this.webView.checkDeliveryAddress();
        }
    }

    public boolean isActiveNameSet() {
        return !TextUtils.isEmpty(this.activeName);
    }

    /**
     * Set by onResume and cleared by showTab, so exactly one selection after a resume can repeat
     * the current tab.
     */
    private boolean skipNextSelect = false;

    /**
     * Replays the stored tab through the tab bar, where -1, 1 or any other number gives the index
     * tab, then reloads the config and handles dynamic links from the session's current activity
     * and from this activity's own intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        skipNextSelect = true;
        Log.e("🍊", "onResume    selectedTabBarFlag=" + selectedTabFlag);
        switch (selectedTabFlag) {
            case 2:
                tabBar.selectOrder();
                break;
            case 3:
                tabBar.selectRecent();
                break;
            case 4:
                tabBar.selectMine();
                break;
            case 5:
                tabBar.selectDeals();
                break;
            default:
                tabBar.selectIndex();
                break;
        }
        this.loadPointsConfig();
        if (AppSession.getInstance().getCurrentActivity() != null) {
            this.handleDynamicLink(AppSession.getInstance().getCurrentActivity().getIntent());
        }
        this.handleDynamicLink(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing or zero tabFlag keeps the current tab; a non-zero one takes effect at the next
        // onResume. getIntent() still returns the launch intent, so the handleDynamicLink call in
        // onResume does not see this intent.
        int toFlag = intent.getIntExtra("tabFlag", 0);
        if (toFlag != 0) {
            selectedTabFlag = toFlag;
            Log.e("🍊",  "onNewIntentAfter    selectedTabBarFlag=" + selectedTabFlag);
        }
        this.handleCloudPush(intent);
    }

    @Override
    public void onBackPressed() {
        // Once armed, the first press shows a notice and opens a 3 second window, and a press
        // inside it runs the default back action. For example, presses at 0 s and 2 s leave the
        // screen, while presses at 0 s and 4 s show the notice twice.
        if (backPressArmed) {
            if (!exitPending) {
                exitPending = true;
                ToastUtils.s(MainActivity.this, MainActivity.this.getResources().getString(R.string.msg_exit_notice));
                exitHandler.sendEmptyMessageDelayed(2, 3000);
            } else {
                super.onBackPressed();
            }
        }
        backPressArmed = true;
    }

    /**
     * Message 2 ends the exit window; returning false leaves other handling of the message
     * unchanged.
     */
    private boolean handleExitMessage(Message msg) {
        if (msg.what == 2) {
            exitPending = false;
        }
        return false;
    }
}
