package com.ixrerio.admin.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {


    private static MyApplication iofAdminApplication;
    private int numRunningActivities = 0;
    private static boolean isAppInForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        iofAdminApplication = this;
        registerActivityLifecycleCallbacks(this);
        defaultExceptionHandler();
    }

    private void defaultExceptionHandler() {
        try {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Intent mStartActivity = new Intent(getApplicationContext(), SplashActivity.class);
                    // NEW_TASK is required to start an activity from the application context;
                    // CLEAR_TASK drops the crashed back stack so the app comes back at the splash
                    // screen.
                    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mStartActivity);
                    // Ends the process once the restart is requested, so the throwable is not
                    // passed to any earlier handler.
                    System.exit(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return iofAdminApplication;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the 0-to-1 and 1-to-0 edges flip the flag. During a switch the next activity starts
        // before the previous one stops, so the count stays at least 1.
        if (++numRunningActivities == 1) {
            // app enters foreground
            isAppInForeground = true;

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--numRunningActivities == 0) {
            // app enters background
            isAppInForeground = false;
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
    public boolean isAppInForeground() {
        return isAppInForeground;
    }
}
