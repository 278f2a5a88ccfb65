/*
 * Checks the reservation listing that the home booking tiles open: which bookings it lists, its
 * keyword, type and status search, Clear, and editing one booking. The helper listing creates the
 * dashboard once per test and clicks a tile. It builds the next started activity through a
 * controller so tests can drive its lifecycle, and waits for its dialog to close. Tests first
 * change the stub server's reservation data through booking, then open a listing. They read the
 * results back through rows, which binds each adapter item into a fresh view holder.
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** Home's booking tiles -> today's and pending reservations, their search, and editing a booking. */
public class ReservationListingTest extends AppTest {

    /**
     * Created on first use by listing and then reused for every tile in the same test; the
     * store-editing test assigns an owner dashboard first, so listing never builds the default one
     * there.
     */
    private DashboardActivity dashboard;

    private ActivityController<ReservationListingActivity> listing(int tile) {
        if (dashboard == null) {
            dashboard = dashboard();
            // Non-empty text in today's booking count shows that the dashboard has answered, so
            // the tiles are safe to click.
            AppDriver.waitFor(() -> ((TextView) dashboard.findViewById(R.id.txt_today_booking_request)).getText().length() > 0);
        }
        dashboard.findViewById(tile).performClick();
        ActivityController<ReservationListingActivity> controller = Robolectric.buildActivity(
                ReservationListingActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        ReservationListingActivity listing = controller.get();
        AppDriver.waitFor(() -> !listing.dialog.isShowing());
        return controller;
    }

    /** The given text of each listed booking, as its row shows it. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(ReservationListingActivity listing, int id) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = listing.recyclerView.getAdapter();
        // A null adapter yields an empty list; a search with no matches leaves the listing in that
        // state.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each item is bound into its own new holder, always of view type 0, so items that are
            // not laid out on screen are read too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(listing.recyclerView, 0);
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return rows;
    }

    private static void search(ReservationListingActivity listing, String keyword, int type, int status) {
        // Both spinners are chosen by position, and the keyword is set before the search click so
        // one request carries all three.
        listing.spinnerOrderType.setSelection(type);
        listing.spinnerStatus.setSelection(status);
        listing.editSearch.setText(keyword);
        listing.findViewById(R.id.txt_search).performClick();
        AppDriver.waitFor(() -> !listing.dialog.isShowing());
    }

    private JsonObject booking(String id) {
        // Returns the stored reservation object itself; tests change it before a listing opens,
        // and read it afterwards to see what an update stored.
        return StubServer.find(server.data.getAsJsonArray("reservations"), "booking_id", id);
    }

    @Test
    public void homesTilesListTodaysAndPendingReservations() {
        // Day 0 moves this booking into today's listing, and the status change makes this one
        // pending; together they produce the pending count of 2 asserted below.
        booking("604").addProperty("day", 0);
        booking("602").addProperty("booking_status", "Pending");
        ReservationListingActivity today = listing(R.id.layout_today_booking_request).get();
        assertEquals(dashboard.getString(R.string.today_s_reservation), today.txtToolBarTitle.getText().toString());
        assertEquals(Arrays.asList("[Name]: Cara Hill", "[Name]: Nora Quinn"), rows(today, R.id.txt_user_name));
        assertEquals(Arrays.asList("[Reservation time]: 12:00 PM", "[Reservation time]: 07:30 PM"), rows(today, R.id.txt_order_time));

        assertEquals("2", ((TextView) dashboard.findViewById(R.id.txt_today_pending_request)).getText().toString());
        ReservationListingActivity pending = listing(R.id.layout_today_pending_request).get();
        assertEquals(Arrays.asList("[Name]: Nora Quinn", "[Name]: Ada Fox"), rows(pending, R.id.txt_user_name));
        assertEquals("Pending", pending.spinnerStatus.getSelectedItem());
        // The pending listing fixes its status filter and disables the spinner.
        assertFalse(pending.spinnerStatus.isEnabled());
        // Refreshing and Clear keep the Pending lock: today's canceled booking is not found.
        AppDriver.pullToRefresh(pending.swipeRefreshLayout);
        AppDriver.waitFor(() -> !pending.swipeRefreshLayout.isRefreshing());
        // This keyword matches only today's canceled booking, so with the Pending filter still
        // applied the adapter is cleared to null.
        pending.editSearch.setText("cara");
        AppDriver.waitFor(() -> !pending.dialog.isShowing() && pending.recyclerView.getAdapter() == null);
        pending.findViewById(R.id.txt_clear).performClick();
        // Clear brings back a non-null adapter; settle lets the rows bind before they are read.
        AppDriver.waitFor(() -> !pending.dialog.isShowing() && pending.recyclerView.getAdapter() != null);
        AppDriver.settle();
        assertEquals("Pending", pending.spinnerStatus.getSelectedItem());
        assertEquals(Arrays.asList("[Name]: Nora Quinn", "[Name]: Ada Fox"), rows(pending, R.id.txt_user_name));
    }

    @Test
    public void theListingSearchesByKeywordTypeAndStatusAndClearRestores() {
        booking("604").addProperty("day", 0);
        ReservationListingActivity today = listing(R.id.layout_today_booking_request).get();
        // Deleting the keyword lists the day again, as before the search.
        search(today, "nora", 0, 0);
        assertEquals(Arrays.asList("[Name]: Nora Quinn"), rows(today, R.id.txt_user_name));
        // Emptying the text reloads the day's list without a search click, so the wait is for the
        // two rows to return.
        today.editSearch.setText("");
        AppDriver.waitFor(() -> !today.dialog.isShowing() && rows(today, R.id.txt_user_name).size() == 2);
        assertEquals(Arrays.asList("[Name]: Cara Hill", "[Name]: Nora Quinn"), rows(today, R.id.txt_user_name));
        // A partial keyword combined with the spinner positions 1 and 2 narrows the two bookings
        // down to one.
        search(today, "60", 1, 2);
        assertEquals(Arrays.asList("[Name]: Cara Hill"), rows(today, R.id.txt_user_name));
        search(today, "nora", 1, 0);
        assertEquals(0, rows(today, R.id.txt_user_name).size());
        // A search with no match shows the no-reservation text in place of rows.
        assertEquals(dashboard.getString(R.string.no_reservation), today.txtNoRecord.getText().toString());
        today.findViewById(R.id.txt_clear).performClick();
        AppDriver.waitFor(() -> !today.dialog.isShowing() && rows(today, R.id.txt_user_name).size() == 2);
    }

    @Test
    public void aRefreshAnswered500AndAnOfflineSearchLeaveNoProgressShown() {
        ReservationListingActivity today = listing(R.id.layout_today_booking_request).get();
        // Removing the reservations array makes the refresh request fail. The array is put back
        // before the offline search, so only the connection stops that one.
        JsonElement bookings = server.data.remove("reservations");
        AppDriver.pullToRefresh(today.swipeRefreshLayout);
        AppDriver.waitFor(() -> !today.swipeRefreshLayout.isRefreshing());
        server.data.add("reservations", bookings);
        // A null active network makes the device appear offline. The test has no assertions; it
        // passes when the refresh indicator and then the dialog stop showing.
        shadowOf((ConnectivityManager) today.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(today, "nora", 0, 0);
    }

    @Test
    public void editingABookingKeepsTheChosenStore() {
        // The booking is moved to store 2, and the owner dashboard is opened for the store at
        // place 1.
        booking("501").addProperty("store_id", 2);
        dashboard = ownerDashboard(1);
        ReservationListingActivity today = listing(R.id.layout_today_booking_request).get();
        // Running the clock lets the rows be laid out so that getChildAt(0) exists.
        AppDriver.run(java.time.Duration.ofMillis(200));
        today.recyclerView.getChildAt(0).performClick();
        EditReservationActivity edit = AppDriver.next(today);
        ((Spinner) edit.findViewById(R.id.spinner_change_status)).setSelection(3);
        edit.findViewById(R.id.btn_update).performClick();
        AppDriver.waitFor(() -> !edit.dialog.isShowing());
        assertEquals("Success: reservation 501 is Booked.", AppDriver.snackbar(edit));
        // The store kept in UserData stays that of the edited booking after the update.
        assertEquals(2, com.ixrerio.admin.model.UserData.getInstance().getStoreResponseModel().id);
    }

    @Test
    public void anEditedReservationIsKeptAndListedWithTheSameStatusCodes() {
        ActivityController<ReservationListingActivity> controller = listing(R.id.layout_today_booking_request);
        ReservationListingActivity today = controller.get();
        AppDriver.run(java.time.Duration.ofMillis(200));
        today.recyclerView.getChildAt(0).performClick();
        EditReservationActivity edit = AppDriver.next(today);
        // The listing is paused and stopped while the edit screen is on top, so restarting it
        // later makes it reload.
        controller.pause().stop();
        assertEquals("nora@mail.test", ((EditText) edit.findViewById(R.id.edt_to)).getText().toString());
        ((Spinner) edit.findViewById(R.id.spinner_change_status)).setSelection(2);
        ((EditText) edit.findViewById(R.id.edt_search)).setText("Table 4 is ready");
        ((EditText) edit.findViewById(R.id.edt_to)).setText("nora.q@mail.test");
        edit.findViewById(R.id.btn_update).performClick();
        AppDriver.waitFor(() -> !edit.dialog.isShowing());
        // The snackbar echoes the id and the new status, read back from the update.
        assertEquals("Success: reservation 601 is Canceled.", AppDriver.snackbar(edit));
        JsonObject kept = booking("601");
        assertEquals("Canceled", kept.get("booking_status").getAsString());
        assertEquals("Table 4 is ready", kept.get("admin_comment").getAsString());
        assertEquals("nora.q@mail.test", kept.get("email").getAsString());

        edit.finish();
        // After the edit screen closes, restart and resume reload the listing from the changed
        // stub data.
        controller.restart().resume();
        AppDriver.waitFor(() -> !today.dialog.isShowing());
        assertEquals(Arrays.asList("[Reservation status]: Canceled"), rows(today, R.id.txt_order_status));
        // The admin comment row has no space after its colon, unlike the other labels.
        assertEquals(Arrays.asList("[Admin Comment]:Table 4 is ready"), rows(today, R.id.txt_admin_comment));
        // An empty keyword with type 1 and status 2 still finds the edited booking under its new
        // status.
        search(today, "", 1, 2);
        assertEquals(Arrays.asList("[Name]: Nora Quinn"), rows(today, R.id.txt_user_name));
    }
}
