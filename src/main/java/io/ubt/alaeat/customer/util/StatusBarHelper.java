/*
 * Adjusts the status bar of one activity's window, either making it transparent or switching its
 * icon colour, and reports the bar height for layout. Window changes go through the held activity,
 * while the static height lookup needs only a context.
 */
package io.ubt.alaeat.customer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏帮助类
 */

public class StatusBarHelper {
    private Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取状态栏高度，获取失败时返回25dp
     */
    public static int getStatusBarHeight(Context context) {
        // 25 dp converted to pixels is the fallback if the reflective lookup below fails.
        int result = DensityUtils2.dp2px(context, 25.0F);
        try {
            //获取status_bar_height资源的ID
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            // The field holds the resource id of the internal status_bar_height dimension, read
            // through reflection and parsed from its string form.
            int statusbar_height_res_id = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
            result = context.getResources().getDimensionPixelSize(statusbar_height_res_id);
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), e);
        }
        return result;
    }

    private void setTranslucentFlag(boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and keeps the window's other flags.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * 设置透明状态栏
     */
    public void setTransparentStatusBar() {
        // Below Android 6.0 only the translucent flag applies. From 6.0 the flag is cleared again,
        // and the window draws a transparent bar itself, with content laid out under it and dark
        // icons.
        setTranslucentFlag(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置亮色状态栏（图标为深色，黑色），目前只支持6.0以上系统
     */
    public void setLightStatusBar(boolean lightOn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flag;
            // setSystemUiVisibility replaces every visibility flag, so flags set earlier are
            // dropped. Both branches keep the layout full screen and differ only in dark icons
            // versus LAYOUT_STABLE.
            if (lightOn) {
                flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                activity.getWindow().getDecorView().setSystemUiVisibility(flag);
            } else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                activity.getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        }
    }
}
