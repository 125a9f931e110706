/*
 * Forwards every broadcast it receives to the callback; the action is not checked, so the filter
 * it is registered with decides what counts as a logout.
 */
package io.ubt.alaeat.customer.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LogoutReceiver 收到退出登录广播时通知回调
 */
public class LogoutReceiver extends BroadcastReceiver {
    private final LogoutCallback callback;

    public LogoutReceiver(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback is called on the receiver's thread with no data from the intent.
        callback.onLogout();
    }

    public interface LogoutCallback {
        void onLogout();
    }
}
