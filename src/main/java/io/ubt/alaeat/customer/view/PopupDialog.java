/*
 * A dialog, anchored to the bottom by default, whose gravity, size, background and animation are
 * stored by setters and applied once in onCreate. onCreate sets the content first, using the
 * custom view if one was given and the layout resource otherwise, and then styles the window, so
 * the setters only matter when called before the dialog is first shown. A static click timer
 * shared by every instance feeds the key listener, which can pop the app's page stack.
 */
package io.ubt.alaeat.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alaeat.customer.android.mochinut.R;

import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.util.AppSession;

public class PopupDialog extends Dialog {
    private View contentView;
    private int layoutRes;
    private int gravity;
    private boolean transparentBackground;
    private boolean plainBackground;
    private int widthOverride;
    private int heightOverride;

    /**
     * Returns true when under 500 ms have passed since the last accepted call; a rapid call does
     * not move the timestamp. Example: calls at t, t+300 and t+600 return false, true, false.
     */
    public static boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    private static long lastClickTime;

    public PopupDialog(Context context, int themeResId) {
        super(context, themeResId);
        gravity = Gravity.BOTTOM;
        // -1 means no override; resolveWidth and resolveHeight accept only values of 0 or more, so
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) also count as no override.
        widthOverride = -1;
        heightOverride = -1;
        layoutRes = -1;
        transparentBackground = true;
        plainBackground = true;
    }

    private void applyAnimation(Window window) {
        // Gravity is matched by equality, so a combined value such as TOP|CENTER_HORIZONTAL gets
        // the bottom animation.
        if (gravity == Gravity.CENTER) {
            return;
        }
        window.setWindowAnimations(gravity == Gravity.TOP ? R.style.TopDialogAnimation : gravity == Gravity.START ? R.style.LeftDialogAnimation : gravity == Gravity.END ? R.style.RightDialogAnimation : R.style.BottomDialogAnimation);
    }

    private void applyBackground(Window window) {
        int backgroundRes;
        // Opaque gives the normal background; the defaults (transparent and plain) give full
        // transparency; transparent but not plain picks an edge-shaped drawable for the gravity.
        if (!transparentBackground) {
            backgroundRes = R.drawable.popup_background_normal;
        } else if (plainBackground) {
            backgroundRes = R.drawable.transparency;
        } else {
            backgroundRes = gravity == Gravity.CENTER ? R.drawable.popup_background_center : gravity == Gravity.TOP ? R.drawable.popup_background_top : gravity == Gravity.START ? R.drawable.popup_background_left : gravity == Gravity.END ? R.drawable.popup_background_right : R.drawable.popup_background_bottom;
        }

        window.setBackgroundDrawableResource(backgroundRes);
    }

    private void applyContent() {
        if (contentView != null) {
            setContentView(contentView);
        } else {
            setContentView(resolveLayout());
        }
    }

    private void applySize(Window window, WindowManager.LayoutParams layoutParams) {
        layoutParams.gravity = gravity;
        // Side panels wrap their width and fill the height, top and bottom panels fill the width
        // and wrap the height, and any other gravity wraps both, unless an override replaces
        // either value.
        if (gravity == Gravity.START || gravity == Gravity.END) {
            layoutParams.width = resolveWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = resolveHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) ? resolveWidth(ViewGroup.LayoutParams.MATCH_PARENT) : resolveWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = resolveHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        window.setAttributes(layoutParams);
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        // The window is null before the dialog is attached, and then no styling is applied.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = gravity;
        applyBackground(window);
        applySize(window, attributes);
        applyAnimation(window);
    }

    private int resolveHeight(int defaultHeight) {
        return heightOverride >= 0 ? heightOverride : defaultHeight;
    }

    private int resolveLayout() {
        // Resource ids are positive, so any value of 0 or less selects the default popup layout.
        return layoutRes > 0 ? layoutRes : R.layout.view_popup_dialog_default;
    }

    private int resolveWidth(int defaultWidth) {
        return widthOverride >= 0 ? widthOverride : defaultWidth;
    }


    public void setCustomView(View view) {
        // Has to run before the dialog is first shown, because requesting a window feature after
        // onCreate has set the content throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = view;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHeight(int height) {
        heightOverride = height;
    }

    public void setPlainBackground(boolean plainBackground) {
        this.plainBackground = plainBackground;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    public void setWidth(int width) {
        widthOverride = width;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyContent();
        applyWindowStyle();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The search key is consumed and does nothing.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                // A key press usually sends a down event and then an up event. The first records
                // the time, and a second event within 500 ms clears the turntable flag and pops
                // the top page.
                if (!PopupDialog.isRapidClick()) {
                    return false;
                }
                AppSession.getInstance().setTurntableOpening(false);
                PageFactory.pageStack.pop().getValue().goBack();
                return false;
            }
        });
    }
}
