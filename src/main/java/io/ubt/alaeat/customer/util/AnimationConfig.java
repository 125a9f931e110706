/*
 * Turns a page-transition number into an animation resource through a fixed table held by a lazily
 * created, synchronized singleton.
 */
package io.ubt.alaeat.customer.util;

import com.alaeat.customer.android.mochinut.R;

/**
 * AnimationConfig 页面切换动画序号对应的动画资源
 */
public class AnimationConfig {
    /**
     * Slot 0 holds 0 so that the table index equals the transition number. Appending an entry here
     * widens the accepted range.
     */
    private static final int[] ANIMS = {
            0,
            R.anim.slide_in_left,
            R.anim.slide_out_left,
            R.anim.slide_in_right,
            R.anim.slide_out_right,
            R.anim.slide_in_top,
            R.anim.slide_out_top,
            R.anim.slide_in_bottom,
            R.anim.slide_out_bottom
    };
    private static AnimationConfig instance;

    private AnimationConfig() {
    }

    public static synchronized AnimationConfig getInstance() {
        if (instance == null) {
            instance = new AnimationConfig();
        }
        return instance;
    }

    /**
     * 0 无动画；1-8 依次为左滑入、左滑出、右滑入、右滑出、上滑入、上滑出、下滑入、下滑出；其他序号无动画
     */
    public int getAnimRes(int index) {
        return index > 0 && index < ANIMS.length ? ANIMS[index] : 0;
    }
}
