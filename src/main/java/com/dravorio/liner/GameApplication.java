/*
 * Registers itself for activity lifecycle callbacks before the other start-up calls, so the first
 * resumed activity is already recorded. Only onActivityResumed and onActivityDestroyed keep state.
 * getActivity returns null before any activity resumes and after the recorded one is destroyed.
 */
package com.dravorio.liner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The Application: runs the once-per-install and analytics start-up, and keeps the activity in
 * front so that game code can post SDK calls on its UI thread.
 */
public class GameApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * The most recently resumed activity; pausing does not clear it.
     */
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        SplashActivity.initIcon(this);
        Analytics2.initFirebase(this);
        Analytics2.start(this, null);
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        activity = resumed;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // Cleared only for the recorded activity, so the end of an older activity does not drop a
        // newer one that has already resumed.
        if (activity == destroyed) {
            activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }
}
