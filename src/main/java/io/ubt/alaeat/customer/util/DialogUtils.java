/*
 * Applies one shared look to a dialog window and ignores a null window.
 */
package io.ubt.alaeat.customer.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * DialogUtils 对话框窗口的统一样式：背景变暗，宽度为屏幕的85%
 */
public class DialogUtils {

    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        // On a screen 1080 pixels wide this gives 918 pixels, and the cast truncates any fraction.
        lp.width = (int) (window.getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        window.setAttributes(lp);
    }
}
