package io.ubt.alaeat.customer.core.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.view.WebViewPage;

/**
 * Exposed to the pages as window.user; it answers only the app's own pages.
 */
public class UserBridge {
    private final Context context;
    private final WebViewPage page;

    public UserBridge(Context context, WebViewPage page) {
        this.context = context;
        this.page = page;
    }

    /**
     * The stored member as JSON, or "{}" when nobody is logged in; null to any other page.
     */
    @JavascriptInterface
    public String getUserInfo() {
        if (!page.isAppPage()) {
            return null;
        }
        UserInfoManager.UserInfo info = UserInfoManager.getInstance(context).getUserInfo();
        return info == null ? "{}" : JSON.toJSONString(info);
    }

    /**
     * The login page hands over its login result (id, sessionId, authCode); it is stored as the
     * member. An empty or unreadable result, or one without a session, stores nothing.
     */
    @JavascriptInterface
    public void setUserInfo(String loginResult) {
        if (!page.isAppPage()) {
            return;
        }
        UserInfoManager.UserInfo info;
        try {
            info = UserInfoManager.UserInfo.fromLoginResult(JSON.parseObject(loginResult));
        } catch (JSONException e) {
            return;
        }
        if (info != null) {
            UserInfoManager.getInstance(context).save(info);
        }
    }
}
