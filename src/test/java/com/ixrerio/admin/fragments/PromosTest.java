package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddPromoActivity;
import com.ixrerio.admin.activity.EditPromoActivity;
import com.ixrerio.admin.activity.UsersListActivity;
import com.ixrerix.widget.MultiSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Deals > Promos: the list, its filter, adding, editing, status, delete and who used an offer. */
public class PromosTest extends DealsTestBase {

    @Test
    public void theListPagesAndPullToRefreshStartsAgainFromPageOne() {
        JsonArray promos = server.data.getAsJsonArray("promos");
        for (int id = 4; id <= 12; id++) {
            JsonObject copy = promos.get(2).getAsJsonObject().deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("description", "Promo " + id);
            promos.add(copy);
        }
        openDeals("Promos");
        assertEquals(10, rowCount());
        assertEquals("Promo 12", row(0, R.id.txt_details));
        scrollToEnd();
        assertEquals(12, rowCount());
        assertEquals("Two large cheeseburgers and fries at half price", row(11, R.id.txt_details));

        promos.get(11).getAsJsonObject().addProperty("description", "Promo twelve");
        refresh();
        assertEquals(10, rowCount());
        assertEquals("Promo twelve", row(0, R.id.txt_details));
        scrollToEnd();
        assertEquals(12, rowCount());
    }

