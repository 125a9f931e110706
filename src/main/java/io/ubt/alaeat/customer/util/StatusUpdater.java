/*
 * Gives haptic feedback through a singleton tied to the application context. update picks either a
 * single vibration or a double pulse of the same length. It uses VibrationEffect on API 26 and
 * later and the older Vibrator calls below that.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * StatusUpdater 振动反馈
 */
public class StatusUpdater {
    private static StatusUpdater instance;
    private final Context context;

    private StatusUpdater(Context context) {
        this.context = context;
    }

    public static synchronized StatusUpdater getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StatusUpdater(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 振动value毫秒：type 2 为两次振动，其他为一次
     */
    public void update(int type, int value) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service or a duration of zero or less makes the call a no-op.
        if (vibrator == null || value <= 0) {
            return;
        }
        // Waveform timings alternate wait and buzz. For value 100 this is no delay, buzz 100 ms,
        // pause 100 ms, buzz 100 ms.
        long[] pattern = {0, value, value, value};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A repeat index of -1 plays the waveform once instead of looping.
            vibrator.vibrate(type == 2 ? VibrationEffect.createWaveform(pattern, -1)
                    : VibrationEffect.createOneShot(value, VibrationEffect.DEFAULT_AMPLITUDE));
        } else if (type == 2) {
            vibrator.vibrate(pattern, -1);
        } else {
            vibrator.vibrate(value);
        }
    }
}
