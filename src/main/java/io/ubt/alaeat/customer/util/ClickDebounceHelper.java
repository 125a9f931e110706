/*
 * Wraps a click listener so that it runs only when PopupDialog.isRapidClick reports the click is
 * not a rapid repeat.
 */
package io.ubt.alaeat.customer.util;

import android.view.View;

import io.ubt.alaeat.customer.view.PopupDialog;

/**
 * ClickDebounceHelper 防抖动：500毫秒内的重复点击被忽略
 */
public class ClickDebounceHelper {

    public static View.OnClickListener debounce(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PopupDialog.isRapidClick()) {
                    listener.onClick(v);
                }
            }
        };
    }
}
