/*
 * Drives the dashboard's Orders screen under Robolectric against the stub server. It checks paging
 * of today's orders, how rows bind, pull-to-refresh, the status and type filters, keyword search,
 * clearing and the offline case. open() switches to Orders from the drawer and waits until the
 * progress dialog has closed and an adapter is set. numbers() and row() read the fragment's model
 * list and freshly bound holders, so the checks don't depend on which rows the RecyclerView has
 * laid out. Tests edit server.data before open(), so the very first request already sees the
 * change.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.UserData;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Orders tab of the one-store account (store 3): today's orders, paging, refresh and search. */
public class OrdersFragmentTest extends AppTest {

    /**
     * Kept from open() so the offline step can reach the activity's ConnectivityManager.
     */
    private DashboardActivity dashboard;

    private OrdersFragment open() {
        dashboard = dashboard();
        // Orders is opened only once UserData holds the dashboard response.
        AppDriver.waitFor(() -> UserData.getInstance().getDashboardResponseModel() != null);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_orders, 0);
        // Gives the fragment transaction time to commit before the fragment is looked up in
        // layout_container.
        AppDriver.run(Duration.ofMillis(100));
        OrdersFragment orders = (OrdersFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // The screen is ready when the loading dialog is gone and an adapter is set; a null
        // adapter means the first answer has not been applied.
        AppDriver.waitFor(() -> !orders.dialog.isShowing() && orders.recyclerView.getAdapter() != null);
        AppDriver.run(Duration.ofMillis(100));
        return orders;
    }

    /**
     * Order numbers in list order, taken from the fragment's models rather than from laid-out
     * rows, so rows off screen count too.
     */
    private static List<String> numbers(OrdersFragment orders) {
        List<String> numbers = new ArrayList<>();
        for (OrdersResponseModel order : orders.ordersResponseModels) {
            numbers.add(order.order_number);
        }
        return numbers;
    }

    /** The row the adapter binds at the last of these positions, in one holder bound at each in turn. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int... positions) {
        // One holder of view type 0 is bound at each position in turn, so each later bind has to
        // overwrite what the earlier one set, such as the unread dot.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        for (int position : positions) {
            list.getAdapter().bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysOrdersComeTwentyAPageMoreOnScrollAndAgainOnRefresh() {
        // Adds 21 copies of seeded order 5 with ids 400 to 420, so the day no longer fits one page
        // of 20; scrolling then loads the rest, 23 in all.
        JsonArray seeded = server.data.getAsJsonArray("orders");
        for (int i = 0; i < 21; i++) {
            JsonObject extra = seeded.get(5).getAsJsonObject().deepCopy();
            extra.addProperty("order_id", String.valueOf(400 + i));
            extra.addProperty("time", "20:00:00");
            seeded.add(extra);
        }
        // Makes the order at index 4 take-away, so its row labels the time as Pickup Time.
        seeded.get(4).getAsJsonObject().addProperty("order_type", "Take away");
        OrdersFragment orders = open();
        RecyclerView list = orders.recyclerView;
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("[ORD-3002, ORD-3001]", numbers(orders).subList(0, 2).toString());
        // ORD-3001, a take-away order, in the holder of the delivery row above it.
        View row = row(list, 0, 1);
        // The date part of the row's date and time is today in MM-dd-yyyy, e.g. 03-07-2026 on 7
        // March 2026.
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        assertEquals("Mia Lopez", text(row, R.id.txt_user_name));
        assertEquals("ORD-3001", text(row, R.id.txt_order_id));
        assertEquals("Pending", text(row, R.id.txt_order_status));
        assertEquals("10.40", text(row, R.id.txt_order_price));
        assertEquals(today + " 11:45 AM", text(row, R.id.txt_order_date));
        assertEquals("Pickup Time " + today + " 12:30 PM", text(row, R.id.txt_order_time_text) + " " + text(row, R.id.txt_order_time));
        // The take-away row shows the unread dot; position 0 bound in a fresh holder has it gone,
        // so a rebind sets the dot either way.
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_dot).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.unread_dot).getVisibility());

        // Done twice, so a refresh that follows a second page again cuts the list back to one page
        // of 20, and paging still works from that state.
        for (int round = 0; round < 2; round++) {
            // Scrolls far past the end to make the list ask for its next page.
            list.scrollBy(0, 100000);
            AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 23);
            AppDriver.pullToRefresh(orders.swipeRefreshLayout);
            AppDriver.waitFor(() -> !orders.swipeRefreshLayout.isRefreshing());
            assertEquals(20, list.getAdapter().getItemCount());
        }
        // After a search, a refresh lists the day again and pages on.
        orders.spinnerStatus.setSelection(1);
        // Searches with status index 1 only, which narrows the list, so the refresh below must
        // bring the whole day back.
        orders.getView().findViewById(R.id.txt_search).performClick();
        AppDriver.waitFor(() -> !orders.dialog.isShowing());
        AppDriver.pullToRefresh(orders.swipeRefreshLayout);
        AppDriver.waitFor(() -> !orders.swipeRefreshLayout.isRefreshing());
        // A further page after the refresh shows that paging went back to the day's list, not the
        // search results.
        list.scrollBy(0, 100000);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 23);
    }

    @Test
    public void searchFiltersByStatusTypeAndKeywordAndClearRestoresTheList() {
        OrdersFragment orders = open();
        // Each search below reads both spinners and the keyword box together.
        Spinner status = orders.spinnerStatus, type = orders.spinnerOrderType;
        status.setSelection(1);
        orders.getView().findViewById(R.id.txt_search).performClick();
        AppDriver.waitFor(() -> !orders.dialog.isShowing());
        // Status index 1 keeps two of the seeded orders.
        assertEquals("[ORD-3001, ORD-3003]", numbers(orders).toString());

        // Adding type index 2 on top of status 1 narrows the result to ORD-3003.
        type.setSelection(2);
        orders.getView().findViewById(R.id.txt_search).performClick();
        AppDriver.waitFor(() -> !orders.dialog.isShowing());
        assertEquals("[ORD-3003]", numbers(orders).toString());

        status.setSelection(0);
        type.setSelection(0);
        ((EditText) orders.getView().findViewById(R.id.edt_search)).setText("mia");
        AppDriver.waitFor(() -> numbers(orders).toString().equals("[ORD-3004, ORD-3001]"));

        // Clearing empties the keyword box and lists the day again, with the loading dialog shown
        // while it does.
        orders.getView().findViewById(R.id.txt_clear).performClick();
        AppDriver.waitFor(() -> !orders.dialog.isShowing() && orders.recyclerView.getAdapter() != null);
        assertEquals("[ORD-3002, ORD-3001]", numbers(orders).toString());
        assertEquals("", orders.editSearch.getText().toString());

        // Emptying the box after a search lists the day in place of the results.
        orders.editSearch.setText("mia");
        AppDriver.waitFor(() -> numbers(orders).toString().equals("[ORD-3004, ORD-3001]"));
        orders.editSearch.setText("");
        AppDriver.waitFor(() -> numbers(orders).toString().equals("[ORD-3002, ORD-3001]"));

        // Offline, the search button's progress dialog goes again.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        status.setSelection(1);
        orders.getView().findViewById(R.id.txt_search).performClick();
        assertFalse(orders.dialog.isShowing());
    }
}
