/*
 * Counts each activity resume as a real-active event sent through AnalyticsSdk, using one shared
 * tracker registered on the host Application. Only the resume callback does any work; the other
 * lifecycle callbacks are empty.
 */
package com.analytics.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;

import mobi.selnoto.anay.lite.AnalyticsSdk;

/**
 * Sends the real-active event each time an activity resumes, unless its class is listed in
 * StatSettings.ignoreActivities.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker instance = new ActivityTracker();
    private Application application;

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * The method is synchronized and first unregisters from any earlier Application. Calling it
     * twice therefore leaves one registration, and each resume is sent once rather than twice.
     */
    public synchronized void register(Application application) {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String[] ignored = StatSettings.ignoreActivities;
        // A null list ignores nothing. Entries are matched against the full name that
        // Class.getName returns, so a subclass of a listed activity still sends.
        if (ignored == null || !Arrays.asList(ignored).contains(activity.getClass().getName())) {
            AnalyticsSdk.sendRealActiveEvent();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
