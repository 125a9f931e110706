/*
 * Keeps the Firebase push token in shared preferences under one key and sends it to the backend
 * for the logged-in member. saveToken stores the token first and then uploads it. refresh reads
 * the stored token back and uploads it again, but only if it is non-empty. upload does nothing
 * while nobody is logged in, so calling refresh after a login resends a token that was saved
 * earlier.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;
import android.text.TextUtils;

import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.UserInfoManager;

/**
 * PushTokenManager 保存Firebase推送token（SP_FIREBASE_TOKEN），登录时上传给当前会员
 */
public class PushTokenManager {
    private static final String KEY = "SP_FIREBASE_TOKEN";
    private static PushTokenManager instance;
    private final Context context;

    private PushTokenManager(Context context) {
        this.context = context;
    }

    public static synchronized PushTokenManager getInstance(Context context) {
        // The singleton is rebuilt whenever the caller's application context is a different
        // object, so it never keeps an Application from an earlier process setup.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushTokenManager(context.getApplicationContext());
        }
        return instance;
    }

    public void saveToken(String token) {
        SharedPrefsHelper.put(context, KEY, token);
        upload(token);
    }

    /**
     * 再次上传保存的token
     */
    public void refresh() {
        String token = (String) SharedPrefsHelper.get(context, KEY, "");
        if (!TextUtils.isEmpty(token)) {
            upload(token);
        }
    }

    private void upload(String token) {
        if (LoginChecker.isLoggedIn(context)) {
            // The member id must be a decimal string, because Long.valueOf below throws
            // NumberFormatException on anything else.
            String memberId = UserInfoManager.getInstance(context).getUserInfo().getId();
            // The null callback means the upload's result is ignored, and nothing is retried if it
            // fails.
            RemoteApi.getInstance().uploadFirebaseToken(context, Long.valueOf(memberId), token, null);
        }
    }
}
