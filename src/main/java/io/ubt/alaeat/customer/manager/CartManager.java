/*
 * Removes cart entries from the app's settings file through AppPreferences. One instance is bound
 * to the application context and is rebuilt when that context changes.
 */
package io.ubt.alaeat.customer.manager;

import android.content.Context;

import io.ubt.alaeat.customer.util.AppPreferences;

/**
 * CartManager 购物车数据（保存在应用设置文件中）
 */
public class CartManager {
    private static CartManager instance;
    private final Context context;

    private CartManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CartManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CartManager(context.getApplicationContext());
        }
        return instance;
    }

    public void remove(String key) {
        AppPreferences.getInstance().remove(context, key);
    }
}
