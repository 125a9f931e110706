/*
 * Persists string key-value pairs in a private SharedPreferences file so they can be read after a
 * restart. A single instance, bound to the application context, serves all callers, and every read
 * goes to the same preferences the writes go to.
 */
package io.ubt.alaeat.customer.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * EventTracker 持久化的键值缓存（重启后仍可读取）
 */
public class EventTracker {
    private static EventTracker instance;
    private final Context context;
    private final SharedPreferences sp;

    private EventTracker(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("io.ubt.alaeat.customer.EventTracker", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each build their own
     * instance.
     */
    public static synchronized EventTracker get(Context context) {
        // 应用上下文变化（如测试中重建Application）时重新绑定
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void putValue(String key, String value) {
        // apply writes to disk in the background, but the in-memory value is visible to the next
        // getAsString at once.
        sp.edit().putString(key, value).apply();
    }

    public String getAsString(String key) {
        return sp.getString(key, null);
    }

    /**
     * 返回保存的值，不存在时为null
     */
    public Object getAsObject(String key) {
        // getAll returns every stored entry, so a value stored under any type comes back with that
        // type.
        return sp.getAll().get(key);
    }
}
