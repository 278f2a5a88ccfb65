/*
 * Supplies the shared shell for the app's activities: onCreate sets a root layout holding a
 * toolbar and a ViewStub, then initialize creates the Utility, the progress dialog and the
 * ApiInterface service from ApiClient, and setData sets up the action bar. Subclasses read these
 * public fields from their own onCreate after calling super.onCreate, since the fields are null
 * until then, and they inflate their screen into activityViewStub. The class also provides
 * fragment replacement helpers, a Snackbar helper, a Today/Tomorrow label for date strings, and a
 * toggle between the toolbar title and the notification card.
 */
package com.ixrerio.admin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrerio.admin.R;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.network.ApiInterface;
import com.ixrerio.admin.utils.Utility;

import dmax.dialog.SpotsDialog;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class BaseActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public ImageView toolbarTitleImageView, footerImageForLogin;
    public TextView txtToolBarTitle;
    public ViewStub activityViewStub;
    private Intent intent;
    private Gson mGson;
    public LinearLayout mToolbarTitleLayout;
    public CardView mUnreadNotificationLayout;
    public Utility utility;
    public ApiInterface apiService;
    public ActionBar actionBar;
    public SpotsDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root layout must be set before initialize, because every findViewById there looks in
        // it.
        setContentView(R.layout.base_activity_root_view);
        initialize();
        setData();
    }

    public void initialize() {
        mGson = new Gson();
        utility = new Utility(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        activityViewStub = findViewById(R.id.activity_content_root_stub);
        footerImageForLogin = findViewById(R.id.footerImageForLogin);
        txtToolBarTitle = toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitleLayout = toolbar.findViewById(R.id.toolbar_title_layout);
        toolbarTitleImageView = toolbar.findViewById(R.id.toolbar_title_image_view);
        mUnreadNotificationLayout = toolbar.findViewById(R.id.toolbar_notification_alert1);
        // Not cancelable by the user or by touches outside, so the dialog stays up until a network
        // callback dismisses it.
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        apiService = ApiClient.createService(ApiInterface.class);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Loads the remembered merchant id into a static field shared by Utility users; the
        // default passed here is used when the key has never been saved.
        Utility.merchant_id_st = prefs.getString("mid_remember", "");
        // Joda-Time is initialised here, before todayOrTomorrowLabel or any other DateTime use.
        JodaTimeAndroid.init(this);

    }

    public void setData() {
        // Subclasses that want no up arrow, such as AddExtendedOfferActivity, turn these settings
        // off again in their own bindData.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("");
        }
    }


    public void replaceFragment(Fragment fragment, @IdRes int containerViewId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is tagged with its class name so that it can be found later by that name;
        // with no back stack entry, Back does not return to the fragment it replaced.
        fragmentTransaction.replace(containerViewId, fragment, fragment.getClass().getName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }


    public void replaceFragmentAddBackStack(Fragment fragment, @IdRes int containerViewId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment, fragment.getClass().getName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adding the transaction to the back stack lets Back undo the replacement and restore the
        // previous fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    public void showSnackbar(String message) {
        // The Snackbar is anchored to the first child of the content frame, which is the inflated
        // base_activity_root_view.
        Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Parses dateString as MM-dd-yyyy and compares its local date with the device's current day
     * and the following day (minusDays(-1) adds one day). It returns "Today " or "Tomorrow " with
     * a trailing space for use as a prefix, and an empty string for any other date. A string that
     * does not match the pattern makes parseDateTime throw.
     */
    public static String todayOrTomorrowLabel(String dateString) {
        String datecheck = "";

        DateTimeFormatter formatter = DateTimeFormat.forPattern("MM-dd-yyyy");
        DateTime dt = formatter.parseDateTime(dateString);

        DateTime today = new DateTime();
        DateTime yesterday = today.minusDays(1);
        DateTime dayBeforeYesterday = today.minusDays(2);
        DateTime tomorrow = today.minusDays(-1);

        if (dt.toLocalDate().equals(today.toLocalDate())) {
            datecheck = "Today ";
        } else if (dt.toLocalDate().equals(tomorrow.toLocalDate())) {
            datecheck = "Tomorrow ";
        }

        return datecheck;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Exactly one of the two toolbar areas is visible after each call: true shows the notification
     * card, false shows the title.
     */
    public void enableNotificationAlert(boolean status) {
        if (status) {
            mUnreadNotificationLayout.setVisibility(View.VISIBLE);
            mToolbarTitleLayout.setVisibility(View.GONE);
        } else {
            mUnreadNotificationLayout.setVisibility(View.GONE);
            mToolbarTitleLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Helper methods which must be implement by extending activity
     */
    public abstract void initializeViews();
    /**
     * BaseActivity never calls these hooks itself; each subclass calls them from its own onCreate
     * after super.onCreate, in the order initializeViews, bindData, setListeners.
     */
    public abstract void bindData();
    public abstract void setListeners();

}
