package io.ubt.alaeat.customer.core.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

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
}
