/*
 * Keeps the current member in memory and mirrors it as JSON under SP_USER_INFO. The constructor
 * reads the stored JSON once. save and clear change both copies, then pass the new value to every
 * registered listener, which is null after clear. One instance bound to the application context is
 * shared, and a new context reloads the member from storage.
 */
package io.ubt.alaeat.customer.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ubt.alaeat.customer.util.SharedPrefsHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UserInfoManager 当前登录用户，以JSON保存在SP_USER_INFO中，保存和清除时通知监听者
 */
public class UserInfoManager {
    private static final String KEY = "SP_USER_INFO";
    private static UserInfoManager instance;
    private final Context context;
    /**
     * Copy-on-write lets a listener add or remove listeners during notification without a
     * ConcurrentModificationException.
     */
    private final List<UserInfoListener> listeners = new CopyOnWriteArrayList<>();
    private UserInfo userInfo;

    private UserInfoManager(Context context) {
        this.context = context;
        // A default of "" means nothing is stored. An empty string, like the one clear writes,
        // leaves userInfo null.
        String json = (String) SharedPrefsHelper.get(context, KEY, "");
        if (!TextUtils.isEmpty(json)) {
            userInfo = JSON.parseObject(json, UserInfo.class);
        }
    }

    public static synchronized UserInfoManager getInstance(Context context) {
        // 应用上下文变化（如测试中重建Application）时重新读取
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UserInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 未登录时为null
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 保存用户，null等同clear
     */
    public void save(UserInfo info) {
        if (info == null) {
            clear();
            return;
        }
        // Memory is updated before the write and the notification, so a listener that calls
        // getUserInfo sees the new member.
        userInfo = info;
        SharedPrefsHelper.put(context, KEY, JSON.toJSONString(info));
        notifyListeners();
    }

    public void clear() {
        userInfo = null;
        // Writes "" rather than removing the key; the constructor reads "" as no member.
        SharedPrefsHelper.put(context, KEY, "");
        notifyListeners();
    }

    public void addListener(UserInfoListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UserInfoListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (UserInfoListener listener : listeners) {
            // Runs on the caller's thread, and every listener receives the same value.
            listener.onUserInfoChanged(userInfo);
        }
    }

    public interface UserInfoListener {
        void onUserInfoChanged(UserInfo userInfo);
    }

    public static class UserInfo {
        private String id;
        private String sessionId;
        private String authCode;
        /**
         * Stays 0 unless it is set or parsed; LoginChecker counts only 1 as logged in.
         */
        private int isLogin;

        public UserInfo() {
        }

        /**
         * 从登录结果读取会员，结果中没有sessionId（无会员）时返回null
         */
        public static UserInfo fromLoginResult(JSONObject result) {
            // Example: {"id":"7","sessionId":"s1"} gives id 7, sessionId s1, authCode null and
            // isLogin 1, while {"id":"7"} gives null.
            if (result == null || result.getString("sessionId") == null) {
                return null;
            }
            UserInfo info = new UserInfo();
            info.id = result.getString("id");
            info.sessionId = result.getString("sessionId");
            info.authCode = result.getString("authCode");
            info.isLogin = 1;
            return info;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getAuthCode() {
            return authCode;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public int getIsLogin() {
            return isLogin;
        }

        public void setIsLogin(int isLogin) {
            this.isLogin = isLogin;
        }
    }
}
