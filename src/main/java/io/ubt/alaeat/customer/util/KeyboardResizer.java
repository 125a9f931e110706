/*
 * Resizes an activity's root content view when the soft keyboard opens or closes. It listens to
 * global layout changes and compares the visible window height with the root view height. The
 * first layout records the view's original height. Later changes set an explicit height while the
 * keyboard covers more than a quarter of the root, and restore the original height otherwise. The
 * activity must already have its content view set, and the view-tree listener keeps the helper
 * alive.
 */
package io.ubt.alaeat.customer.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * KeyboardResizer 键盘友好帮助类
 */
public class KeyboardResizer {
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private View contentView;
    private boolean isFirstLayout = true;

    /**
     * lastVisibleHeight starts at 0, so the first layout always applies a height.
     */
    private int originalHeight, lastVisibleHeight;
    private int statusBarHeight;

    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardResizer(Activity activity) {
        int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onGlobalLayout());
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new KeyboardResizer(activity);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        // Height of the visible frame, which shrinks by the keyboard's height while the keyboard
        // is shown.
        return (r.bottom - r.top);
    }

    private void onGlobalLayout() {
        LogUtils.debug("AndroidBug5497Workaround", "布局变化");
        if (isFirstLayout) {
            originalHeight = contentView.getHeight();
            isFirstLayout = false;
        }
        possiblyResizeChildOfContent();
    }

    private void possiblyResizeChildOfContent() {
        LogUtils.debug("AndroidBug5497Workaround", "resize");
        int usableHeight = computeUsableHeight();
        if (usableHeight != lastVisibleHeight) {
            LogUtils.debug("AndroidBug5497Workaround", usableHeight + "?=" + lastVisibleHeight);
            int rootHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - usableHeight;
            // With a 2000 px root and 1100 px usable, the keyboard is 900 px, above 500, so the
            // height becomes 1100 plus the status bar height. With 1950 px usable the keyboard is
            // 50 px, which restores originalHeight.
            if (keyboardHeight > rootHeight / 4) { // keyboard probably just became visible
                contentLayoutParams.height = rootHeight - keyboardHeight + statusBarHeight;
            } else {
                contentLayoutParams.height = originalHeight;
            }
            contentView.requestLayout();
            // Storing the height makes a later layout with no change skip resizing, so the layout
            // pass caused by requestLayout does not resize again.
            lastVisibleHeight = usableHeight;
        }
    }

}
