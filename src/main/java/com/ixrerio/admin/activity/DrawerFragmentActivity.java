/*
 * Serves as the shared base screen for the admin app's drawer-based pages. onCreate inflates one
 * layout holding a toolbar, a navigation drawer and a content stub, and hands the toolbar views
 * over to BaseActivity's fields. It then wires the unread-notification badge to today's order
 * list, connects the drawer toggle, and opens Home or Orders. Drawer selections swap fragments
 * into layout_container, and most of them are gated by permission flags on the dashboard model
 * held in UserData. Logout asks for confirmation, posts to the API, and on success clears the
 * session and returns to LoginActivity.
 */
package com.ixrerio.admin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.NavigationDrawerListAdapter;
import com.ixrerio.admin.fontviews.FontTextViewSemiBold;
import com.ixrerio.admin.fragments.DealsFragment;
import com.ixrerio.admin.fragments.EmptyFragment;
import com.ixrerio.admin.fragments.GalleryFragment;
import com.ixrerio.admin.fragments.HomeFragment;
import com.ixrerio.admin.fragments.OrdersFragment;
import com.ixrerio.admin.fragments.ReservationFragment;
import com.ixrerio.admin.fragments.ReviewsFragment;
import com.ixrerio.admin.fragments.SettingFragment;
import com.ixrerio.admin.fragments.StoreInfoFragment;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.DashboardResponseModel;
import com.ixrerio.admin.model.LogoutRequest;
import com.ixrerio.admin.model.NavigationDrawerItem;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.Constant;
import com.ixrerio.admin.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnItemClickListener so that list positions map onto navDrawerItems. The
 * NavigationView menu uses its own listener, set in onCreate.
 */
