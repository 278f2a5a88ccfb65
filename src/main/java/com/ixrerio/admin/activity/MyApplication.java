package com.ixrerio.admin.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrerio.admin.model.LoginResult;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.utils.Utility;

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
        restoreSignIn();
    }

    /**
     * Restores the stored sign-in (user, store, merchant id) and the service address of the last
     * store url typed at sign-in, as every process start needs: also one that a notification's
     * screen starts past the launcher.
     */
    private void restoreSignIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Logout stores an empty string, which Gson reads as null.
        LoginResult loginResult = new Gson().fromJson(prefs.getString("login_response", ""), LoginResult.class);
        UserData.getInstance().setUserDetail(loginResult);
        UserData.getInstance().setStoreResponseModel(loginResult == null ? null : loginResult.storeResponseModel);
        Utility.merchant_id_st = prefs.getString("mid_remember", "");
        String storeUrl = prefs.getString("store_url", "");
        Utility.store_url = storeUrl.isEmpty() ? null : "https://" + storeUrl + "/AppAdminServices/";
        ApiClient.initService();
    }

    private void defaultExceptionHandler() {
        try {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // The crash is logged, as the system's handler would, before the restart.
                    Log.e("MyApplication", "Uncaught exception in " + thread.getName(), ex);
                    Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    // NEW_TASK is required to start an activity from the application context;
                    // CLEAR_TASK drops the crashed back stack so the app comes back at the splash
                    // screen.
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(splashIntent);
                    // Ends the process, with a failure status as the system's handler does, once the
                    // restart is requested. The throwable is not passed to that handler, which would
                    // close the crashed app's screens, the restarted splash screen among them.
                    System.exit(10);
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
