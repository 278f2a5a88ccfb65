/*
 * Sends the app start either to sign-in or to location choice, depending on whether UserData holds
 * a signed-in user, and then closes itself.
 */
package com.ixrerio.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.Constant;

/**
 * Launcher. MyApplication has restored any stored sign-in: without one it opens LoginActivity,
 * with one ChooseLocationActivity, as a sign-in does, which opens the dashboard. It has no layout
 * of its own and finishes at once.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserData.getInstance().getUserDetail() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // False marks a normal start, not one from the order alert.
            startActivity(new Intent(this, ChooseLocationActivity.class).putExtra(Constant.IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET, false));
        }
        // Finishing keeps this screen out of the back stack.
        finish();
    }
}
