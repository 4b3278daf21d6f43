/*
 * Counts started activities to detect when the app moves between foreground and background, and
 * reports each transition to the OnlineTracker singleton. startTracking and stopTracking simply
 * delegate to the tracker, which uses these transitions to start or pause its periodic reports.
 */
package com.xh.sdk.online;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 用于监听应用前后台状态的类
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started but not yet stopped; a value of zero means the app is in the
     * background.
     */
    private int activityStartCount = 0;

    public AppLifecycleCallbacks(Application app) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the increment, so only the step from 0 to 1 counts as entering the
        // foreground.
        if (activityStartCount == 0) {
            // App进入前台时回调
            OnlineTracker.getInstance().onAppForegrounded();
        }
        incrementActivityStartCount();

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is decremented before the check, so the step from 1 to 0 signals the
        // background.
        decrementActivityStartCount();
        if (activityStartCount == 0) {
            // App进入后台时回调
            OnlineTracker.getInstance().onAppBackgrounded();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void startTracking() {
        OnlineTracker.getInstance().startTracking();
    }

    public void stopTracking() {
        OnlineTracker.getInstance().stopTracking();
    }

    void incrementActivityStartCount() {
        activityStartCount++;
    }

    void decrementActivityStartCount() {
        // Clamped at zero so that a stop with no matching start cannot drive the count negative.
        activityStartCount = Math.max(0, activityStartCount - 1);
    }
}
