/*
 * Reacts to connectivity broadcasts by comparing current network availability with the last value
 * stored under the "isNetworking" preference, and only when they differ stores the new value and
 * schedules message 6 on the supplied handler, which decides what that message does.
 */
package io.ubt.alaeat.customer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import io.ubt.alaeat.customer.util.AppPreferences;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.NetworkChecker;

public class NetworkStateReceiver extends BroadcastReceiver {

	private String tag = NetworkStateReceiver.class.getSimpleName();

    private static Long delayMillis = 2000L;

	private Handler handler;

	public NetworkStateReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		LogUtils.log(tag, "Receive mobile network state changed " + NetworkChecker.isNetworkAvailable(context));
		final boolean isNetworking = AppPreferences.getInstance().getBoolean(context,"isNetworking");
		if(NetworkChecker.isNetworkAvailable(context) != isNetworking){
			AppPreferences.getInstance().putBoolean(context, "isNetworking", NetworkChecker.isNetworkAvailable(context));
			// Removing any pending message first means a burst of changes yields one message,
			// delivered 2000 ms after the last change.
			handler.removeMessages(6);
			handler.sendEmptyMessageDelayed(6, delayMillis);
		}

	}
}
