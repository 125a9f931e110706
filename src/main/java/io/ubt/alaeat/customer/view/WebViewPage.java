/*
 * A WebView that hosts the app's bundled HTML pages and some remote ones, sending app state to
 * page scripts through a Global object and receiving calls through three named JavaScript bridges.
 * After each page finishes it waits briefly, hides the loading overlay, pushes session, device and
 * user data, and then calls the page's init with any params from the hosting Activity's intent;
 * reloadPage resends this data when the page is shown again. needInit gates most of these pushes.
 * Remote loads show a timed loading overlay, cached slider files are served from disk, and some
 * link types go to other apps. On detach the view is destroyed unless it shows one of three pinned
 * pages.
 */
package io.ubt.alaeat.customer.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.ubt.alaeat.customer.App;
import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.core.jsbridge.CookieBridge;
import io.ubt.alaeat.customer.jsbridge.JsBridge;
import io.ubt.alaeat.customer.core.jsbridge.UserBridge;
import io.ubt.alaeat.customer.core.listener.TitleBarActionListener;
import io.ubt.alaeat.customer.core.page.MiniAppPage;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.component.fragment.RemoteConfigHelper;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.SliderFileManager;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.platform.vo.DefaultAddressInfo;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.ActivityStack;
import io.ubt.alaeat.customer.util.ApiKeyHelper;
import io.ubt.alaeat.customer.util.AppPreferences;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceInfo;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.util.SystemBarConfig;
import io.ubt.alaeat.customer.util.UrlHistory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewPage extends WebView implements TitleBarActionListener {
    public Context context;
    /**
     * Kept so native code can reach the "sdk" bridge through getSdkJsInterface.
     */
    private JsBridge sdkInterface;
    protected TitleBar titleBar;
    private WebViewClient pageClient = new PageClient();
    private boolean visible;
    /**
     * When false, reloadPage, setDefaultData, notifyViewAppear, the script call in
     * setUserDefaultData and the init calls in runPageInit all skip their work.
     */
    private boolean needInit = true;
    /**
     * Set true in the constructor; when true, detaching removes currentUrl from UrlHistory.
     */
    private boolean reportOnDetach;
    private Handler handler = new Handler();
    /**
     * The last address passed to openUrl, or null after loadHtml; it decides the pinned-page check
     * on detach and what the left title button does.
     */
    private String currentUrl;
    /**
     * Written in onPageStarted and read by isAppPage, which the bridges can call from the
     * WebView's bridge thread, hence volatile.
     */
    private volatile String startedUrl;
    /**
     * Set on the first remote page start and not reset in this class, so the timed overlay appears
     * at most once per instance.
     */
    private boolean loadTimeoutArmed;
    private FirebaseRemoteConfig remoteConfig;

    public WebViewPage(Context context) {
        this(context, null);
    }

    public WebViewPage(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public WebViewPage(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;

        configureSettings();

        // The bridges are registered before any page loads, so sdk, user and cookie exist as
        // window objects on the first page.
        sdkInterface = new JsBridge(context, this);
        addJavascriptInterface(sdkInterface, "sdk");
        addJavascriptInterface(new UserBridge(context, this), "user");
        addJavascriptInterface(new CookieBridge(context, this), "cookie");

        visible = true;
        reportOnDetach = true;

        registerDetachListener();
    }

    private void configureSettings() {
        // This is a static switch, so it enables remote debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        // Fixed at 100% so the system font-size setting does not rescale page layouts.
        getSettings().setTextZoom(100);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setMinimumFontSize(4);
        setOnLongClickListener(longClickListener);
        setWebChromeClient(chromeClient);
        setWebViewClient(pageClient);
        try {
            // Calls the same setter again through reflection; a missing method or failed call is
            // logged and ignored.
            Method method = getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(getSettings(), false);
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), e);
        }
    }

    private void registerDetachListener() {
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // 除常驻页面外，分离后销毁WebView
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (WebViewPage.this != null && WebViewPage.this.currentUrl != null &&
                                !(WebViewPage.this.currentUrl.equals("https://www.dining-hall.example/menu/sample-shop") ||
                                        WebViewPage.this.currentUrl.equals("file:///android_asset/page/view/dish-detail.html") ||
                                        WebViewPage.this.currentUrl.equals("file:///android_asset/page/view/shop-delivery-address.html"))) {
                            WebViewPage.this.stopLoading();
                            WebViewPage.this.destroy();
                        }
                    }
                });
                // The history entry is dropped immediately, even for pinned pages that are not
                // destroyed.
                if (WebViewPage.this.reportOnDetach) {
                    UrlHistory.getInstance().remove(WebViewPage.this.currentUrl);
                }
            }
        });
    }

    public void loadHtml(String html) {
        // A null currentUrl makes the left title button close the screen, and the content is not
        // recorded in UrlHistory.
        this.currentUrl = null;
        super.loadDataWithBaseURL("about：blank", html, "text/html; charset=UTF-8", null, "");
    }

    public void openUrl(String url) {
        currentUrl = url;
        Log.e("【打开URL】", "页面=" + getContext().getClass().getSimpleName() + "   url=" + url);
        // The recorded entry is removed again when the view detaches.
        UrlHistory.getInstance().record(url);
        super.loadUrl(url);
    }

    public void reloadPage() {
        if (!needInit) {
            return;
        }

        // 判断是否清空购物车全局变量
        boolean cookingGoodsCart = (boolean) SharedPrefsHelper.get(context, "SP_CLEAR_GOODS_CART", false);
        Log.e("\u3010\ud83d\udd25\ufe0f\u6e05\u7a7a\u8d2d\u7269\u8f66\u3011\u3011", "是否清空" + cookingGoodsCart);
        if (cookingGoodsCart) {
            // 清空购物车
            evaluateJavascript("javascript:Global.clearShoppingCartData();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });

            // 改变全局购物车数据为false
            SharedPrefsHelper.put(this.context, "SP_CLEAR_GOODS_CART", false);
        }

        setDefaultData();
        setUserDefaultData(this.context);
        // backData is inserted as a raw JS expression and deleted afterwards, so each stored value
        // reaches Global.onReload once.
        evaluateJavascript("javascript:Global.onReload(" + AppPreferences.getInstance().get(this.context, "backData") + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
        int pageState = AppSession.getInstance().getPageState();
        // In page states 1 and 3 the ad config is sent too. If none is cached, a fetch starts and
        // the current value, possibly null, is sent now; the fetch resends it when it completes.
        if (pageState == 1 || pageState == 3) {
            if (RemoteConfigHelper.getInstance().getAdConfig() == null) {
                fetchRemoteConfig();
            }
            evaluateJavascript("javascript:Global.refreshAdRemoteConfig(" + RemoteConfigHelper.getInstance().getAdConfig() + ");", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }

        AppPreferences.getInstance().remove(this.context, "backData");
    }

    public void setDefaultData() {
        if (!this.needInit) {
            return;
        }
        String requestUrlRoot;
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("envType", Constants.flavor);
        hashMap.put("appVersion", ApiKeyHelper.getVersionName(this.context));
        hashMap.put("appName", "brand-customer-android");
        String base = Constants.getApiBaseUrl();
        // Drops one trailing slash, so ".../v1/" becomes ".../v1" and page scripts can append
        // paths that begin with "/".
        if (base.endsWith("/")) {
            requestUrlRoot = base.substring(0, base.length() - 1);
        } else {
            requestUrlRoot = base;
        }
        hashMap.put("requestUrlRoot", requestUrlRoot);
        hashMap.put("deviceId", ApiKeyHelper.getDeviceId(this.context));

        hashMap.put("tid", Constants.getGoogleTrackingId());
        hashMap.put("oid", Constants.getAppId());
        hashMap.put("channel", AppPreferences.getInstance().get(this.context, "channel"));
        Location lastLocation = DeviceLocationHelper.getInstance(this.context).getLastLocation();
        // Without a last known location the latitude and longitude keys are left out, not sent as
        // null.
        if (lastLocation != null) {
            hashMap.put("latitude", lastLocation.getLatitude());
            hashMap.put("longitude", lastLocation.getLongitude());
        }
        AppSession instance = AppSession.getInstance();
        if (instance.hasPlace()) {
            hashMap.put("placeLat", instance.getPlace().getLatitude());
            hashMap.put("placeLng", instance.getPlace().getLongitude());
            hashMap.put("placeName", instance.getPlace().getName());
            hashMap.put("placeAddress", instance.getPlace().getAddress());
        }
        hashMap.put("supportGoogleLogin", instance.isGoogleLoginSupported());
        hashMap.put("facebookLogin", instance.isFacebookLoginEnabled());
        hashMap.put("instagramLogin", instance.isInstagramLoginEnabled());
        if (instance.getChannelSetting() != null) {
            hashMap.put("channelSetting", instance.getChannelSetting());
        }
        if (instance.getPointsConfig() != null) {
            hashMap.put("pointsConfig", instance.getPointsConfig());
        }

        Constants.AppFlavorEnum flavor = Constants.getAppFlavor();
        if (flavor != null) {
            hashMap.put("showName", flavor.getAppShowName());
            hashMap.put("company", flavor.getCompanyId());
        }

        hashMap.put("deviceInfo", DeviceInfo.getDeviceInfo());
        hashMap.put("systemVersion", DeviceInfo.getSystemVersion());
        hashMap.put("systemName", "Android");
        int bangsHight = SystemBarConfig.bangsHeight;
        // A notch height of 0 is replaced by 20, so pages always receive a non-zero top inset.
        if (bangsHight == 0) {
            bangsHight = 20;
        }
        hashMap.put("bangsHight", bangsHight);
        hashMap.put("menuType", Constants.getAppFlavor().getMenuType());

        hashMap.put("googleMapKey", "");

        // Each backslash-n pair in the JSON becomes a space and each single quote becomes "||||",
        // so the text fits inside the single-quoted JS argument; page scripts see "||||" wherever
        // the data had a quote.
        String replaceAll = new JSONObject(hashMap).toJSONString().replaceAll("\\\\n", " ").replaceAll("'", "||||");
        evaluateJavascript("javascript:Global.setDefaultData('" + replaceAll + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
        // needReloadPost and shopListClosed are one-shot values, cleared from the session once
        // written to page storage; nearestShop and selectedShop are rewritten on every call.
        if (instance.getNeedReloadPost() != null) {
            JSONObject json = new JSONObject();
            json.put("key", "needReloadPost");
            json.put("value", instance.getNeedReloadPost());
            setLocalStorageItem(json.toJSONString());
            instance.setNeedReloadPost(null);
        }
        if (instance.getNearestShop() != null) {
            JSONObject json2 = new JSONObject();
            json2.put("key", "nearestShop");
            json2.put("value", JSON.toJSONString(instance.getNearestShop(), SerializerFeature.WriteNullStringAsEmpty));
            setLocalStorageItem(json2.toJSONString());
        }
        if (instance.getSelectedShop() != null) {
            // The cart is cleared only when the session asks for it, and clearCartOnShopChange
            // then also compares the shop ids.
            if (AppSession.getInstance().shouldClearCart()) {
                clearCartOnShopChange();
            }
            AppSession.getInstance().setSelectedShopFlag(false);
            JSONObject json3 = new JSONObject();
            json3.put("key", "selectedShop");
            json3.put("value", JSON.toJSONString(instance.getSelectedShop()));
            setLocalStorageItem(json3.toJSONString());
        } else if (getUrl() != null && !getUrl().equals("file:///android_asset/page/view/order.html") && AppSession.getInstance().isSelectedShopCleared()) {
            evaluateJavascript("javascript:LocalStorage.removeItem('selectedShop');", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        if (instance.getShopListClosed() != null) {
            JSONObject closedJsonObject = new JSONObject();
            closedJsonObject.put("key", "shopListClosed");
            closedJsonObject.put("value", instance.getShopListClosed());
            setLocalStorageItem(closedJsonObject.toJSONString());
            instance.setShopListClosed(null);
        }
        LogUtils.log("******* ****setDefaultData", replaceAll);
    }

    private void clearCartOnShopChange() {
        // The shop-changed flag is reset first, so it is used up even when no cart is removed.
        // Example: previous id 7 and selected id 9 remove the cart list, while equal ids or a
        // missing id on either side keep it.
        AppSession.getInstance().setShopChanged(false);
        Store selectedShop = AppSession.getInstance().getSelectedShop();
        Store previousShop = AppSession.getInstance().getPreviousShop();
        if (selectedShop == null || selectedShop.getId() == null) {
            return;
        }
        if (previousShop != null && previousShop.getId() != null) {
            if (!selectedShop.getId().equals(previousShop.getId())) {
                evaluateJavascript("javascript:LocalStorage.removeItem('shopping_cart_data_list');", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        }
    }

    public void setNeedInit(boolean needInit) {
        this.needInit = needInit;
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        titleBar.setActionListener(this);
    }

    public void show() {
        this.visible = true;
        setVisibility(View.VISIBLE);
    }

    public void setUserDefaultData(Context context) {
        UserInfoManager.UserInfo info;
        UserInfoManager instance = UserInfoManager.getInstance(context);
        info = instance.getUserInfo();
        // A missing user becomes an empty UserInfo, so the page gets an object rather than null.
        if (info == null) {
            info = new UserInfoManager.UserInfo();
        }
        // Escaped newlines stay as backslash-n, then every backslash is doubled and quotes are
        // escaped, so the JSON survives as a single-quoted JS string. Example: O'Neil arrives as
        // O\'Neil.
        String replaceAll = JSON.toJSONString(info, SerializerFeature.NotWriteDefaultValue).replaceAll("\\\\n", "\\n")
                .replace("\\", "\\\\").replace("'", "\\'");
        if (!this.needInit) {
            return;
        }
        evaluateJavascript("javascript:Global.setUserData('" + replaceAll + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        LogUtils.log("******* ****setUserData", replaceAll);
    }

    public void setLocalStorageItem(String item) {
        // item is inserted unquoted, so it must already be a JS expression, such as the key/value
        // JSON built in setDefaultData.
        evaluateJavascript("javascript:LocalStorage.setItem(" + item + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String ignored) {
            }
        });
    }

    public void setLocalStorageItemWithCallback(String item, ValueCallback<String> callback) {
        evaluateJavascript("javascript:LocalStorage.setItem(" + item + ");", callback);
    }

    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses to the WebView's default handling.
            return false;
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }
    };


    public class PageClient extends WebViewClient {
        private void runPageInit() {
            // Session and user data are pushed before init, so init already has them.
            hideLoading();
            setDefaultData();
            setUserDefaultData(context);
            String params = ((Activity) context).getIntent().getStringExtra("params");
            Log.e("【删除购物车】", needInit + "页面参数跟踪" + params);
            if (!needInit) {
                return;
            }
            if (params == null || params.equals("")) {
                evaluateJavascript("javascript:Global.init();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            } else {
                // The params are encoded as a JSON string literal and parsed in the page, so an
                // extra of {"a":1} reaches init as an object and not as text.
                String paramsLiteral = JSON.toJSONString(params);

                evaluateJavascript("javascript:Global.init(JSON.parse(" + paramsLiteral + "))", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }

            int pageState = AppSession.getInstance().getPageState();
            if (pageState == 1 || pageState == 3) {
                if (RemoteConfigHelper.getInstance().getAdConfig() == null) {
                    fetchRemoteConfig();
                }
                evaluateJavascript("javascript:Global.refreshAdRemoteConfig(" + RemoteConfigHelper.getInstance().getAdConfig() + ");", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }

            // 有待保存的加购时通知页面，并重置标记
            if(App.getInstance().enabled) {
                evaluateJavascript("javascript:Global.saveUpsell(true)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
                App.getInstance().enabled = false;
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            hideLoading();
            // Init waits 450 ms on one device brand and 100 ms elsewhere. It runs again for every
            // page finish, including navigations inside the view.
            int delay = Build.BRAND.contains("Meizu") ? 450 : 100;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runPageInit();
                }
            }, delay);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            startedUrl = url;
            // The overlay is hidden after 5000 ms or when a page finishes, whichever comes first.
            if ((url.startsWith("http://") || url.startsWith("https://")) && !loadTimeoutArmed) {
                loadTimeoutArmed = true;
                showLoadingWithTimeout(5000);
            }
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            LogUtils.log("错误页面:" + failingUrl + " ==>" + description);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // Runs on a WebView background thread. Any exception, such as a missing local file,
            // falls back to normal network loading.
            Uri url = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = webResourceRequest.getUrl();
                }
                String url1 = url.toString();
                Log.d("WebViewPage", "shouldInterceptRequest:" + url1);
                // 本地已缓存的资源直接从文件返回
                if (SliderFileManager.getInstance(context).isSliderFile(url1)) {
                    String localPath = SliderFileManager.getInstance(context).getLocalPath(url.toString());

                    FileInputStream fis = new FileInputStream(new File(localPath));
                    Log.i("WebViewPage", "load url :" + url1 + "path\t" + localPath);
                    WebResourceResponse response = null;
                    // mp4 replies carry an explicit 200 status and headers allowing any origin;
                    // other files use the MIME type guessed from the URL extension.
                    if (android.webkit.MimeTypeMap.getFileExtensionFromUrl(url1).equals("mp4")) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Access-Control-Allow-Origin", "*");
                        headers.put("Access-Control-Allow-Headers", "Content-Type");
                        response = new WebResourceResponse(android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4"), "UTF-8", 200, "ok", headers, fis);
                    } else {
                        response = new WebResourceResponse(android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(url1)), "UTF-8", fis);
                    }

                    return response;

                } else {
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }

            } catch (Exception e) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.log("---------------" + url);
            // These are substring checks, so tel: or mailto: anywhere in the address sends it to a
            // dialer or mail app, and a path ending in .pdf goes to a viewer.
            if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse(url);
                intent.setData(data);
                startOutside(intent, url);
                return true;
            } else if (url.contains("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                Uri data = Uri.parse(url);
                intent.setData(data);
                startOutside(intent, url);
                return true;
            } else if (url.endsWith(".pdf")) {
                Uri pdfUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, pdfUri);
                startOutside(intent, url);
                return true;
            }

            // 打开转盘界面
            else if (url.contains("protocol://inAppPage/turntable")) {
                // Users who are not logged in go to login instead. Either way true is returned, so
                // the WebView does not load the turntable address itself.
                if (LoginChecker.isLoggedIn(context)) {
                    AppSession.getInstance().setTurntableOpening(true);
                    MiniAppPage page = PageFactory.getInstance().createPage(3, (Activity) context, "/view/turntable.html", null);
                    page.prepare();
                    page.show();
                } else {
                    LoginChecker.redirectToLogin(context);
                }

                return true;
            }

            // All other addresses take the default path and load in this WebView.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        // A link that no installed app opens is left alone.
        private void startOutside(Intent intent, String url) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.warn("no app opens " + url, e);
            }
        }
    }

    public void showLoadingWithTimeout(int delayTime) {
        // The overlay is attached to this WebView. The delayed hide also runs when the page has
        // already hidden it, and in that case hideLoading does nothing.
        LoadingOverlay.showLoading(context, this);
        new Handler().postDelayed(() -> dismissLoading(), delayTime);
    }

    private void dismissLoading() {
        LoadingOverlay.hideLoading(context);
    }

    @Override
    public void onLeftBtnClick() {
        // For remote pages and loadHtml content, the button hides the overlay and calls
        // popActivities(-1); app pages handle it in Global.onLeftBtnClick.
        if (this.currentUrl == null || this.currentUrl.startsWith("http://") || this.currentUrl.startsWith("https://")) {
            hideLoading();
            ActivityStack.getInstance().popActivities(-1);
            return;
        }
        evaluateJavascript("javascript:Global.onLeftBtnClick();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    @Override
    public void onRightBtnClick() {
        evaluateJavascript("javascript:Global.onRightBtnClick();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public JsBridge getSdkJsInterface() {
        return sdkInterface;
    }

    public TitleBar getTitleBar() {
        return this.titleBar;
    }

    public void hide() {
        this.visible = false;
        setVisibility(View.GONE);
    }

    public void goToMenu() {
        evaluateJavascript("javascript:Global.goToMenu();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void notifyViewAppear() {
        if (!needInit) {
            return;
        }
        // The page is notified only in page state 2 and only when needInit is on.
        if (AppSession.getInstance().getPageState() != 2) {
            return;
        }
        evaluateJavascript("javascript:Global.onViewAppear();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void hideLoading() {
        LoadingOverlay.hideLoading(context);
    }

    /**
     * The user and cookie bridges answer only the app's own pages, not a remote page or a link
     * followed inside one.
     */
    public boolean isAppPage() {
        // The volatile field is read once, so the null check and the prefix test see the same
        // value.
        String url = startedUrl;
        return url != null && url.startsWith("file:///android_asset/page/");
    }

    public boolean isPageVisible() {
        return visible;
    }

    public void checkDeliveryAddress() {
        boolean isDelivery = false;
        String address = (String) SharedPrefsHelper.get(context, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        // A missing or empty stored address sends false; otherwise the stored isDelivery flag is
        // sent as a JS boolean literal.
        if (!TextUtils.isEmpty(address))
            isDelivery = JSON.parseObject(address, DefaultAddressInfo.class).getIsDelivery();

        evaluateJavascript("javascript:Global.checkDelivery(" + isDelivery + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void fetchRemoteConfig() {
        remoteConfig = RemoteConfigHelper.getRemoteConfig();
        // The listener is bound to the hosting Activity, so Firebase drops it if that Activity
        // stops before the fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener((Activity) this.context, task -> onRemoteConfigFetched(task));
    }

    private void onRemoteConfigFetched(Task task) {
        applyAdRemoteConfig();
    }

    private void applyAdRemoteConfig() {
        String value = this.remoteConfig.getString("AdRemoteConfig");
        JSONObject adConfig = JSON.parseObject(value);
        // An empty remote value keeps the cached ad config; either way the cached config is what
        // gets sent to the page.
        if (!value.equals("")) {
            RemoteConfigHelper.getInstance().setAdConfig(adConfig);
        }
        evaluateJavascript("javascript:Global.refreshAdRemoteConfig(" + RemoteConfigHelper.getInstance().getAdConfig() + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }
}
