/*
 * Checks the Deals section opened from the drawer: the deal kinds a store allows, Add opening the
 * matching form, and the coupons list. It covers the list's paging, refresh, recycled rows, row
 * actions and users list. coupons opens Deals and waits through the spinner's first selection
 * until the CouponsFragment in place has answered. shownDeal, row and started read the screen for
 * assertions. The share tests reuse the public coupons helper. In these tests rows list the
 * coupons in reverse of their stored order, so row 0 is the last stored coupon.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddCouponActivity;
import com.ixrerio.admin.activity.AddExtendedOfferActivity;
import com.ixrerio.admin.activity.AddPromoActivity;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.activity.UsersListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stub.server.StubServer;

import java.time.Duration;

/** Deals from the drawer: its kinds, Add, and the coupons list with its pages, refresh and row actions. */
public class CouponsFragmentTest extends AppTest {

    /** Opens Deals from the drawer and returns the coupons list once it has answered. */
    public static RecyclerView coupons(DashboardActivity dashboard) {
        // Triggers the drawer's Deals item directly rather than opening the drawer.
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_deals, 0);
        // The loop waits twice because the first wait can see the first CouponsFragment, which the
        // spinner's first selection then replaces.
        for (int i = 0; i < 2; i++) {
            // The spinner's first selection puts a second CouponsFragment in place of the first.
            AppDriver.waitFor(() -> {
                Fragment list = shownDeal(dashboard);
                return list instanceof CouponsFragment && list.isResumed() && !((CouponsFragment) list).dialog.isShowing();
            });
            // The extra 300 ms lets the list bind its rows after the fragment has answered.
            AppDriver.run(Duration.ofMillis(300));
        }
        return dashboard.findViewById(R.id.recycler_deals);
    }

    /** The list of the type that Deals shows, held in the Deals fragment's own manager. */
    static Fragment shownDeal(DashboardActivity dashboard) {
        Fragment deals = dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // Returns null when no fragment fills the dashboard container, and the child list only
        // when the Deals fragment is in place.
        return deals == null ? null : deals.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Scrolling to the position and running the clock makes a view holder exist for that row;
        // rows off screen have none.
        list.scrollToPosition(position);
        AppDriver.run(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String started(DashboardActivity dashboard) {
        // Robolectric removes each started intent as it returns it, so every call reads the next
        // activity started.
        return shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSpinnerOffersTheKindsTheStoreAllowsAndAddOpensTheChosenForm() {
        DashboardActivity dashboard = ownerDashboard(0);
        coupons(dashboard);
        Spinner kinds = dashboard.findViewById(R.id.spinner);
        // The store at place 0 allows three kinds, and Add opens the form of whichever kind is
        // selected.
        assertEquals(3, kinds.getCount());
        dashboard.findViewById(R.id.tv_add).performClick();
        assertEquals(AddCouponActivity.class.getName(), started(dashboard));
        kinds.setSelection(1);
        AppDriver.run(Duration.ofMillis(100));
        dashboard.findViewById(R.id.tv_add).performClick();
        assertEquals(AddPromoActivity.class.getName(), started(dashboard));
        kinds.setSelection(2);
        AppDriver.run(Duration.ofMillis(100));
        assertEquals("Extended Offer", kinds.getSelectedItem());
        dashboard.findViewById(R.id.tv_add).performClick();
        assertEquals(AddExtendedOfferActivity.class.getName(), started(dashboard));
        // Turning the phone: each kind's list is restored inside Deals, which the new dashboard replaces with Home.
        ActivityController<DashboardActivity> turned = Robolectric.buildActivity(DashboardActivity.class, dashboard.getIntent()).setup();
        coupons(turned.get());
        AppDriver.turn(turned);
    }

    @Test
    public void aStoreWithoutCouponsShowsTheEmptyText() {
        DashboardActivity dashboard = ownerDashboard(1);
        coupons(dashboard);
        // The store at place 1 offers a single kind and has no coupons, so the empty layout and
        // its text show.
        assertEquals(1, ((Spinner) dashboard.findViewById(R.id.spinner)).getCount());
        assertEquals(dashboard.getString(R.string.no_coupon), ((TextView) dashboard.findViewById(R.id.txt_no_record_found)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void theListLoadsItsNextPageOnScrollingAndStartsAgainOnPullToRefresh() {
        JsonArray seeded = server.data.getAsJsonArray("coupons");
        // Twenty copies of the coupon stored at index 2 make 23 in all: a first page of 20 and a
        // second of 3.
        for (int i = 0; i < 20; i++) {
            JsonObject copy = seeded.get(2).getAsJsonObject().deepCopy();
            copy.addProperty("id", 100 + i);
            copy.addProperty("coupon_code", "EXTRA" + i);
            seeded.add(copy);
        }
        DashboardActivity dashboard = ownerDashboard(0);
        RecyclerView list = coupons(dashboard);
        assertEquals(20, list.getAdapter().getItemCount());
        // A page that fails to arrive is asked for again on the next scroll.
        seeded.get(2).getAsJsonObject().addProperty("id", "unreadable");
        list.scrollBy(0, 100000);
        AppDriver.waitFor(() -> dashboard.findViewById(R.id.bottom_progress_bar).getVisibility() == View.GONE);
        seeded.get(2).getAsJsonObject().addProperty("id", 3);
        // Scrolling up and then back down asks for the page again, now that the id is readable.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 23);
        // Position 22, the last row, shows the first stored coupon, because rows come in reverse
        // of stored order.
        assertEquals("WELCOME10", ((TextView) row(list, 22, R.id.txt_code)).getText().toString());

        // The last stored copy shows in row 0 after the refresh, so its changed detail shows that
        // fresh data was loaded.
        seeded.get(seeded.size() - 1).getAsJsonObject().addProperty("coupon_detail", "Refreshed");
        AppDriver.pullToRefresh(dashboard.findViewById(R.id.swipe_refresh_layout));
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 20);
        AppDriver.run(Duration.ofMillis(100));
        assertEquals("Refreshed", ((TextView) row(list, 0, R.id.txt_discount)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowShowsNoDatesOfACouponWithoutAStartDate() {
        // An empty start date on coupon 2 sets up the recycling check.
        StubServer.find(server.data.getAsJsonArray("coupons"), "id", 2).addProperty("start_date", "");
        RecyclerView list = coupons(ownerDashboard(0));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding another coupon into the holder first and then binding position 1 into it checks
        // that no end date from the earlier binding remains.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.txt_end_date)).getText().toString());
    }

    @Test
    public void aCouponIsTurnedOffAfterConfirmingAndDeletedAfterConfirming() {
        DashboardActivity dashboard = ownerDashboard(0);
        RecyclerView list = coupons(dashboard);
        JsonObject weekend = server.data.getAsJsonArray("coupons").get(2).getAsJsonObject();
        row(list, 0, R.id.btn_update_status).performClick();
        // The negative answer leaves the coupon active; only the second toggle, confirmed, turns
        // it off.
        AppDriver.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        row(list, 0, R.id.btn_update_status).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> AppDriver.snackbar(dashboard) != null);
        assertFalse(weekend.get("is_active").getAsBoolean());
        assertEquals("The coupon is now inactive.", AppDriver.snackbar(dashboard));

        row(list, 0, R.id.btn_delete).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Deleting row 0 leaves two rows, and the coupon stored under id 3 is gone from the
        // server's data.
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNull(StubServer.find(server.data.getAsJsonArray("coupons"), "id", 3));
        assertEquals("LUNCH5", ((TextView) row(list, 0, R.id.txt_code)).getText().toString());
    }

    @Test
    public void usedByOpensTheListOfTheCouponsUsers() {
        DashboardActivity dashboard = ownerDashboard(0);
        RecyclerView list = coupons(dashboard);
        // Row 0's used count is hidden, while row 2 shows its count and opens the users list with
        // one row per user.
        assertFalse(row(list, 0, R.id.txt_used_count).isShown());
        TextView usedBy = (TextView) row(list, 2, R.id.txt_used_count);
        assertEquals("Used by: 2", usedBy.getText().toString());
        usedBy.performClick();
        UsersListActivity users = AppDriver.next(dashboard);
        RecyclerView rows = users.findViewById(R.id.recycler_deals);
        AppDriver.run(Duration.ofMillis(100));
        assertEquals(dashboard.getString(R.string.coupon_used_by), ((TextView) users.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Name : Ada Lane", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("Count : 2", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_count)).getText().toString());
    }
}
