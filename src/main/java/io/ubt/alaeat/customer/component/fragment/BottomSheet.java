package io.ubt.alaeat.customer.component.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alaeat.customer.android.mochinut.R;

import io.ubt.alaeat.customer.util.DensityUtils2;
import io.ubt.alaeat.customer.view.PopupDialog;

/**
 * A PopupDialog that shows one view. POSITION_BOTTOM places it at the bottom on a plain background;
 * DEFAULT_STYLE is the bottom sheet on the popup background.
 */
public class BottomSheet extends PopupDialog {
    public static final int POSITION_BOTTOM = Gravity.BOTTOM;
    public static final int DEFAULT_STYLE = 0;

    private BottomSheet(Context context) {
        super(context, R.style.PopupDialogStyle);
    }

    public static BottomSheet create(Context context, View content) {
        BottomSheet sheet = new BottomSheet(context);
        sheet.setCustomView(content);
        return sheet;
    }

    /**
     * Width in pixels, or in dp when dp is true.
     */
    public void setWidth(int width, boolean dp) {
        setWidth(dp ? DensityUtils2.dp2px(getContext(), width) : width);
    }

    public void setDimBehind(boolean dim) {
        if (dim) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void show(int positionOrStyle) {
        if (positionOrStyle == DEFAULT_STYLE) {
            setGravity(Gravity.BOTTOM);
            setPlainBackground(false);
        } else {
            setGravity(positionOrStyle);
        }
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PopupDialog's key listener closes the top mini-app page; a sheet is not one of them.
        setOnKeyListener(null);
    }
}
