/*
 * Thin wrappers over android.util.Log. Most use the fixed tag AlaEat, while log(tag, msg) and
 * debug take a tag from the caller.
 */
package io.ubt.alaeat.customer.util;

import android.util.Log;

/**
 * LogUtils 日志输出（android.util.Log）
 */
public class LogUtils {
    private static final String TAG = "AlaEat";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
