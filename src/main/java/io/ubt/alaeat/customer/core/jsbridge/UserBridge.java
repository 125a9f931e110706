package io.ubt.alaeat.customer.core.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import io.ubt.alaeat.customer.manager.UserInfoManager;

/**
 * Exposed to the pages as window.user.
 */
public class UserBridge {
    private final Context context;

    public UserBridge(Context context) {
        this.context = context;
    }

    /**
     * The stored member as JSON, or "{}" when nobody is logged in.
     */
    @JavascriptInterface
    public String getUserInfo() {
        UserInfoManager.UserInfo info = UserInfoManager.getInstance(context).getUserInfo();
        return info == null ? "{}" : JSON.toJSONString(info);
    }

    /**
     * The login page hands over its login result (id, sessionId, authCode); it is stored as the
     * member. An empty or unreadable result, or one without a session, stores nothing.
     */
    @JavascriptInterface
    public void setUserInfo(String loginResult) {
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
