/*
 * Reads and writes app settings in one private SharedPreferences file. get and remove open the
 * file directly, while put, getBoolean and putBoolean go through SharedPrefsHelper.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;

/**
 * AppPreferences 应用设置（与SharedPrefsHelper同一个文件）
 */
public class AppPreferences {
    private static final String FILE = "io.ubt.alaeat.customer.SaveSetting";
    private static AppPreferences instance;

    private AppPreferences() {
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * 任意类型的值转为文本，不存在时为null
     */
    public String get(Context context, String key) {
        // getAll() returns values of any stored type, so a stored int 3 comes back as "3" and a
        // boolean as "true".
        Object value = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public void put(Context context, String key, String value) {
        SharedPrefsHelper.put(context, key, value);
    }

    public void remove(Context context, String key) {
        // commit() writes synchronously on the calling thread.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public boolean getBoolean(Context context, String key) {
        // The false default is passed to the helper for use when the key is absent.
        return (Boolean) SharedPrefsHelper.get(context, key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        SharedPrefsHelper.put(context, key, value);
    }
}
