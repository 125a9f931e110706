/*
 * Asks the user to rate the app and then sends them to its store listing. rateInApp shows the
 * prompt, and its Rate button calls rateOnAppStore, which tries the market scheme first and falls
 * back to the web listing.
 */
package io.ubt.alaeat.customer.sdk.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import io.ubt.alaeat.customer.util.DialogUtils;

/**
 * RateHelper 应用评分
 */
public class RateHelper {

    /**
     * 询问用户是否评分，选择Rate时打开应用商店
     */
    public static void rateInApp(final Context context, Activity activity) {
        // Built on the Activity because a dialog needs a window; the separate Context is used only
        // when Rate is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Rate us on Google Play.")
                .setPositiveButton("Rate", (dialog, which) -> rateOnAppStore(context))
                .setNegativeButton("Later", null);
        // Applies DialogUtils' shared dim and width settings to the window of the dialog just
        // shown.
        DialogUtils.setupWindow(builder.show().getWindow());
    }

    /**
     * 打开本应用的商店页面，没有商店应用时用浏览器打开
     */
    public static void rateOnAppStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
