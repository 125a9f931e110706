/*
 * Holds the status bar height in dp as shared static state. init measures it from an activity and
 * apply copies it into the placeholder height, so apply gives 0 until init has run.
 */
package io.ubt.alaeat.customer.util;

import android.app.Activity;

/**
 * SystemBarConfig 状态栏（刘海）高度，单位dp
 */
public class SystemBarConfig {
    /**
     * 页面顶部状态栏占位的高度（dp），0 表示使用布局自身的高度
     */
    public static int STATUS_BAR_GROWING_HEIGHT = 0;
    /**
     * 状态栏（刘海）高度（dp），传给页面
     */
    public static int bangsHeight = 0;

    /**
     * 读取状态栏高度
     */
    public static void init(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Divides the helper's value by the screen density and rounds it. For example, 72 at
        // density 3.0 gives 24.
        bangsHeight = Math.round(StatusBarHelper.getStatusBarHeight(activity) / density);
    }

    /**
     * 状态栏占位使用读取到的高度
     */
    public static void apply() {
        STATUS_BAR_GROWING_HEIGHT = bangsHeight;
    }
}
