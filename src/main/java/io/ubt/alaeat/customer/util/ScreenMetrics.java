/*
 * Computes the screen size once from the application context and keeps it in a lazily created
 * singleton, read through getWidth. The values are fixed at first use and are not refreshed on
 * rotation.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * ScreenMetrics 屏幕宽高（不含状态栏）
 */
public class ScreenMetrics{
    private int width;
    private int height;

    private static ScreenMetrics instance;

    private ScreenMetrics(Context context) {
        // 如果已经计算过屏幕高度宽度了，就不要重复计算了
        if (width == 0 || height == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                // The shorter side is taken as the width. In portrait, 1080x2340 with a 63 px
                // status bar gives width 1080 and height 2277. In landscape, 2340x1080 gives width
                // 1017 and height 2340, because the bar is subtracted from the short side.
                wm.getDefaultDisplay().getMetrics(dm);
                // 如果当前屏幕处于横屏状态，widthPixels代表的是屏幕的高度
                if (dm.widthPixels > dm.heightPixels) {
                    width = dm.heightPixels - getStatusBarHeight(context);
                    height = dm.widthPixels;
                } else {
                    width = dm.widthPixels;
                    height = dm.heightPixels - getStatusBarHeight(context);
                }
            }

        }
    }

    /**
     * 获取statusBar的高度
     */
    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int rid = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // An id of 0 means the resource was not found, and the height stays 0.
        if (rid > 0) {
            statusBarHeight = context.getResources()
                    .getDimensionPixelSize(rid);
        }
        return statusBarHeight;
    }

    public static ScreenMetrics getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenMetrics.class) {
                if (instance == null) {
                    // The static instance holds no activity, because only the application context
                    // is passed in.
                    instance = new ScreenMetrics(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取屏幕宽度
     */
    public int getWidth() {
        return this.width;
    }
}
