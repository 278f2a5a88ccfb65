/*
 * Opens an order's details screen from a row of the Orders tab, then checks the shown data and the
 * actions behind its cards. The actions are updating the status, delaying the order and calling
 * the customer. open navigates to Orders, taps the row and builds the activity from the intent the
 * dashboard started. It keeps that activity and its controller in the fields, so dialog,
 * pickAndUpdate and text can act on it and the screen can be rotated later. Results are read from
 * both the screen and the server's orders array.
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.StatusRecyclerAdapter;
import com.ixrerio.admin.dialogs.DelayTimeDialog;
import com.ixrerio.admin.dialogs.UpdateStatusDialog;
import com.ixrerio.admin.model.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** An order's details from a row of the Orders tab: its data, status, delay and call. */
public class OrderDetailsActivityTest extends AppTest {

    /**
     * Set by open and replaced after a rotation, so helpers always act on the live screen.
     */
    private OrderDetailsActivity details;
    /**
     * Kept so that AppDriver.turn can recreate the same details screen later.
     */
    private ActivityController<OrderDetailsActivity> controller;

    /** Opens the Orders tab of the signed-in store and taps the row at this position. */
    private OrderDetailsActivity open(DashboardActivity dashboard, int position) {
        // Waits for the dashboard data before switching sections, so the Orders section opens only
        // once it has arrived.
        AppDriver.waitFor(() -> UserData.getInstance().getDashboardResponseModel() != null);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_orders, 0);
        AppDriver.run(Duration.ofMillis(100));
        RecyclerView list = dashboard.findViewById(R.id.recycler_deals);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        list.scrollToPosition(position);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.top_layout_order_list).performClick();
        // The details screen is built by hand from the intent the row tap recorded, because
        // nothing starts it on its own here.
        controller = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        details = controller.get();
        // The screen loads the order behind a progress dialog; the test reads nothing until that
        // dialog has closed.
        AppDriver.waitFor(() -> !details.dialog.isShowing());
        return details;
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Index into the server's order array; the row at position 1 of the first store is order 4.
     */
    private JsonObject order(int index) {
        return server.data.getAsJsonArray("orders").get(index).getAsJsonObject();
    }

    /** Taps a card of the details screen and returns the dialog it shows. */
    private <T extends DialogFragment> T dialog(int card, Class<T> type) {
        details.findViewById(card).performClick();
        AppDriver.run(Duration.ofMillis(200));
        // Card dialogs are found by their class name as fragment tag. Casting null gives null, so
        // the test can also tell that no dialog opened.
        return type.cast(details.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** Taps the grid item at this position of the dialog, then its Update button, and waits for the reload. */
    private void pickAndUpdate(DialogFragment dialog, int grid, int position) {
        // A negative position skips the grid and uses whatever the dialog already holds, such as a
        // spinner choice.
        if (position >= 0) {
            ((RecyclerView) dialog.getView().findViewById(grid)).findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        dialog.getView().findViewById(R.id.btn_update).performClick();
        // The update counts as done only once the dialog has left and the reload's progress dialog
        // has closed.
        AppDriver.waitFor(() -> !dialog.isAdded() && !details.dialog.isShowing());
    }

    @Test
    public void detailsShowCustomerAddressTimesItemsFreeItemsAndFees() {
        open(dashboard(), 0);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        assertEquals("Lucas Ruiz ORD-3002 Delivery-Paid 5557302 lucas@mail.test", text(R.id.txt_user_name) + " " + text(R.id.txt_order_id)
                + " " + text(R.id.txt_order_type) + " " + text(R.id.txt_phone) + " " + text(R.id.txt_email));
        assertEquals("12 Elm Street Lakeside, NY 10003", text(R.id.txt_address));
        assertEquals(today + " 08:40 AM", text(R.id.txt_order_placed_date));
        // The order time is shown with the weekday in front, unlike the placed date.
        assertEquals(new SimpleDateFormat("E MM-dd-yyyy").format(new Date()) + " 09:15 AM", text(R.id.txt_order_time));
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.itemsRecycleView)).getAdapter().getItemCount());
        assertEquals("# 2x Orange Juice", ((TextView) details.freeItems.getChildAt(1)).getText().toString());
        // The total is the sum of the parts: 8.00 + 0.70 + 2.50 + 0.50 + 1.00 = 12.70.
        assertEquals("$12.70 $8.00 +$0.70 +$2.50 +$0.50 +$1.00", text(R.id.txt_total_price) + " " + text(R.id.txt_subtotal) + " " + text(R.id.txt_tax)
                + " " + text(R.id.txt_delivery_fee) + " " + text(R.id.txt_service_fee) + " " + text(R.id.txt_tip));
        // With no discount on this order, the discount label is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.txt_total_discount_lbl).getVisibility());
    }

    @Test
    public void aNewStatusIsKeptAndShownAfterTheReload() {
        open(dashboard(), 1);
        UpdateStatusDialog status = dialog(R.id.card_update_status, UpdateStatusDialog.class);
        // Position 1 of the status grid is In - Preparation.
        pickAndUpdate(status, R.id.recycler_status, 1);
        assertEquals("The order is now In - Preparation.", ShadowToast.getTextOfLatestToast());
        assertEquals("In - Preparation", order(4).get("OrderStatus").getAsString());
        // The reload shows the order once: one free-item header and line, nine statuses.
        assertEquals(2, details.freeItems.getChildCount());
        // After the reload, the free-item views and the status list must be rebuilt, not added to
        // what was there.
        assertEquals(9, details.statusList.size());
        StatusRecyclerAdapter statuses = (StatusRecyclerAdapter) ((RecyclerView) dialog(R.id.card_update_status, UpdateStatusDialog.class)
                .getView().findViewById(R.id.recycler_status)).getAdapter();
        // Reopening the dialog preselects the order's current status.
        assertEquals("In - Preparation", statuses.getSelectedStatus().name);
    }

    @Test
    public void updatingWithNoStatusChosenAsksForOne() {
        // Refunded leaves nothing chosen when the dialog opens, so pressing Update asks for a
        // status.
        order(4).addProperty("OrderStatus", "Refunded");
        open(dashboard(), 1);
        UpdateStatusDialog status = dialog(R.id.card_update_status, UpdateStatusDialog.class);
        status.getView().findViewById(R.id.btn_update).performClick();
        AppDriver.run(Duration.ofMillis(200));
        assertEquals(details.getString(R.string.select_status), ShadowToast.getTextOfLatestToast());
        // The dialog stays open and the server keeps the old status.
        assertTrue(status.isAdded());
        assertEquals("Refunded", order(4).get("OrderStatus").getAsString());
    }

    @Test
    public void afterAFailedReloadTheCardsOpenNoDialog() {
        open(dashboard(), 1);
        // With the sessions gone, the reload that onApiSuccessful starts is rejected by the
        // server.
        server.sessions.clear();
        details.onApiSuccessful();
        AppDriver.waitFor(() -> !details.dialog.isShowing());
        // After a failed reload the cards must open nothing, not a dialog without data.
        assertNull(dialog(R.id.card_update_status, UpdateStatusDialog.class));
        assertNull(dialog(R.id.card_delay_time, DelayTimeDialog.class));
    }

    @Test
    public void aPresetOrAPickedDateAndTimeDelaysTheOrder() {
        open(dashboard(), 1);
        // Preset position 1 sets the time to 12:45, stored with seconds as 12:45:00.
        pickAndUpdate(dialog(R.id.card_delay_time, DelayTimeDialog.class), R.id.recycler_time, 1);
        assertEquals("12:45:00", order(4).get("time").getAsString());
        assertTrue(text(R.id.txt_order_time).endsWith(" 12:45 PM"));

        dialog(R.id.card_delay_time, DelayTimeDialog.class).getView().findViewById(R.id.date).performClick();
        AppDriver.run(Duration.ofMillis(200));
        // Turning the phone recreates the screen, the dialog and its date picker, which still picks.
        details = AppDriver.turn(controller).get();
        AppDriver.waitFor(() -> !details.dialog.isShowing());
        DelayTimeDialog delay = (DelayTimeDialog) details.getSupportFragmentManager().findFragmentByTag(DelayTimeDialog.class.getName());
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so tomorrow is always a valid date.
        tomorrow.add(Calendar.DATE, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(Duration.ofMillis(200));
        Spinner time = delay.getView().findViewById(R.id.spinner_time);
        // The time spinner starts on the order's current time, which was set to 12:45 just before.
        assertEquals("12:45 PM", time.getSelectedItem());
        time.setSelection(Arrays.asList(details.getResources().getStringArray(R.array.spinner_time_list)).indexOf("03:00 PM"));
        // Position -1 skips the grid, so the date and spinner time chosen here are sent.
        pickAndUpdate(delay, 0, -1);
        // The server stores tomorrow as day offset 1 and 03:00 PM as 15:00:00; the screen shows
        // "Tomorrow", two spaces, then the time.
        assertEquals("1 15:00:00", order(4).get("day").getAsString() + " " + order(4).get("time").getAsString());
        assertEquals("Tomorrow  03:00 PM", text(R.id.txt_order_time));
    }

    @Test
    public void tappingThePhoneCallsTheCustomerOnceCallsAreAllowed() {
        open(dashboard(), 0);
        ShadowActivity shadow = shadowOf(details);
        details.findViewById(R.id.txt_phone).performClick();
        AppDriver.run(Duration.ofMillis(100));
        // Without the permission, the first tap only asks for it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Allowing it places the call.
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5557302", call.getDataString());
    }

    @Test
    public void theDetailsKeepTheChosenStore() {
        // Store 1 is the owner's second store, whose first order belongs to another customer, and
        // the chosen store's id 2 must still be kept after the details open.
        open(ownerDashboard(1), 0);
        assertEquals("Ethan Gray", text(R.id.txt_user_name));
        assertEquals(2, UserData.getInstance().getStoreResponseModel().id);
    }
}
