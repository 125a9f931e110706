/*
 * Shows one spinning loading overlay at a time, kept in static fields so any caller with an
 * Activity context can show or hide it. Both show methods detach any earlier overlay before adding
 * a new one, and hideLoading removes the current one and clears both fields. All view changes are
 * posted to the UI thread, because the view hierarchy may only be changed there.
 */
package io.ubt.alaeat.customer.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alaeat.customer.android.mochinut.R;

public class LoadingOverlay extends RelativeLayout {
    /**
     * The overlay now on screen, or null; it is shared by all callers, so a later show replaces an
     * earlier one even in another container.
     */
    private static LoadingOverlay instance;
    private static ViewGroup container;

    public static void hideLoading(Context context) {
        final Activity activity = (Activity) context;
        if(activity == null) return;
        activity.runOnUiThread(() -> {
            // Both fields are cleared after removal, so a second hide, or a hide with no overlay
            // shown, does nothing.
            if(container != null && instance != null) {
                container.removeView(instance);
                instance = null;
                container = null;
            }
        });
    }

    public static void showLoading(Context context, ViewGroup container) {
        LoadingOverlay.container = container;
        final Activity activity = (Activity) context;
        if(activity == null) return;
        activity.runOnUiThread(() -> {
            // The earlier overlay is detached from whatever parent holds it, which need not be the
            // new container, so at most one stays attached.
            if (instance != null && instance.getParent() != null) {
                ((ViewGroup) instance.getParent()).removeView(instance);
            }
            instance = new LoadingOverlay(context, null);
            // Added with the container's default layout params; showLoadingWithParams is the
            // variant that supplies its own.
            LoadingOverlay.container.addView(instance);
        });
    }

    public static void showLoadingWithParams(Context context, ViewGroup container, ViewGroup.LayoutParams params) {
        LoadingOverlay.container = container;
        final Activity activity = (Activity) context;
        if(activity == null) return;
        activity.runOnUiThread(() -> {
            if (instance != null && instance.getParent() != null) {
                ((ViewGroup) instance.getParent()).removeView(instance);
            }
            instance = new LoadingOverlay(context, null);
            LoadingOverlay.container.addView(instance, params);
        });
    }

    /**
     * Inflates the loading layout into itself and starts the rotate animation on its image, with a
     * linear interpolator so the spin keeps a constant speed.
     */
    public LoadingOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        ImageView loadImage = findViewById(R.id.loading_image);
        loadImage.startAnimation(animation);
    }


}
