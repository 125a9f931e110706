/*
 * Returns the manufacturer and model joined by a space, and the Android release string.
 */
package io.ubt.alaeat.customer.util;

import android.os.Build;

/**
 * DeviceInfo 设备型号和系统版本
 */
public class DeviceInfo {

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
