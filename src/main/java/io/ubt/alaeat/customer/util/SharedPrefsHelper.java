/*
 * Reads and writes single values in one fixed private preferences file. The typed
 * SharedPreferences call is chosen from the runtime class of the value passed: String, Boolean,
 * Integer, Float or Long. get and put use the same file, so a value stored by put is read back by
 * get given a default of the same type.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPrefsHelper 按默认值类型读写SharedPreferences
 */
public class SharedPrefsHelper {

    public static Object get(Context context, String key, Object defaultObject) {
        // The default's class picks the getter, so the default must not be null. get(ctx, k, 0)
        // reads an int while 0L reads a long, and reading a key stored with another type throws
        // ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("io.ubt.alaeat.customer.SaveSetting",
                Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other type returns null without reading.
        return null;
    }

    public static void put(Context context, String key, Object typeObject) {
        String type = typeObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("io.ubt.alaeat.customer.SaveSetting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String)typeObject);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean)typeObject);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer)typeObject);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float)typeObject);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long)typeObject);
        }
        // commit writes synchronously on the calling thread, and an unsupported type still commits
        // an empty edit.
        editor.commit();
    }

}
