/*
 * Tests of the Extended Offer type of Deals, built on DealsTestBase. Each test opens the list,
 * acts through the screens and then checks either the stub server's extended_offers JSON, looked
 * up by id through offer, or rows read again after a refresh. Server data is changed in place
 * before the list opens (moreOffers, a new category) or while it is shown, so the app's next
 * request sees the change. The server's list comes newest first: with 22 offers, row 0 is id 22
 * and the second page holds ids 2 and 1.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddExtendedOfferActivity;
import com.ixrerio.admin.activity.UsersListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.server.StubServer;

/** Deals > Extended Offer: the list, adding, editing, status, delete and who used an offer. */
public class ExtendedOffersTest extends DealsTestBase {

    @Test
    public void theListPagesAndPullToRefreshStartsAgainFromPageOne() {
        // Added before openDeals so the first request already sees 22 offers; 20 rows then 22
        // after scrolling shows a first page of 20.
        JsonArray offers = moreOffers();
        openDeals("Extended Offer");
        assertEquals(20, rowCount());
        // Each copy's unit counter equals its id, so "Unit :22" on row 0 shows the list starts at
        // the highest id.
        assertEquals("Unit :22", row(0, R.id.txt_unit));
        scrollToEnd();
        assertEquals(22, rowCount());
        assertEquals("Item name : Cheeseburger", row(21, R.id.txt_item_name));

        // Index 21 is the offer that row 0 shows, as the check after the refresh proves; changing
        // it on the server shows whether refresh reads page one again.
        offers.get(21).getAsJsonObject().addProperty("unit_counter", 30);
        refresh();
        assertEquals(20, rowCount());
        assertEquals("Unit :30", row(0, R.id.txt_unit));
        scrollToEnd();
        // 22 again, not 42, so the refresh reset the paging instead of adding to the old rows.
        assertEquals(22, rowCount());
    }

    @Test
    public void aFailedPageIsAskedForAgainAnExpiredSessionAsksToSignInAndALateReplyIsLetGo() {
        moreOffers();
        openDeals("Extended Offer");
        // Offer 1 is on the second page (rows 20 and 21 are ids 2 and 1), so its broken user name
        // makes that page fail.
        scrollToAPageThatFailsFirst(offer(1));
        // 22 rows means the failed page was asked for again and added once.
        assertEquals(22, rowCount());
        assertEquals("Your session has expired. Please sign in again.", refreshWithExpiredSession());
        // Holds the extendedOffersList reply until the list has been left for Promos.
        refreshAndLeaveFor("extendedOffersList", "Promos");
    }

