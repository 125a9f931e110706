/*
 * Shows a new-version dialog through one lazily created singleton. checkUpdate makes Update open
 * the download URL, and only for optional updates lets Later or cancelling call back to the caller
 * so it can continue.
 */
package io.ubt.alaeat.customer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * AppUpdateHelper 新版本提示：Update打开下载地址；非强制更新可选Later继续，强制更新无法继续
 */
public class AppUpdateHelper {
    private static AppUpdateHelper instance;

    private AppUpdateHelper() {
    }

    /**
     * The Context argument is not used, and every call returns the same instance.
     */
    public static synchronized AppUpdateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateHelper();
        }
        return instance;
    }

    public void checkUpdate(final Activity activity, boolean force, final String downloadUrl, final UpdateCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("A new version is available.")
                .setCancelable(!force)
                .setPositiveButton("Update", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))));
        // For a forced update the dialog is not cancelable and has no Later button or cancel
        // listener, so onContinue is never called from this dialog.
        if (!force) {
            builder.setNegativeButton("Later", (dialog, which) -> callback.onContinue());
            builder.setOnCancelListener(dialog -> callback.onContinue());
        }
        DialogUtils.setupWindow(builder.show().getWindow());
    }

    public interface UpdateCallback {
        void onContinue();
    }
}
