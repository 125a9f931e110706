package io.ubt.alaeat.customer.core.jsbridge;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

/**
 * Exposed to the pages as window.cookie: reads and writes the web view cookies of a url.
 */
public class CookieBridge {
    public CookieBridge(Context context) {
    }

    @JavascriptInterface
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @JavascriptInterface
    public void setCookie(String url, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, value);
        cookieManager.flush();
    }
}
