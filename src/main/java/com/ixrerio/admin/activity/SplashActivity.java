package com.ixrerio.admin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixrerio.admin.model.LoginResult;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.utils.Constant;
import com.ixrerio.admin.utils.Utility;

/**
 * Launcher. It restores the service address of the last store url typed at sign-in. Without a
 * stored sign-in it opens LoginActivity; with one it restores the session (user, store, merchant id) and opens the dashboard. It has no layout of its own
 * and finishes at once.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Logout stores an empty string, which Gson reads as null.
        LoginResult loginResult = new Gson().fromJson(prefs.getString("login_response", ""), LoginResult.class);
        // The last store url typed at sign-in also serves the forgot-password call.
        if (!prefs.getString("store_url", "").isEmpty()) {
            Utility.store_url = "https://" + prefs.getString("store_url", "") + "/AppAdminServices/";
            ApiClient.initService();
        }
        if (loginResult == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UserData.getInstance().setUserDetail(loginResult);
            UserData.getInstance().setStoreResponseModel(loginResult.storeResponseModel);
            Utility.merchant_id_st = prefs.getString("mid_remember", "");
            startActivity(new Intent(this, DashboardActivity.class).putExtra(Constant.IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET, false));
        }
        finish();
    }
}
