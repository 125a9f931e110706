/*
 * Converts dp to whole pixels: 10 dp at density 2.625 is 26.25, plus 0.5 is 26.75, truncated to
 * 26.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;

/**
 * DensityUtils2 dp与px换算
 */
public class DensityUtils2 {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
