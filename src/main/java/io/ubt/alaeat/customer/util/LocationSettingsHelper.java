/*
 * Opens the system location settings or this app's details screen, or asks for location
 * permission, each started from the given Activity.
 */
package io.ubt.alaeat.customer.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * LocationSettingsHelper 打开定位/应用设置，申请定位权限
 */
public class LocationSettingsHelper {

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * 本应用的详情设置页（权限在此处修改）
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name makes the details screen open for this
        // app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 申请精确和大致定位权限，请求码1
     */
    public static void requestLocationPermission(Activity activity) {
        // The result arrives in the Activity's onRequestPermissionsResult with request code 1, so
        // that handler must check for 1.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }
}
