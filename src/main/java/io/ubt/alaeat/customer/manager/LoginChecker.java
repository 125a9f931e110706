/*
 * Decides whether a member is logged in from the stored UserInfo, and opens the local login page
 * in ABaseActivity. It can also pass parameters to that page, serialized as JSON in the "params"
 * extra. Both openers build their intent through loginIntent.
 */
package io.ubt.alaeat.customer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;

import io.ubt.alaeat.customer.activity.ABaseActivity;

import java.util.Map;

/**
 * LoginChecker 登录状态判断和打开登录页
 */
public class LoginChecker {

    public static boolean isLoggedIn(Context context) {
        UserInfoManager.UserInfo user = UserInfoManager.getInstance(context).getUserInfo();
        // Logged in only when a member is stored and its isLogin flag is 1. A member built by
        // fromLoginResult always has 1.
        return user != null && user.getIsLogin() == 1;
    }

    /**
     * 打开登录页（本地页面login.html）
     */
    public static void redirectToLogin(Context context) {
        context.startActivity(loginIntent(context));
    }

    /**
     * 打开登录页，并把参数以JSON放在"params"中交给页面
     */
    public static void loginWithParams(Context context, Map<String, String> params) {
        Intent intent = loginIntent(context);
        intent.putExtra("params", JSON.toJSONString(params));
        context.startActivity(intent);
    }

    private static Intent loginIntent(Context context) {
        // Every login intent targets ABaseActivity, with the asset login page as its url.
        Intent intent = new Intent(context, ABaseActivity.class);
        intent.putExtra("defaultBgResId", R.mipmap.launcher);
        intent.putExtra("url", "file:///android_asset/page/view/login.html");
        intent.putExtra("leftBtnType", 0);
        // Starting from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
