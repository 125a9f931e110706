package io.ubt.alaeat.customer.core.jsbridge;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import io.ubt.alaeat.customer.view.WebViewPage;

/**
 * Exposed to the pages as window.cookie: reads and writes the web view cookies of a url, for the
 * app's own pages only.
 */
public class CookieBridge {
    private final WebViewPage page;

    public CookieBridge(Context context, WebViewPage page) {
        this.page = page;
    }

    @JavascriptInterface
    public String getCookie(String url) {
        if (!page.isAppPage()) {
            return null;
        }
        return CookieManager.getInstance().getCookie(url);
    }

    @JavascriptInterface
    public void setCookie(String url, String value) {
        if (!page.isAppPage()) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, value);
        cookieManager.flush();
    }
}
