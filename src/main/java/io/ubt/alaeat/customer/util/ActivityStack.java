/*
 * Keeps one process-wide list of live activities in creation order, with the newest at the end as
 * the top, plus a separate reference to the MainActivity instance. Activities enter through push
 * and leave through remove. finishAll and popActivities both finish activities and drop their
 * entries, and getTopActivity reads the last entry.
 */
package io.ubt.alaeat.customer.util;

import android.app.Activity;

import io.ubt.alaeat.customer.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityStack activity堆栈管理
 */
public class ActivityStack {
    private static ActivityStack instance;
    //栈对象
    private List<Activity> activities;
    private MainActivity mainActivity;
    /**
     * Grows by one per push only while it is already above zero, and popActivities resets it to
     * zero.
     */
    private int pendingPops;

    private ActivityStack() {
        activities = new ArrayList<Activity>();
        pendingPops = 0;
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }


    /**
     * 将Activity压入栈
     */
    public void push(Activity activity) {
        if (pendingPops > 0) {
            pendingPops++;
        }
        // A duplicate push leaves the activity at its first position rather than moving it to the
        // top.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }

        if(activity instanceof MainActivity){
            mainActivity = (MainActivity)activity;
        }
    }

    /**
     * 将销毁的Activity移出栈
     */
    public void remove(Activity activity) {
        activities.remove(activity);
        if (activity == mainActivity) {
            mainActivity = null;
        }
    }

    /**
     * 关闭全部activity
     */
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
        mainActivity = null;
    }

    /**
     * 删除activity（length为负数，关闭栈顶的-length个activity）
     */
    public void popActivities(int length) {
        pendingPops = 0;
        // Pops from the end: with [A, B, C] and length -2, C and then B are finished, leaving [A].
        // The value of -length must not exceed the list size, or get(-1) throws
        // IndexOutOfBoundsException. A zero or positive length pops nothing.
        while(length < 0) {
            Activity activity = activities.get(activities.size() - 1);
            activity.finish();
            // A popped MainActivity stays referenced in mainActivity until remove is called for
            // it.
            activities.remove(activity);
            length++;
        }
    }

    /**
     * 获取顶级Activity
     */
    public Activity getTopActivity() {
        Activity topActivity = null;
        if (!activities.isEmpty())
            topActivity = activities.get(activities.size() - 1);
        return topActivity;
    }

    public MainActivity getMainActivity(){
        return mainActivity;
    }
}