    @Test
    public void anOfferIsAddedForAnItemOfACategoryAndThenEdited() {
        // Starts inactive so the edit below can check that saving keeps is_active false.
        offer(1).addProperty("is_active", false);
        // The copy changes only its id and name, so it is a distinct category that the save check
        // below treats as having no items.
        JsonObject desserts = server.data.getAsJsonArray("categories").get(1).getAsJsonObject().deepCopy();
        desserts.addProperty("catgory_id", 3);
        desserts.addProperty("catgory_name", "Desserts");
        server.data.getAsJsonArray("categories").add(desserts);
        openDeals("Extended Offer");
        dashboard.findViewById(R.id.tv_add).performClick();
        // Robolectric does not launch the started activity, so it is built from the intent the
        // dashboard started.
        ActivityController<AddExtendedOfferActivity> form = Robolectric.buildActivity(AddExtendedOfferActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        // Turning the phone with the date picker open recreates the form and the picker, which still picks.
        form.get().findViewById(R.id.layout_start_date).performClick();
        AppDriver.run(Duration.ofMillis(100));
        // turn recreates the form; its progress dialog must close before the restored picker is
        // used.
        AddExtendedOfferActivity add = AppDriver.turn(form).get();
        AppDriver.waitFor(() -> !add.dialog.isShowing());
        // Month counts from 0, so 9 is the tenth month; the stored start date below shows it as
        // 10.
        pickDate(add, 2026, 9, 1);
        ((EditText) add.findViewById(R.id.edt_offer_unit)).setText("4");
        // Picks the dates again through their fields, start then end.
        pickDate(add, R.id.layout_start_date, 2026, 9, 1);
        pickDate(add, R.id.layout_end_date, 2026, 11, 31);
        // A category without items leaves nothing to offer.
        select(add.findViewById(R.id.spinner_category), "Desserts");
        // Saving with the empty category must stop at a snackbar instead of sending anything.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.no_menu_items), AppDriver.snackbar(add));
        select(add.findViewById(R.id.spinner_category), "Sides and drinks");
        select(add.findViewById(R.id.spinner_item), "Fries");
        save(add);
        // The new offer is found as id 3, the id after the two offers the server starts with.
        JsonObject added = offer(3);
        // Active although no status was set on the form.
        assertTrue(added.get("is_active").getAsBoolean());
        assertEquals(13, added.get("item_id").getAsInt());
        // dd/MM/yyyy with month index 9 stored as 10; the end date's index 11 becomes 12.
        assertEquals("01/10/2026", added.get("start_date").getAsString());
        assertEquals("31/12/2026", added.get("end_date").getAsString());
        refresh();
        // Row 0 is the new offer, as it has the highest id.
        assertEquals("Item name : Fries", row(0, R.id.txt_item_name));
        assertEquals("Buy 4 Fries, get one free.", row(0, R.id.txt_details));

        // With ids 3, 2 and 1 shown, row 2 is offer 1.
        rowView(2).findViewById(R.id.btn_edit).performClick();
        AddExtendedOfferActivity edit = AppDriver.next(dashboard);
        AppDriver.waitFor(() -> !edit.dialog.isShowing());
        AppDriver.run(Duration.ofMillis(100));
        assertEquals(edit.getString(R.string.edit_extended), text(edit, R.id.toolbar_title));
        assertEquals("Burgers", ((Spinner) edit.findViewById(R.id.spinner_category)).getSelectedItem().toString());
        assertEquals("Cheeseburger", ((Spinner) edit.findViewById(R.id.spinner_item)).getSelectedItem().toString());
        assertEquals("5", text(edit, R.id.edt_offer_unit));
        // The form shows the date with dashes while the server keeps slashes.
        assertEquals("06-01-2026", text(edit, R.id.txt_start_date));
        select(edit.findViewById(R.id.spinner_item), "Veggie Burger");
        ((EditText) edit.findViewById(R.id.edt_offer_unit)).setText("6");
        save(edit);
        assertEquals(12, offer(1).get("item_id").getAsInt());
        assertEquals(6, offer(1).get("unit_counter").getAsInt());
        // Only item and unit changed, so status and end date must come back as offer 1 had them.
        assertFalse(offer(1).get("is_active").getAsBoolean());
        assertEquals("31/12/2030", offer(1).get("end_date").getAsString());
        refresh();
        assertEquals("Unit :6", row(2, R.id.txt_unit));
    }

    @Test
    public void anOfferIsTurnedOnAndDeletedAndShowsWhoUsedIt() {
        openDeals("Extended Offer");
        // A row bound again for an offer with no used count shows none, not the last offer's.
        ((ExtendedOffersFragment) CouponsFragmentTest.shownDeal(dashboard)).extendedOffersList.get(0).itemUsedCount = "";
        assertEquals("", rowBoundAfter(1, 0, R.id.txt_used_count));
        rowView(0).findViewById(R.id.btn_update_status).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Row 0 is offer 2, the highest id; the wait is on the server's copy turning active.
        AppDriver.waitFor(() -> offer(2).get("is_active").getAsBoolean());
        assertEquals("The offer is now active.", AppDriver.snackbar(dashboard));

        rowView(0).findViewById(R.id.btn_delete).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Deleting row 0 leaves only offer 1.
        AppDriver.waitFor(() -> rowCount() == 1);
        assertNull(offer(2));

        View used = rowView(0).findViewById(R.id.txt_used_count);
        assertEquals("Items used: 2", ((TextView) used).getText().toString());
        used.performClick();
        UsersListActivity users = AppDriver.next(dashboard);
        assertEquals(dashboard.getString(R.string.extended_offer_used_by), text(users, R.id.toolbar_title));
        RecyclerView userRows = users.findViewById(R.id.recycler_deals);
        AppDriver.run(Duration.ofMillis(100));
        assertEquals(2, userRows.getAdapter().getItemCount());
        // Child 1 is the second user row of the two the offer lists.
        assertEquals("Count : 5", ((TextView) userRows.getChildAt(1).findViewById(R.id.txt_count)).getText().toString());
    }

    /** Twenty more offers (ids 3 to 22, their unit counters the same), for a second page. */
    private JsonArray moreOffers() {
        // Changes the server's live array, and returns it so a test can edit the copies later.
        JsonArray offers = server.data.getAsJsonArray("extended_offers");
        for (int id = 3; id <= 22; id++) {
            // Each copy is a deep copy of the first offer, so editing one leaves the others alone.
            JsonObject copy = offers.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("unit_counter", id);
            offers.add(copy);
        }
        return offers;
    }

    private JsonObject offer(int id) {
        // Gives null when no offer has the id, which the delete test relies on.
        return StubServer.find(server.data.getAsJsonArray("extended_offers"), "id", id);
    }

    /** Taps Save, confirms the server's message and sees the screen close. */
    private static void save(AddExtendedOfferActivity screen) {
        screen.findViewById(R.id.btn_save).performClick();
        // The progress dialog closes first; the server's answer then shows in a dialog whose
        // positive button closes the screen.
        AppDriver.waitFor(() -> !screen.dialog.isShowing());
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
