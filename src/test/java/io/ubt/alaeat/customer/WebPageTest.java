/*
 * Tests the generic page screen ABaseActivity. open() reaches it the way the app does: the login
 * screen first, then a screen opened by that page's openPage. The tests cover what the screen
 * shows and sends into its page, how its client handles URLs, back and teardown, the slider file
 * cache and the bundled asset pages. reset() runs both before and after each test, because the
 * stored member, the page stack, the nearest store and the ad config are singletons that outlive a
 * test. Most checks read the scripts the screen evaluated into its web view.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.activity.BaseActivity;
import io.ubt.alaeat.customer.component.fragment.RemoteConfigHelper;
import io.ubt.alaeat.customer.core.jsbridge.CookieBridge;
import io.ubt.alaeat.customer.core.jsbridge.UserBridge;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.SliderFileManager;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.AppPreferences;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.view.LoadingOverlay;
import io.ubt.alaeat.customer.view.WebViewPage;

/** The page screen, the context a page gets, the URL rules, the slider cache and the asset pages. */
public class WebPageTest extends AppTestCase {
    /**
     * Prefix of the bundled asset pages; page paths such as /view/x.html load as this prefix plus
     * x.html.
     */
    private static final String VIEW = "file:///android_asset/page/view/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        UserInfoManager.getInstance(app).clear();
        PageFactory.pageStack.clear();
        AppSession.getInstance().setNearestStore(null);
        RemoteConfigHelper.getInstance().setAdConfig(null);
    }

    /** The login screen as the app opens it, then the screen its page asks for with sdk openPage. */
    private ActivityController<ABaseActivity> open(String page) {
        // The login screen is started from the application context, so it is taken from the
        // application's started activities.
        LoginChecker.redirectToLogin(app);
        ABaseActivity login = start(ABaseActivity.class, shadowOf(app).getNextStartedActivity());
        sdk(login, "{method:'openPage',data:" + page + "}");
        ActivityController<ABaseActivity> c = Robolectric.buildActivity(ABaseActivity.class, nextStarted(login)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pages' init runs 100 ms after loading
        return c;
    }

    /**
     * Sends a bridge command, then idles the main looper so started screens and evaluated scripts
     * are in place before the caller checks them.
     */
    private static void sdk(BaseActivity a, String json) {
        a.webView.getSdkJsInterface().method(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebViewClient client(BaseActivity a) {
        return shadowOf(a.webView).getWebViewClient();
    }

    private void logIn() {
        // Member 10001 with session s-page, built from a login result as the login flow would
        // build it.
        UserInfoManager.getInstance(app).save(UserInfoManager.UserInfo.fromLoginResult(
                JSON.parseObject("{id:'10001',sessionId:'s-page',authCode:'ac-alice-7f3k9q'}")));
    }

    @Test
    public void screenShowsOnePageWithTitleButtonsAndAgentAndOpensMiniPages() {
        // The page JSON gives the url, the title, the left and right button types, and params as a
        // JSON string passed on to the page's init.
        ABaseActivity a = open("{url:'/view/promotion-list.html',title:'Promotions',leftBtnType:1,rightBtnType:8,"
                + "params:'{\"from\":\"home\"}'}").get();
        FrameLayout pages = a.findViewById(R.id.commonPage);
        // The screen holds exactly one page, its own web view.
        assertEquals(1, pages.getChildCount());
        assertSame(a.webView, pages.getChildAt(0));
        assertEquals(VIEW + "promotion-list.html", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("Promotions", ((TextView) a.findViewById(R.id.titleBarTitle)).getText().toString());
        assertTrue(a.findViewById(R.id.titleBarLeftBtn).isShown() && a.findViewById(R.id.titleBarRightBtn2).isShown());
        // The user agent ends with the app's name, version 1.0, build 1 and the device SDK level.
        assertTrue(a.webView.getSettings().getUserAgentString()
                .endsWith(" AlaEat/1.0/1/Android SDK " + Build.VERSION.SDK_INT));
        assertFalse(a.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // The clock restarts in every test while the last click time is kept: move past any earlier click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Two clicks in a row produce one script: the second comes within the click interval and
        // is dropped.
        a.findViewById(R.id.titleBarRightBtn2).performClick();
        a.findViewById(R.id.titleBarRightBtn2).performClick();
        assertEquals(1, scripts.stream().filter(s -> s.contains("Global.onRightBtn2Click()")).count());

        // openPresentPage pushes a mini page onto the page stack and inits it with its own params,
        // while the screen's params stay as they were.
        sdk(a, "{method:'openPresentPage',data:{url:'/view/order-detail.html',params:'{\"id\":7}'}}");
        assertEquals("/view/order-detail.html", PageFactory.pageStack.peek().getKey());
        waitFor(() -> evaluated("Global.init(JSON.parse(" + JSON.toJSONString("{\"id\":7}") + "))"));
        waitFor(() -> "{\"from\":\"home\"}".equals(a.getIntent().getStringExtra("params")));
    }

    @Test
    public void leftButtonAsksALocalPageButClosesARemoteOne() {
        ABaseActivity local = open("{url:'/view/mine-review-list.html',title:'Reviews',leftBtnType:1,rightBtnType:1}").get();
        // On a local asset page, the left button asks the page through Global.onLeftBtnClick and
        // the screen stays open; the right text button calls onRightBtnClick.
        local.findViewById(R.id.titleBarLeftBtn).performClick();
        assertTrue(evaluated("Global.onLeftBtnClick()"));
        assertFalse(local.isFinishing());
        local.findViewById(R.id.titleBarRightText).performClick();
        assertTrue(evaluated("Global.onRightBtnClick()"));

        ABaseActivity remote = open("{url:'https://shop.example/menu',title:'Menu',leftBtnType:1}").get();
        // On a remote URL, the left button closes the screen.
        remote.findViewById(R.id.titleBarLeftBtn).performClick();
        assertTrue(remote.isFinishing());
    }

    @Test
    public void loadedPageGetsContextAndReloadGetsBackData() {
        // The member, nearest store, ad config and location fix are all set before the screen
        // opens, so the loaded page gets them in its first scripts.
        logIn();
        Store shop = new Store();
        shop.setId("501");
        AppSession.getInstance().setNearestStore(shop);
        RemoteConfigHelper.getInstance().setAdConfig(JSON.parseObject("{\"slides\":2}"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-73.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        DeviceLocationHelper.getInstance(app).startLocation(); // as the app does at start once location is allowed
        ActivityController<ABaseActivity> c = open("{url:'/view/mine.html',title:'Me',leftBtnType:1,params:'{\"tab\":2}'}");
        ABaseActivity a = c.get();
        waitFor(() -> evaluated("Global.init(JSON.parse(" + JSON.toJSONString("{\"tab\":2}") + "))"));
        // The first setDefaultData script; get() throws if none was evaluated.
        String defaults = scripts.stream().filter(s -> s.startsWith("javascript:Global.setDefaultData('")).findFirst().get();
        for (String field : Arrays.asList("\"oid\":\"1001\"", "\"appVersion\":\"1.0\"", "\"systemName\":\"Android\"",
                "\"requestUrlRoot\":\"" + backend.url() + "\"", "\"deviceInfo\":", "\"bangsHight\":",
                "\"facebookLogin\":true", "\"latitude\":40.5", "\"longitude\":-73.5")) {
            assertTrue(field, defaults.contains(field));
        }
        assertTrue(evaluated("\"key\":\"nearestShop\""));
        assertTrue(evaluated("Global.setUserData('{") && evaluated("\"sessionId\":\"s-page\""));
        assertTrue(evaluated("Global.refreshAdRemoteConfig({\"slides\":2})"));

        // A second screen goes back with data for this one, which is shown again.
        sdk(a, "{method:'openPage',data:{url:'/view/order-detail.html',title:'Order',leftBtnType:1}}");
        ABaseActivity next = start(ABaseActivity.class, nextStarted(a));
        // The first screen is paused, as it would be behind the second, and the cart-clear flag is
        // set before going back.
        c.pause();
        SharedPrefsHelper.put(app, "SP_CLEAR_GOODS_CART", true);
        // back with index 1 closes the second screen and passes its params to the screen below.
        sdk(next, "{method:'back',data:{index:1,params:{coupon:5}}}");
        assertTrue(next.isFinishing());
        // Cleared so that only scripts evaluated on resume are checked.
        scripts.clear();
        c.resume();
        assertTrue(evaluated("Global.clearShoppingCartData()") && evaluated("Global.setDefaultData('"));
        assertTrue(evaluated("Global.onReload({\"coupon\":5})"));
        // On resume the first screen clears the cart, sends defaults again and calls onReload with
        // the back data; it then removes backData and resets the cart flag to false.
        assertNull(AppPreferences.getInstance().get(app, "backData"));
        assertEquals(false, SharedPrefsHelper.get(app, "SP_CLEAR_GOODS_CART", true));
    }

    @Test
    public void urlRulesOpenTheirAppsAndTheTurntable() {
        ABaseActivity a = open("{url:'/view/order-detail.html',title:'Order',leftBtnType:1}").get();
        WebViewClient client = client(a);
        // tel: links start ACTION_DIAL, mailto: links ACTION_SENDTO, and PDF links ACTION_VIEW;
        // each is reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "tel:5551234"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "mailto:help@shop.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "https://shop.example/menu.pdf"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        // With activity checks on and nothing to open PDFs, the link is still reported as handled.
        shadowOf(app).checkActivities(true); // a device with no PDF viewer
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "https://shop.example/menu.pdf"));
        shadowOf(app).checkActivities(false);
        // A plain web link is not overridden, so the web view loads it.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, "https://shop.example/menu"));

        // The turntable needs a member: the login screen first, the turntable page once logged in.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "protocol://inAppPage/turntable"));
        assertEquals(VIEW + "login.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertTrue(PageFactory.pageStack.isEmpty());
        logIn();
        scripts.clear();
        client.shouldOverrideUrlLoading(a.webView, "protocol://inAppPage/turntable");
        assertEquals("/view/turntable.html", PageFactory.pageStack.peek().getKey());
        waitFor(() -> evaluated("Global.init()"));
        assertTrue(AppSession.getInstance().isTurntableReady());

        // While the app's own page is loaded, the user and cookie bridges return the member's data
        // and the cookie.
        UserBridge user = (UserBridge) shadowOf(a.webView).getJavascriptInterface("user");
        CookieBridge cookie = (CookieBridge) shadowOf(a.webView).getJavascriptInterface("cookie");
        CookieManager.getInstance().setCookie("https://shop.example", "k=v");
        assertTrue(user.getUserInfo().contains("s-page"));
        assertEquals("k=v", cookie.getCookie("https://shop.example"));

        // A link to another site: the page loads with the loading overlay, and the member's data stays in the app.
        client.onPageStarted(a.webView, "https://shop.example/menu", null);
        assertTrue(a.webView.getChildAt(a.webView.getChildCount() - 1) instanceof LoadingOverlay);
        assertNull(user.getUserInfo());
        assertNull(cookie.getCookie("https://shop.example"));
        user.setUserInfo("{id:'10002',sessionId:'s-other'}");
        assertEquals("s-page", UserInfoManager.getInstance(app).getUserInfo().getSessionId());

        // A second load while the overlay shows: one hide takes the overlay away.
        a.webView.showLoadingWithTimeout(5000);
        a.webView.hideLoading();
        for (int i = 0; i < a.webView.getChildCount(); i++) {
            assertFalse(a.webView.getChildAt(i) instanceof LoadingOverlay);
        }
    }

    @Test
    public void pageBackClosesTheScreenShownNotOneClosedBefore() {
        // The second screen is closed by system back and destroyed before the first one sends
        // back.
        ABaseActivity a = open("{url:'/view/order-detail.html',title:'Order',leftBtnType:1}").get();
        sdk(a, "{method:'openPage',data:{url:'/view/recent.html',title:'Recent',leftBtnType:1}}");
        ActivityController<ABaseActivity> next = Robolectric.buildActivity(ABaseActivity.class, nextStarted(a)).setup();
        next.get().finish(); // the system back
        next.pause().stop().destroy();
        // back from the first screen then closes that screen, not the one already gone.
        sdk(a, "{method:'back',data:{index:1}}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void closingTheScreenClearsCookiesAndTearsThePageDown() {
        // Destroying the screen clears cookies, drops its webView field, clears the page history,
        // loads about:blank and destroys the web view.
        ActivityController<ABaseActivity> c = open("{url:'/view/recent.html',title:'Recent',leftBtnType:1}");
        WebViewPage page = c.get().webView;
        CookieManager.getInstance().setCookie("https://shop.example", "k=v");
        assertEquals("k=v", CookieManager.getInstance().getCookie("https://shop.example"));
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("https://shop.example"));
        assertNull(c.get().webView);
        assertTrue(shadowOf(page).wasClearHistoryCalled());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    /**
     * The proxy answers every call with the parsed Uri, which is what getUrl needs.
     */
    private WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
    }

    @Test
    public void sliderFileIsCachedServedLocallyAndDeleted() throws Exception {
        // Files put in uploads are served by the backend under /files/.
        backend.state().uploads.put("slide.mp4", new byte[] {1, 2, 3});
        backend.state().uploads.put("slide.jpg", new byte[] {4});
        String url = backend.url() + "/files/slide.mp4";
        // The md5 names the cached copy, which is stored as slider/<md5> with the URL's extension.
        String file = "{typeContent:'" + url + "',typeContentMd5:'0cc175b9c0f1b6a831c399e269772661'}";
        String has = "{method:'isHasSliderFile',data:" + file + ",callBack:'has'}";
        ABaseActivity a = open("{url:'/view/index-sample.html',title:'Home',leftBtnType:1}").get();
        WebResourceRequest request = request(url);
        try {
            sdk(a, has);
            assertTrue(evaluated("has('0')"));
            // Before saving, the page hears '0', and the client returns null, so the web view
            // fetches the file over the network.
            assertNull(client(a).shouldInterceptRequest(a.webView, request));

            sdk(a, "{method:'saveSliderFile',data:" + file + "}");
            // Saving runs in the background, so the page asks again on each poll until it hears
            // '1'.
            waitFor(() -> {
                sdk(a, has);
                return evaluated("has('1')");
            });
            File kept = new File(app.getFilesDir(), "slider/0cc175b9c0f1b6a831c399e269772661.mp4");
            assertTrue(kept.isFile());
            // A cached file is served from disk with an Access-Control-Allow-Origin of * and a
            // MIME type taken from its extension.
            WebResourceResponse local = client(a).shouldInterceptRequest(a.webView, request);
            assertEquals("*", local.getResponseHeaders().get("Access-Control-Allow-Origin"));
            assertEquals("video/mp4", local.getMimeType());
            try (InputStream in = local.getData()) {
                assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
            }
            String image = backend.url() + "/files/slide.jpg";
            // Saved without an md5, the image is still cached and served as image/jpeg.
            sdk(a, "{method:'saveSliderFile',data:{typeContent:'" + image + "'}}");
            waitFor(() -> SliderFileManager.getInstance(app).isSliderFile(image));
            assertEquals("image/jpeg", client(a).shouldInterceptRequest(a.webView, request(image)).getMimeType());

            sdk(a, "{method:'deleteSliderFile',data:{files:[" + file + "]}}");
            assertFalse(kept.exists());
            // Cleared so the earlier '0' reply cannot satisfy the check after deletion.
            scripts.clear();
            sdk(a, has);
            assertTrue(evaluated("has('0')"));

            RemoteConfigHelper.getInstance().setAdConfig(JSON.parseObject("{\"video\":1}"));
            // getAdRemoteConfig returns the current ad config to the named callback.
            sdk(a, "{method:'getAdRemoteConfig',callBack:'ads'}");
            assertTrue(evaluated("ads({\"video\":1})"));

            // A carousel of 25 slides saved at once, more than the download pool holds.
            for (int i = 0; i < 25; i++) {
                // Each of the 25 saves is queued at once, and every slide must end up cached, none
                // dropped.
                backend.state().uploads.put("carousel-" + i + ".jpg", new byte[] {(byte) i});
                sdk(a, "{method:'saveSliderFile',data:{typeContent:'" + backend.url() + "/files/carousel-" + i + ".jpg'}}");
            }
            for (int i = 0; i < 25; i++) {
                String slide = backend.url() + "/files/carousel-" + i + ".jpg";
                waitFor(() -> SliderFileManager.getInstance(app).isSliderFile(slide));
            }
        } finally {
            // The uploads map is shared, so the test's files are removed even when an assertion
            // fails.
            backend.state().uploads.remove("slide.mp4");
            backend.state().uploads.remove("slide.jpg");
            backend.state().uploads.keySet().removeIf(name -> name.startsWith("carousel-"));
        }
    }

    @Test
    public void assetPagesShowTheirNameAndShareTheGlobalScript() throws Exception {
        for (String name : Arrays.asList("index", "index-sample", "order", "recent", "mine", "deals-entries", "login",
                "promotion-list", "order-detail", "mine-review-list", "mine-points-new", "turntable",
                "shop-delivery-address", "dish-detail", "payment")) {
            String html = read("page/view/" + name + ".html");
            // Each asset page shows its own name in an h1 and loads the shared ../js/app.js.
            assertTrue(name, html.contains("<h1>" + name + "</h1>") && html.contains("src=\"../js/app.js\""));
        }
        String js = read("page/js/app.js");
        for (String f : Arrays.asList("setDefaultData", "setUserData", "init", "onReload", "refreshAdRemoteConfig",
                "saveUpsell", "networkStateChange", "onGoogleLoginData", "onLeftBtnClick", "onRightBtnClick",
                "onRightBtn2Click", "goToMenu", "onViewAppear", "checkDelivery", "logout", "clearShoppingCartData",
                "setItem", "removeItem")) {
            // Each page function is defined in app.js as a key, matched as a space, its name and a
            // colon.
            assertTrue(f, js.contains(" " + f + ":"));
        }
    }

    private String read(String asset) throws Exception {
        // Assets are read fully and decoded as UTF-8; the stream closes even when reading fails.
        try (InputStream in = app.getAssets().open(asset)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
