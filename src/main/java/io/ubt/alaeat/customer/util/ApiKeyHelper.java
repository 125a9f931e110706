/*
 * Static helpers that read app and device facts from Android: the maps key from manifest
 * meta-data, the version name and code through one shared package lookup, the ANDROID_ID setting,
 * the current process name, and screen density. A failed package lookup is logged through LogUtils
 * and gives null or 0 instead of throwing.
 */
package io.ubt.alaeat.customer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import java.util.List;

/**
 * ApiKeyHelper 应用和设备信息（地图key、版本、设备id、进程名、屏幕密度）
 */
public class ApiKeyHelper {

    /**
     * manifest中meta-data com.google.android.geo.API_KEY的值
     */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, hence the check
            // before reading the key.
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(e.getMessage(), e);
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when getPackageInfo returned null, in the same way getVersionName falls
        // back to null.
        return info == null ? 0 : info.versionCode;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 当前进程名，找不到时为null
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches by pid because the list can hold several processes of the app; the first
                // match wins.
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Shared by both version getters; flags 0 asks for no extra package details.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(e.getMessage(), e);
            return null;
        }
    }
}
