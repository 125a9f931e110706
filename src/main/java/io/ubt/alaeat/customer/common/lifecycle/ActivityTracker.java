/*
 * Records the first Activity created while the session holds none; every other lifecycle callback
 * does nothing.
 */
package io.ubt.alaeat.customer.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.ubt.alaeat.customer.util.AppSession;

/**
 * ActivityTracker 记录应用的入口Activity（MainActivity读取它的intent处理动态链接后清空）
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Later activities are ignored until the session's value is cleared, and the next one
        // created after that is recorded.
        if (AppSession.getInstance().getCurrentActivity() == null) {
            AppSession.getInstance().setCurrentActivity(activity);
        }
    }

    /**
     * Only creation matters for this tracking.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
