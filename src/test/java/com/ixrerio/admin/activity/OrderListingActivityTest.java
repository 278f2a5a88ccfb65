/*
 * Checks that the order listing opened from each home tile shows the right orders, title and
 * unread card, and that it pages on after a resume or a refresh. The helper listed clicks a tile,
 * takes the activity the dashboard started and waits until both the loading dialog and the bottom
 * progress bar are gone. It then calls numbers, which folds the listing into one string so each
 * assertion checks the whole screen at once. The second test seeds extra orders into the stub
 * server's data before the dashboard starts, so a second page exists to be fetched.
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Home's order tiles and the unread card open listings of today's, pending and pre-orders. */
public class OrderListingActivityTest extends AppTest {

    /**
     * The listing last opened by listed, which the waiting lambda reads; the first test copies it
     * to a local variable before the next tile click overwrites it.
     */
    private OrderListingActivity listing;

    /**
     * Waiting on both the dialog and the bottom progress bar means the returned string describes a
     * finished load, not a half-filled list.
     */
    private String listed(DashboardActivity dashboard, int tile) {
        dashboard.findViewById(tile).performClick();
        listing = AppDriver.next(dashboard);
        AppDriver.waitFor(() -> !listing.dialog.isShowing() && listing.findViewById(R.id.bottom_progress_bar).getVisibility() == View.GONE);
        return numbers(listing);
    }

    private static String numbers(OrderListingActivity listing) {
        List<String> numbers = new ArrayList<>();
        for (OrdersResponseModel order : listing.ordersResponseModels) {
            numbers.add(order.order_number);
        }
        // For example "[ORD-3002, ORD-3001] Today's Orders true": the order numbers in list order,
        // the toolbar title, then true when the unread notification layout is visible.
        return numbers + " " + listing.txtToolBarTitle.getText() + " " + (listing.mUnreadNotificationLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachTileAndTheUnreadCardListTheirOrders() {
        DashboardActivity dashboard = dashboard();
        // Tiles are clicked only after the dashboard response has been stored in UserData.
        AppDriver.waitFor(() -> UserData.getInstance().getDashboardResponseModel() != null);
        assertEquals("[ORD-3002, ORD-3001] Today's Orders true", listed(dashboard, R.id.layout_today_order));
        assertEquals("[ORD-3001, ORD-3003] Pending Orders true", listed(dashboard, R.id.layout_pending_order));
        // Refreshing and Clear keep the Pending lock: Lucas's delivered order is not found.
        OrderListingActivity pending = listing;
        // The listing still held in the field is this pending one, so the refresh, the search and
        // Clear all act on the listing opened from the pending tile.
        AppDriver.pullToRefresh(pending.swipeRefreshLayout);
        AppDriver.waitFor(() -> !pending.swipeRefreshLayout.isRefreshing());
        pending.editSearch.setText("Lucas");
        // An empty list shows that the keyword search stays limited to pending orders.
        AppDriver.waitFor(() -> pending.ordersResponseModels.isEmpty());
        pending.findViewById(R.id.txt_clear).performClick();
        AppDriver.waitFor(() -> numbers(pending).startsWith("[ORD-3001, ORD-3003]"));
        assertEquals("Pending", pending.spinnerStatus.getSelectedItem());
        // The pre-order listing is the only one shown here with the unread card hidden.
        assertEquals("[ORD-3003] Pre-Orders false", listed(dashboard, R.id.layout_pre_order));
        // The notification alert in the toolbar opens the same listing as the Today tile.
        assertEquals("[ORD-3002, ORD-3001] Today's Orders true", listed(dashboard, R.id.toolbar_notification_alert));
    }

    @Test
    public void aListingPagesOnAfterAnOrderIsViewedAndAfterARefresh() {
        // Twenty-one copies of the sixth seeded order, with order ids 400 to 420, join the two
        // orders already listed for today: 23 in all, so the first page holds 20 and the second
        // holds 3.
        JsonArray seeded = server.data.getAsJsonArray("orders");
        for (int i = 0; i < 21; i++) {
            JsonObject extra = seeded.get(5).getAsJsonObject().deepCopy();
            extra.addProperty("order_id", String.valueOf(400 + i));
            seeded.add(extra);
        }
        DashboardActivity dashboard = dashboard();
        AppDriver.waitFor(() -> UserData.getInstance().getDashboardResponseModel() != null);
        dashboard.findViewById(R.id.layout_today_order).performClick();
        // Building the activity through a controller, rather than with AppDriver.next, lets the
        // loop pause and resume it.
        ActivityController<OrderListingActivity> controller = Robolectric.buildActivity(OrderListingActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        OrderListingActivity today = controller.get();
        RecyclerView list = today.recyclerView;
        AppDriver.waitFor(() -> !today.dialog.isShowing() && list.getAdapter() != null);
        // Back from an order's details (round 0), and after a refresh (round 1), scrolling to the end brings page 2.
        for (int round = 0; round < 2; round++) {
            // Round 0 pauses and resumes, as happens on coming back from an order's details, and
            // round 1 pulls to refresh. Either way the list has to fall back to the first 20
            // before the scroll.
            if (round == 0) controller.pause().resume(); else AppDriver.pullToRefresh(today.swipeRefreshLayout);
            AppDriver.waitFor(() -> !today.dialog.isShowing() && !today.swipeRefreshLayout.isRefreshing() && list.getAdapter() != null);
            AppDriver.settle();
            assertEquals(20, list.getAdapter().getItemCount());
            // A scroll far larger than the list reaches its end, and that asks for page 2.
            list.scrollBy(0, 100000);
            AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 23);
        }
    }
}
