/*
 * Positions itself through its MarginLayoutParams, so its parent must supply them: topMargin is
 * the top and height follows from it. The four bounds come from the setters and must be set before
 * collapse, expand or a drag. onInterceptTouchEvent decides when to take a gesture from the
 * children, onTouchEvent moves the sheet with the finger, and endDrag reports the outcome to the
 * listener. The expanded flag changes only in expand and collapse; endDrag only reports.
 */
package io.ubt.alaeat.customer.component.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A sheet that the user drags up and down. Its top moves between minTop (expanded, maxHeight
 * tall) and maxTop (collapsed, minHeight tall) while its bottom stays put. On release the listener
 * hears the new state, or a cancel when the drag was too short.
 */
public class BottomSheetView extends FrameLayout {
    private int maxHeight;
    private int minHeight;
    private int minTop;
    private int maxTop;
    private BottomSheetListener listener;
    /**
     * Decides in onInterceptTouchEvent whether children scroll first.
     */
    private boolean expanded;
    private boolean dragging;
    /**
     * Raw screen coordinates, so the delta is not thrown off by the sheet moving under the finger.
     */
    private float downY;
    private int downTop;
    /**
     * Movement within this many pixels is not treated as a drag.
     */
    private final int touchSlop;

    public BottomSheetView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinTop(int minTop) {
        this.minTop = minTop;
    }

    public void setMaxTop(int maxTop) {
        this.maxTop = maxTop;
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }

    public void collapse() {
        expanded = false;
        moveTo(maxTop);
    }

    public void expand() {
        expanded = true;
        moveTo(minTop);
    }

    private void moveTo(int top) {
        // The top is clamped into [minTop, maxTop].
        top = Math.max(minTop, Math.min(maxTop, top));
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.topMargin = top;
        // Example: minTop 600, maxTop 1640, minHeight 160, maxHeight 1200. A top of 1640 gives a
        // height of 160, a top of 1000 gives 800 and a top of 600 gives 1200. The bottom stays at
        // 1800 unless maxHeight caps the height.
        lp.height = Math.min(maxHeight, maxTop + minHeight - top);
        setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // The start is recorded here too, because a child may consume the down event and
            // onTouchEvent then never sees it.
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                // Expanded, the list scrolls first; the sheet takes a downward drag once it is at its top.
                if (Math.abs(dy) > touchSlop && (!expanded || (dy > 0 && !canScrollUp(this)))) {
                    // Returning true takes the rest of the gesture from the children, which
                    // receive ACTION_CANCEL.
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                // Once past the slop, dragging stays true until release.
                if (Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The new top is measured from the start, not from the last move, so the
                    // cast's truncation never builds up.
                    moveTo(downTop + (int) dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The move is read from the clamped topMargin, so a drag past a bound counts
                    // only up to that bound.
                    endDrag(((MarginLayoutParams) getLayoutParams()).topMargin - downTop);
                }
                break;
        }
        // Every event reaching the sheet itself is consumed, taps included.
        return true;
    }

    private void startDrag(MotionEvent ev) {
        downY = ev.getRawY();
        // The margin at the touch start is what moveTo adds the finger's delta to.
        downTop = ((MarginLayoutParams) getLayoutParams()).topMargin;
        dragging = false;
    }

    /**
     * A move of a quarter of the travel or more changes the state; a shorter one is a cancel.
     */
    private void endDrag(int moved) {
        if (listener == null) {
            return;
        }
        // Example: a travel of 1040 gives a threshold of 260, so -300 reports expanded and 100 is
        // a cancel. When the travel is under 4, the threshold is 0, and the sign checks make a
        // move of 0 a cancel.
        int threshold = (maxTop - minTop) / 4;
        if (moved <= -threshold && moved < 0) {
            listener.onDragStateChanged(this, true);
        } else if (moved >= threshold && moved > 0) {
            listener.onDragStateChanged(this, false);
        } else {
            // Any short drag, upward or downward, lands here.
            listener.onDragUpCancel(this);
        }
    }

    /**
     * Walks the whole subtree, so any descendant that can still scroll up counts.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface BottomSheetListener {
        void onDragUpCancel(BottomSheetView bottomSheet);

        /**
         * The state arrives as a boxed Boolean: true means expanded.
         */
        void onDragStateChanged(BottomSheetView bottomSheet, Boolean isExpanded);
    }
}
