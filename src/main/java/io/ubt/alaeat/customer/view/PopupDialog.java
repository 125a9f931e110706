package io.ubt.alaeat.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

    public static boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    private static long lastClickTime;

    public PopupDialog(Context context, int i) {
        super(context, i);
        gravity = Gravity.BOTTOM;
        widthOverride = -1;
        heightOverride = -1;
        layoutRes = -1;
        transparentBackground = true;
        plainBackground = true;
    }

    private void applyAnimation(Window window) {
        if (gravity == 17) {
            return;
        }
        window.setWindowAnimations(gravity == 48 ? R.style.TopDialogAnimation : gravity == 8388611 ? R.style.LeftDialogAnimation : gravity == 8388613 ? R.style.RightDialogAnimation : R.style.BottomDialogAnimation);
    }

    private void applyBackground(Window window) {
        int i;
        if (!transparentBackground) {
            i = R.drawable.popup_background_normal;
        } else if (plainBackground) {
            i = R.drawable.transparency;
        } else {
            int i2 = gravity;
            i = i2 == 17 ? R.drawable.popup_background_center : i2 == 48 ? R.drawable.popup_background_top : i2 == 8388611 ? R.drawable.popup_background_left : i2 == 8388613 ? R.drawable.popup_background_right : R.drawable.popup_background_bottom;
        }

        window.setBackgroundDrawableResource(i);
    }

    private void applyContent() {
        View view = contentView;
        if (view != null) {
            setContentView(view);
        } else {
            setContentView(resolveLayout());
        }
    }

    private void applySize(Window window, WindowManager.LayoutParams layoutParams) {
        layoutParams.gravity = gravity;
        if (gravity == 8388611 || gravity == 8388613) {
            layoutParams.width = resolveWidth(-2);
            layoutParams.height = resolveHeight(-1);
        } else {
            layoutParams.width = (gravity == 48 || gravity == 80) ? resolveWidth(-1) : resolveWidth(-2);
            layoutParams.height = resolveHeight(-2);
        }
        window.setAttributes(layoutParams);
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = gravity;
        applyBackground(window);
        applySize(window, attributes);
        applyAnimation(window);
    }

    private int resolveHeight(int i) {
        int i2 = heightOverride;
        return i2 >= 0 ? i2 : i;
    }

    private int resolveLayout() {
        int i = layoutRes;
        return i > 0 ? i : R.layout.view_popup_dialog_default;
    }

    private int resolveWidth(int i) {
        int i2 = widthOverride;
        return i2 >= 0 ? i2 : i;
    }


    public void setCustomView(View view) {
        requestWindowFeature(1);
        contentView = view;
    }

    public void setGravity(int i) {
        gravity = i;
    }

    public void setHeight(int i) {
        heightOverride = i;
    }

    public void setPlainBackground(boolean z) {
        plainBackground = z;
    }

    public void setTransparentBackground(boolean z) {
        transparentBackground = z;
    }

    public void setWidth(int i) {
        widthOverride = i;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyContent();
        applyWindowStyle();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == 84) {
                    return true;
                }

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
