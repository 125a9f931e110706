// Stand-in for play-services-wallet: delivers a wallet task's outcome as an activity result (always RESULT_CANCELED: nothing is ever paid).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    /** Int extra holding the status code of the outcome. */
    public static final String EXTRA_STATUS = "com.google.android.gms.wallet.Status";

    private AutoResolveHelper() {
    }

    /**
     * When the task completes (on the main thread), onActivityResult(requestCode, RESULT_CANCELED,
     * data) reaches the activity through Activity.createPendingResult; data carries the task's
     * failure status code (CANCELED if none).
     */
    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(t -> {
            Exception e = t.getException();
            int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : CommonStatusCodes.CANCELED;
            Intent data = new Intent().putExtra(EXTRA_STATUS, code);
            PendingIntent result = activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            try {
                if (result != null) {
                    result.send(Activity.RESULT_CANCELED);
                } else if (Build.VERSION.SDK_INT >= 35) {
                    // No activity manager to make the pending result (e.g. Robolectric): the public callback.
                    activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, data, activity.getInitialCaller());
                }
            } catch (PendingIntent.CanceledException ex) {
                Log.e("AutoResolveHelper", "result not delivered", ex);
            }
        });
    }

    /** The status the result intent carries; INTERNAL_ERROR when it carries none. */
    public static Status getStatusFromIntent(Intent data) {
        return new Status(data == null ? CommonStatusCodes.INTERNAL_ERROR
                : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR));
    }
}
