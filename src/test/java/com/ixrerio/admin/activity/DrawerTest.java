/*
 * Covers what happens around the dashboard's navigation drawer. The tests cover choosing a store,
 * which section each menu item opens, opening the admin site, and signing out. They also imitate a
 * process restart, in which static state is lost but the stored sign-in remains. open fires a
 * drawer item and returns the fragment now in the container. restart clears the singletons and
 * re-runs the application's onCreate, so the next launch goes through the app's start-up path
 * again.
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.EmptyFragment;
import com.ixrerio.admin.fragments.OrdersFragment;
import com.ixrerio.admin.fragments.ReservationFragment;
import com.ixrerio.admin.fragments.ReviewsFragment;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Choosing a store, the drawer's sections, the admin site, signing out and coming back. */
public class DrawerTest extends AppTest {

    private static Fragment open(DashboardActivity dashboard, int item) {
        // Fires the menu item as a drawer tap would, without opening the drawer; the 100 ms run
        // lets the fragment transaction commit.
        dashboard.navigationView.getMenu().performIdentifierAction(item, 0);
        AppDriver.run(java.time.Duration.ofMillis(100));
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    @Test
    public void theChosenStoresDashboardWorks() {
        // Store 1 is the owner's second store, which reports one order today.
        DashboardActivity dashboard = ownerDashboard(1);
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.txt_today_order)).getText().toString());
        // The second store allows orders but not bookings.
        assertTrue(open(dashboard, R.id.nav_orders) instanceof OrdersFragment);
        assertTrue(open(dashboard, R.id.nav_reservations) instanceof EmptyFragment);

        // After a restart the owner is asked for the store again, and gets the one chosen.
        restart();
        // After the restart, launch shows the store list again, and choosing the same store must
        // bring back the same figures.
        DashboardActivity restarted = chooseStore(launch(), 1);
        assertEquals("1", ((TextView) restarted.findViewById(R.id.txt_today_order)).getText().toString());
    }

    /** A restart: the process's static state is gone, the stored sign-in stays. */
    private static void restart() {
        // Clearing these fields reproduces what a fresh process has lost, while shared
        // preferences, which hold the sign-in, are left as they are.
        Utility.store_url = null;
        UserData.getInstance().setUserDetail(null);
        UserData.getInstance().setStoreResponseModel(null);
        UserData.getInstance().setDashboardResponseModel(null);
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void theChosenStoreAloneStaysCheckedAsTheListScrolls() {
        // 22 stores: their rows are bound again as the list scrolls.
        JsonArray owned = server.data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("stores");
        // Adds 20 more copies of the two store ids, which gives 22 rows. Each id appears 11 times,
        // so the check only passes if it follows row position 0 and not the store id.
        for (int i = 0; i < 10; i++) {
            owned.add(1);
            owned.add(2);
        }
        RecyclerView stores = signIn(OWNER, OWNER_PASSWORD).findViewById(R.id.location_recycler_view);
        // The list arrives from the server asynchronously, so the first row is awaited before it
        // is tapped.
        AppDriver.waitFor(() -> stores.findViewHolderForAdapterPosition(0) != null);
        stores.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Scrolling to the end, to the middle and back rebinds recycled rows; a radio state
        // carried over from an old binding would show as a second checked row.
        for (int place : new int[]{21, 10, 0}) {
            stores.scrollToPosition(place);
            AppDriver.run(java.time.Duration.ofMillis(100));
            // Only rows currently attached are checked, since the others have no view.
            for (int i = 0; i < stores.getChildCount(); i++) {
                View row = stores.getChildAt(i);
                assertEquals(stores.getChildAdapterPosition(row) == 0, ((RadioButton) row.findViewById(R.id.radio_button)).isChecked());
            }
        }
    }

    @Test
    public void turningTheStoreChoiceWhileItLoadsOpensOneDashboard() {
        // The one-store account: each screen that gets its list opens the dashboard.
        LoginActivity login = launch();
        submitSignIn(login, SOLO, SOLO_PASSWORD);
        AppDriver.waitFor(login::isFinishing);
        ActivityController<ChooseLocationActivity> choosing = Robolectric.buildActivity(ChooseLocationActivity.class,
                shadowOf(login).getNextStartedActivity()).create().start().resume();
        // Rotating recreates the store screen while its list request may still be running; the
        // single-store account then opens the dashboard by itself.
        ChooseLocationActivity turned = AppDriver.turn(choosing).get();
        AppDriver.waitFor(turned::isFinishing);
        AppDriver.settle();
        assertEquals(DashboardActivity.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the dashboard opened twice.
        assertNull(shadowOf(turned).getNextStartedActivity());
    }

    @Test
    public void aDashboardOpenedOnOrdersBeforeHomeHasLoadedOpensTheOtherSections() {
        // As the floating widget opens it after a restart: Home has loaded no store's permissions.
        dashboard();
        restart();
        // The widget's extra makes the dashboard open on Orders directly. Because the restart
        // dropped the store's permissions, Reviews must still open and fall back to EmptyFragment.
        DashboardActivity fromWidget = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET", true)).setup().get();
        assertTrue(open(fromWidget, R.id.nav_reviews) instanceof EmptyFragment);
    }

    @Test
    public void eachSectionOpensItsFragmentOrTheEmptyOneAndTheAdminSiteOpensInTheBrowser() {
        DashboardActivity dashboard = dashboard();
        assertTrue(open(dashboard, R.id.nav_reservations) instanceof ReservationFragment);
        assertTrue(open(dashboard, R.id.nav_reviews) instanceof ReviewsFragment);
        assertEquals(dashboard.navigationView.getMenu().findItem(R.id.nav_reviews).getTitle(),
                ((TextView) dashboard.findViewById(R.id.toolbar_title)).getText().toString());
        // The one-store account may not configure its store.
        assertTrue(open(dashboard, R.id.nav_setting) instanceof EmptyFragment);
        assertTrue(open(dashboard, R.id.nav_store_info) instanceof EmptyFragment);

        open(dashboard, R.id.iof_admin_site_url);
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The admin site is the store URL on the test server's port with /admin, opened in a
        // browser with ACTION_VIEW.
        assertEquals("https://localhost:" + server.port() + "/admin", browser.getDataString());
    }

    @Test
    public void aStoredSignInSurvivesARestartAndSigningOutClearsIt() {
        dashboard();
        restart();
        // With a stored sign-in, launch lands on the store list instead of the sign-in screen, and
        // that list closes itself for a one-store account.
        ChooseLocationActivity choose = launch();
        AppDriver.waitFor(choose::isFinishing);
        DashboardActivity restarted = AppDriver.next(choose);
        // Today's order count arrives from the server after the dashboard opens, so the test waits
        // for it.
        AppDriver.waitFor(() -> "2".equals(((TextView) restarted.findViewById(R.id.txt_today_order)).getText().toString()));

        open(restarted, R.id.nav_logout);
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(restarted::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        // Sign-out stores an empty string instead of removing the key; with the key gone, the null
        // default would come back.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(restarted).getString("login_response", null));
        // Signing out also ends the session on the server, and the next launch starts at the
        // sign-in screen.
        assertTrue(server.sessions.isEmpty());
        assertTrue(launch() instanceof LoginActivity);
    }
}
