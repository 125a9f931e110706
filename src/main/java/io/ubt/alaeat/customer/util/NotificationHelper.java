/*
 * Opens the notification settings screen for this app's package on API 26 and later. Older
 * releases have no such screen, so the call goes to LocationSettingsHelper.openAppSettings
 * instead.
 */
package io.ubt.alaeat.customer.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * NotificationHelper 打开本应用的通知设置
 */
public class NotificationHelper {

    /**
     * Android 8.0以下没有通知设置页，打开应用详情页
     */
    public static void openSettings(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // EXTRA_APP_PACKAGE picks which app's notification page the settings screen shows.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        } else {
            LocationSettingsHelper.openAppSettings(activity);
        }
    }
}