    @Test
    public void theItemFilterShowsOnlyThatItemsRowsAndDeletingOneOfThemDeletesThatOffer() {
        openDeals("Promos");
        Spinner filter = dashboard.findViewById(R.id.spinner_offer_items);
        select(filter, "Veggie Burger");
        AppDriver.waitFor(() -> rowCount() == 1);
        assertEquals("Timing 11:00 to 15:00", row(0, R.id.txt_timing));
        rowView(0).findViewById(R.id.btn_delete).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> rowCount() == 0);
        assertNull(promo(2));
        select(filter, "All");
        AppDriver.waitFor(() -> rowCount() == 2);
        assertEquals("A cheeseburger with a free cola", row(0, R.id.txt_details));
        assertEquals("Two large cheeseburgers and fries at half price", row(1, R.id.txt_details));
    }

    @Test
    public void addingAPromoWithItsOfferedItemsKeepsItOnTheServer() {
        openDeals("Promos");
        dashboard.findViewById(R.id.tv_add).performClick();
        AddPromoActivity add = AppDriver.next(dashboard);
        AppDriver.waitFor(() -> !add.dialog.isShowing());
        select(add.findViewById(R.id.spinner_menu_items), "Cheeseburger");
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_size).getVisibility());
        select(add.findViewById(R.id.spinner_size), "Large");
        ((EditText) add.findViewById(R.id.edt_offer_unit_new)).setText("2");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.select_offered_items), AppDriver.snackbar(add));

        chooseOffered(add, 2, 3);
        assertEquals("Fries, Cola", ((MultiSpinner) add.findViewById(R.id.spinner_offered_items)).getText());
        List<View> prices = views(add.findViewById(R.id.layout_price), EditText.class);
        ((EditText) prices.get(0)).setText("1.5");
        ((EditText) prices.get(1)).setText("1");
        select((Spinner) views(add.findViewById(R.id.layout_price), Spinner.class).get(0), "Large");
        pickDate(add, R.id.layout_start_date, 2026, 9, 1);
        pickDate(add, R.id.layout_end_date, 2026, 9, 31);
        ((EditText) add.findViewById(R.id.edt_description)).setText("October: cheeseburgers with cheap sides");
        add.findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(() -> !add.dialog.isShowing());
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());

        JsonObject promo = promo(4);
        assertEquals("01/10/2026", promo.get("offer_start_date").getAsString());
        assertEquals("31/10/2026", promo.get("offer_end_date").getAsString());
        assertEquals(2, promo.get("size_id").getAsInt());
        assertEquals("[{\"item_id\":13,\"size_id\":5,\"discountAmt\":1.5},{\"item_id\":14,\"size_id\":0,\"discountAmt\":1.0}]",
                promo.get("OfferDetail").toString());
        refresh();
        assertEquals(4, rowCount());
        assertEquals("Offered Items : Fries, Cola, ", row(0, R.id.txt_offered_items));
    }

    @Test
    public void editingAPromoStartsFromItsValuesAndKeepsTheChange() {
        promo(2).addProperty("offer_start_time", "12:15:00");
        openDeals("Promos");
        assertEquals("Timing 12:15 to 15:00", row(1, R.id.txt_timing));
        rowView(1).findViewById(R.id.btn_edit).performClick();
        EditPromoActivity edit = AppDriver.next(dashboard);
        AppDriver.waitFor(() -> !edit.dialog.isShowing());
        AppDriver.run(Duration.ofMillis(100));
        assertEquals("Veggie Burger", ((Spinner) edit.findViewById(R.id.spinner_menu_items)).getSelectedItem().toString());
        assertEquals("Fries, Cola", ((MultiSpinner) edit.findViewById(R.id.spinner_offered_items)).getText());
        assertEquals("07-01-2026", text(edit, R.id.txt_start_date));
        assertEquals("12:15 15:00", text(edit, R.id.txt_start_time) + " " + text(edit, R.id.txt_end_time));
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.checkbox_is_fixed_price)).isChecked());
        assertEquals("Large", ((Spinner) views(edit.findViewById(R.id.layout_price), Spinner.class).get(0)).getSelectedItem().toString());

        ((EditText) edit.findViewById(R.id.edt_offer_unit_new)).setText("3");
        ((EditText) views(edit.findViewById(R.id.layout_price), EditText.class).get(0)).setText("0.5");
        edit.findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(() -> !edit.dialog.isShowing());
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        JsonObject promo = promo(2);
        assertEquals(3, promo.get("unit").getAsInt());
        assertEquals("12:15:00", promo.get("offer_start_time").getAsString());
        assertEquals("[{\"item_id\":13,\"size_id\":5,\"discountAmt\":0.5},{\"item_id\":14,\"size_id\":0,\"discountAmt\":0.0}]",
                promo.get("OfferDetail").toString());
        refresh();
        assertEquals("Unit :3", row(1, R.id.txt_unit));
    }

    @Test
    public void aPromoIsTurnedOnAndDeletedAndShowsWhoUsedIt() {
        openDeals("Promos");
        rowView(0).findViewById(R.id.btn_update_status).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> promo(3).get("is_active").getAsBoolean());
        assertEquals("The offer is now active.", AppDriver.snackbar(dashboard));

        rowView(0).findViewById(R.id.btn_delete).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> rowCount() == 2);
        assertNull(promo(3));

        View used = rowView(1).findViewById(R.id.txt_used_count);
        assertEquals("Offer used: 1", ((TextView) used).getText().toString());
        used.performClick();
        UsersListActivity users = AppDriver.next(dashboard);
        assertEquals(dashboard.getString(R.string.promo_used_by_users), text(users, R.id.toolbar_title));
        android.support.v7.widget.RecyclerView userRows = users.findViewById(R.id.recycler_deals);
        AppDriver.run(Duration.ofMillis(100));
        assertEquals("Name : Jo Park", ((TextView) userRows.getChildAt(0).findViewById(R.id.txt_user_name)).getText().toString());
    }

    private JsonObject promo(int id) {
        return stub.server.StubServer.find(server.data.getAsJsonArray("promos"), "id", id);
    }

    /** Ticks the items at these positions in the offered-items dialog and confirms. */
    private static void chooseOffered(Activity activity, int... positions) {
        activity.findViewById(R.id.spinner_offered_items).performClick();
        android.widget.ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int position : positions) {
            items.performItemClick(null, position, position);
        }
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** The views of the type inside the group, in layout order. */
    private static List<View> views(View group, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(group)) {
            found.add(group);
        }
        for (int i = 0; group instanceof ViewGroup && i < ((ViewGroup) group).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) group).getChildAt(i), type));
        }
        return found;
    }
}