public abstract class DrawerFragmentActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    public Toolbar toolbar;
    public NavigationView navigationView;
    protected DrawerLayout mDrawerLayout;
    /**
     * Title view inside this layout's toolbar. Drawer selections and setPageTitle write to it, and
     * onCreate also assigns it to BaseActivity's txtToolBarTitle.
     */
    private FontTextViewSemiBold txtToolBarTitleChild;
    private ImageView toolbarTitleImageView;

    /**
     * Rebuilt by refreshSideNavigationItems. onItemClick indexes it by adapter position, so
     * positions 0 to 7 correspond to item ids 1 to 8.
     */
    private List<NavigationDrawerItem> navDrawerItems;
    private NavigationDrawerListAdapter drawerListAdapter;
    private CardView mUnreadNotificationLayout;
    int selectedValue = -1;
    /**
     * Stub in activity_navigation_drawer where a screen's own content layout is inflated. It is
     * protected so that subclasses can set a layout resource and inflate it.
     */
    protected ViewStub activityViewStub;
    /**
     * Only setPageTitle updates this field. Drawer selections change the toolbar text directly and
     * leave this value unchanged.
     */
    public String pageTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before every findViewById call below, because all of those views live in
        // this layout.
        setContentView(R.layout.activity_navigation_drawer);
        // Created before any listener is set, because the logout dialog and the network check both
        // use it.
        utility = new Utility(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        txtToolBarTitleChild = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleImageView = toolbar.findViewById(R.id.toolbar_title_image_view);
        mUnreadNotificationLayout = findViewById(R.id.toolbar_notification_alert);
        activityViewStub = findViewById(R.id.activity_main_content_stub);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navView);
        // BaseActivity's own toolbar views were in the layout replaced above: point them at this one's.
        actionBar = getSupportActionBar();
        setData();
        txtToolBarTitle = txtToolBarTitleChild;
        mToolbarTitleLayout = toolbar.findViewById(R.id.toolbar_title_layout);
        super.mUnreadNotificationLayout = mUnreadNotificationLayout;

        // Must exist before refreshSideNavigationItems runs below, because that method clears it
        // first.
        navDrawerItems = new ArrayList<NavigationDrawerItem>();

        mUnreadNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Today" is the device's own calendar day.
                Date date = new Date();
                // Slash-separated pattern with a two-digit day, a two-digit month and a four-digit
                // year, formatted in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                formatter.setTimeZone(TimeZone.getDefault());
                String dateString = formatter.format(date);

                Intent orderListIntent = new Intent(getApplicationContext(), OrderListingActivity.class);
                // OrderListingActivity receives three string extras: a condition flag of "1", the
                // today's-orders title, and the formatted date.
                orderListIntent.putExtra("conditional_param", "1");
                orderListIntent.putExtra("extra_param",getString(R.string.today_s_orders));
                orderListIntent.putExtra("current_date",dateString);
                startActivity(orderListIntent);
            }
        });

        refreshSideNavigationItems();

        // The same app_name string serves as both the open and the close description for
        // accessibility.
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu whenever the drawer changes state, so menu items can
                // follow whether the drawer is open.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
                // Rebuilds the item list and its adapter on every opening.
                refreshSideNavigationItems();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The title is set from the tapped item before the switch runs, so Logout and the
                // admin-site link also change the toolbar text.
                txtToolBarTitleChild.setText(item.getTitle());
                mDrawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.nav_deals:
                        // The dashboard model is null until Home's first load succeeds (offline, or
                        // opened on Orders); until then every gated item shows the empty placeholder,
                        // as it does when every deal flag is false.
                        final DashboardResponseModel dashboardResponseModel = UserData.getInstance().getDashboardResponseModel();
                        // The && terms bind tighter than ||, so the placeholder shows only when
                        // the model is null or all three flags are false. For example, coupon
                        // false, promotion true and offers false gives DealsFragment.
                        if (dashboardResponseModel == null || !dashboardResponseModel.isCouponAllow && !dashboardResponseModel.isPromotionAllow && !dashboardResponseModel.isItemOffersAllow) {
                            replaceFragment(EmptyFragment.newInstance(), R.id.layout_container);
                        }else {
                            replaceFragment(DealsFragment.newInstance(), R.id.layout_container);
                        }
                        break;
                    case R.id.nav_gallery:
                        replaceFragment(GalleryFragment.newInstance(), R.id.layout_container);
                        break;
                    case R.id.nav_home:
                        // setChecked runs after this switch, so isChecked still holds the state
                        // before the tap. Tapping Home while it is already highlighted keeps the
                        // current fragment.
                        if (!item.isChecked()){
                            replaceFragment(HomeFragment.newInstance(), R.id.layout_container);
                        }
                        break;
                    case R.id.nav_logout:
                        // Only the positive button calls onLogoutCLick. Cancel just closes the
                        // dialog.
                        utility.showDialogWithOkCancelButton(DrawerFragmentActivity.this, getString(R.string.logout), getString(R.string.logout_msg), new DialogClickInterface() {
                            @Override
                            public void onPositiveClick() {
                                onLogoutCLick();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        }, "OK");
                        break;
                    case R.id.nav_orders:
                        DashboardResponseModel dashboardModel = UserData.getInstance().getDashboardResponseModel();
                        if (dashboardModel == null || !dashboardModel.isOrderAllow) {
                            replaceFragment(EmptyFragment.newInstance(), R.id.layout_container);
                        }else {
                            replaceFragment(OrdersFragment.newInstance(), R.id.layout_container);
                        }
                        break;
                    case R.id.nav_reservations:
                        dashboardModel = UserData.getInstance().getDashboardResponseModel();
                        if (dashboardModel == null || !dashboardModel.isBookingAllow) {
                            replaceFragment(EmptyFragment.newInstance(), R.id.layout_container);
                        }else {
                            replaceFragment(ReservationFragment.newInstance(), R.id.layout_container);
                        }
                        break;
                    case R.id.nav_reviews:
                        dashboardModel = UserData.getInstance().getDashboardResponseModel();
                        if (dashboardModel == null || !dashboardModel.isReviewAllow) {
                            replaceFragment(EmptyFragment.newInstance(), R.id.layout_container);
                        }else {
                            replaceFragment(ReviewsFragment.newInstance(), R.id.layout_container);
                        }
                        break;
                    case R.id.nav_setting:
                        dashboardModel = UserData.getInstance().getDashboardResponseModel();
                        if (dashboardModel == null || !dashboardModel.isConfigurationAllow) {
                            replaceFragment(EmptyFragment.newInstance(), R.id.layout_container);
                        }else {
                            replaceFragment(SettingFragment.newInstance(), R.id.layout_container);
                        }
                        break;
                    case R.id.iof_admin_site_url:
                        String storeUrl = PreferenceManager.getDefaultSharedPreferences(DrawerFragmentActivity.this).getString("store_url", "");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + storeUrl + "/admin"));
                        startActivity(browserIntent);
                        break;
                    case R.id.nav_store_info:
                        dashboardModel = UserData.getInstance().getDashboardResponseModel();

                        // Store Info is gated by the same isConfigurationAllow flag as Settings.
                        if (dashboardModel == null || !dashboardModel.isConfigurationAllow) {
                            replaceFragment(EmptyFragment.newInstance(), R.id.layout_container);
                        }else {
                            replaceFragment(StoreInfoFragment.newInstance(), R.id.layout_container);
                        }
                        break;
                }

                // Logout never stays highlighted. Every other item, including the admin-site link,
                // is marked checked.
                if (item.getItemId() == R.id.nav_logout) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                // Returning true reports the selection as handled.
                return true;
            }
        });

        // A launch from the floating widget opens OrdersFragment directly, without the
        // isOrderAllow check used by the drawer. getItem(2) and getItem(0) are menu positions, not
        // ids, so they depend on the order of items in the menu resource.
        if(getIntent().getBooleanExtra(Constant.IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET, false)) {
            replaceFragment(OrdersFragment.newInstance(), R.id.layout_container);
            setPageTitle(getString(R.string.orders));
            navigationView.getMenu().getItem(2).setChecked(true);
        }else {
            replaceFragment(HomeFragment.newInstance(), R.id.layout_container);
            setPageTitle(getString(R.string.home));
            navigationView.getMenu().getItem(0).setChecked(true);
        }

        // Runs after the listener is added, so the toggle indicator matches the drawer's current
        // state.
        mDrawerToggle.syncState();

        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the toolbar title image opens the left drawer, or closes it if it is
                // already open.
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the drawer is unlocked, the home button hides the keyboard, rebuilds the list and
        // toggles the drawer. If it is locked, the button finishes the activity. Both branches
        // still fall through to super.
        if (item.getItemId() == android.R.id.home
                && mDrawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
            refreshSideNavigationItems();
            slideNavigationDrawer();
        }else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Adds eight fixed items with ids 1 to 8, then creates a new adapter over the same list.
     * onItemClick therefore notifies the adapter created most recently.
     */
    protected void refreshSideNavigationItems() {
        navDrawerItems.clear();
        navDrawerItems.add(new NavigationDrawerItem(1, "Home"));
        navDrawerItems.add(new NavigationDrawerItem(2, "Store Info"));
        navDrawerItems.add(new NavigationDrawerItem(3, "Orders"));
        navDrawerItems.add(new NavigationDrawerItem(4, "Deals"));
        navDrawerItems.add(new NavigationDrawerItem(5, "Reviews"));
        navDrawerItems.add(new NavigationDrawerItem(6, "Gallery"));
        navDrawerItems.add(new NavigationDrawerItem(7, "Setting"));
        navDrawerItems.add(new NavigationDrawerItem(8, "Logout"));
        drawerListAdapter = new NavigationDrawerListAdapter(getApplicationContext(), navDrawerItems);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative position returns before the list lookup.
        if (position < 0) {
            return;
        }
        NavigationDrawerItem selectedItem = navDrawerItems.get(position);

        mDrawerLayout.closeDrawers();
        // Uses setPageTitle, so unlike drawer menu selections this path also updates the pageTitle
        // field.
        setPageTitle(selectedItem.getTitle());
        navDrawerItems.get(position).setSlected(true);
        drawerListAdapter.notifyDataSetChanged();
    }


    private void slideNavigationDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        txtToolBarTitleChild.setText(pageTitle);
    }

    @Override
    public void onBackPressed() {
        // Back either closes the open drawer or finishes the activity. It never calls
        // super.onBackPressed.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }else {
            finish();
        }
    }
    private void onLogoutCLick() {
        // Without a network connection it shows a snackbar and sends no request.
        if (!utility.isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_error));
            return;
        }
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("food_order_firebase", Context.MODE_PRIVATE);
        // Token read from the "food_order_firebase" preferences. It is null if nothing was stored
        // under that key, and it is sent to the server as it is.
        String regId = sharedPreferences.getString(Constant.PUSH_NOTIFICATION_ID, null);
        // Shown before the call is queued. Every callback path dismisses it if it is still
        // showing.
        dialog.show();
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.deviceToken = regId;
        // Requires both the store model and the user detail in UserData to be non-null at this
        // point.
        logoutRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        Call<BaseResult> baseResultCall = apiService.logout(logoutRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        baseResultCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult baseResult = response.body();
                if (baseResult == null) {
                    showSnackbar(getString(R.string.something_went_wrong));
                } else {
                    // A response value of 1 counts as success. The session objects are cleared,
                    // and login_response is blanked with commit, which writes synchronously before
                    // LoginActivity starts. finish then removes this screen.
                    if (baseResult.response == 1) {
                        UserData.getInstance().setUserDetail(null);
                        UserData.getInstance().setStoreResponseModel(null);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DrawerFragmentActivity.this);
                        sharedPreferences.edit().putString("login_response", "").commit();
                        startActivity(new Intent(DrawerFragmentActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        // Any other response value shows the server's message, and the user stays
                        // logged in.
                        showSnackbar(baseResult.message);
                    }
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showSnackbar(getString(R.string.something_went_wrong));
                // The log tag comes from a string resource.
                Log.e(getString(R.string.exception), t.toString());
            }
        });
    }

    @Override
    public void enableNotificationAlert(boolean status) {
        if (status) {
            mUnreadNotificationLayout.setVisibility(View.VISIBLE);
            mToolbarTitleLayout.setVisibility(View.GONE);
        }else {
            mUnreadNotificationLayout.setVisibility(View.GONE);
            mToolbarTitleLayout.setVisibility(View.VISIBLE);
        }
    }
}
