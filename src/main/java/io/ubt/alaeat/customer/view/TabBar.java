package io.ubt.alaeat.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alaeat.customer.android.mochinut.R;

/**
 * Bottom tab bar of the home screen. Tabs: 1 Home, 2 Order, 3 Recent, 4 Mine, 5 the rewards tab
 * (named by setActiveName, shown by setActiveVisible). A tap or a select call marks the tab and
 * tells the listener. The badge on the Order tab counts ongoing orders.
 */
public class TabBar extends LinearLayout {
    public final Badge badge = new Badge();
    private final TextView[] tabs = new TextView[5];
    private final TextView badgeView;
    private OnTabSelectedListener listener;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_tab_bar, this, true);
        int[] ids = {R.id.tabBarHome, R.id.tabBarOrder, R.id.tabBarRecent, R.id.tabBarMine, R.id.tabBarDeals};
        for (int i = 0; i < ids.length; i++) {
            final int index = i + 1;
            tabs[i] = findViewById(ids[i]);
            tabs[i].setOnClickListener(v -> select(index));
        }
        badgeView = findViewById(R.id.tabBarOrderBadge);
        markSelected(0);
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the badge count on the Order tab; a count of 0 hides it.
     */
    public void refresh() {
        badgeView.setText(String.valueOf(badge.count));
        badgeView.setVisibility(badge.count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setActiveName(String name) {
        tabs[4].setText(name);
    }

    public void setActiveVisible(boolean visible) {
        tabs[4].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void selectIndex() {
        select(1);
    }

    public void selectOrder() {
        select(2);
    }

    public void selectRecent() {
        select(3);
    }

    public void selectMine() {
        select(4);
    }

    public void selectDeals() {
        select(5);
    }

    private void select(int index) {
        markSelected(index);
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    private void markSelected(int index) {
        int selected = ContextCompat.getColor(getContext(), R.color.store_tab_selected);
        int unselected = ContextCompat.getColor(getContext(), R.color.store_tab_unselected);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i + 1 == index ? selected : unselected);
        }
    }

    public class Badge {
        private int count;

        public void setCount(int count) {
            this.count = count;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }
}
