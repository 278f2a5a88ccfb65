/*
 * Drives Deals > Promos from the dashboard, the add and edit promo activities and the list of
 * users who used an offer, against the stub server's promos and items. Each test edits server.data
 * first, then works the UI. It checks both what is shown and what the server kept, read back
 * through promo() and item(). The tab, rows, paging and refresh come from DealsTestBase; the
 * helpers here add nine promos, tick offered items, open the camera from a form and collect views
 * of one type in layout order.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddPromoActivity;
import com.ixrerio.admin.activity.EditPromoActivity;
import com.ixrerio.admin.activity.MediaStand;
import com.ixrerio.admin.activity.UsersListActivity;
import com.ixrerix.widget.MultiSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Deals > Promos: the list, its filter, adding, editing, status, delete and who used an offer. */
public class PromosTest extends DealsTestBase {

    @Test
    public void theListPagesAndPullToRefreshStartsAgainFromPageOne() {
        // With twelve promos the first page holds 10, and they are listed with the highest id
        // first, so row 0 is "Promo 12" and the seeded promo 3 comes last at row 11.
        JsonArray promos = morePromos();
        openDeals("Promos");
        assertEquals(10, rowCount());
        assertEquals("Promo 12", row(0, R.id.txt_details));
        scrollToEnd();
        assertEquals(12, rowCount());
        assertEquals("Two large cheeseburgers and fries at half price", row(11, R.id.txt_details));

        // Index 11 is the copy with id 12; a refresh that showed the old rows would still read
        // "Promo 12" at row 0, so the new text shows page one was asked for again.
        promos.get(11).getAsJsonObject().addProperty("description", "Promo twelve");
        refresh();
        // The refresh also drops the second page, cutting the list back to 10 until the next
        // scroll.
        assertEquals(10, rowCount());
        assertEquals("Promo twelve", row(0, R.id.txt_details));
        scrollToEnd();
        assertEquals(12, rowCount());
    }

    @Test
    public void aFailedPageIsAskedForAgainAnExpiredSessionAsksToSignInAndALateReplyIsLetGo() {
        morePromos();
        openDeals("Promos");
        scrollToAPageThatFailsFirst(promo(1));
        // Once the failed page is asked for again, all 12 promos are listed.
        assertEquals(12, rowCount());
        // A refresh while the session has expired answers with this sign-in prompt.
        assertEquals("Your session has expired. Please sign in again.", refreshWithExpiredSession());
        refreshAndLeaveFor("promosList", "Extended Offer");
    }

    @Test
    public void theItemFilterShowsOnlyThatItemsRowsAndDeletingOneOfThemDeletesThatOffer() {
        openDeals("Promos");
        Spinner filter = dashboard.findViewById(R.id.spinner_offer_items);
        select(filter, "Veggie Burger");
        // Only one promo is for Veggie Burger: promo 2, the one the delete below removes from the
        // server.
        AppDriver.waitFor(() -> rowCount() == 1);
        assertEquals("Timing 11:00 to 15:00", row(0, R.id.txt_timing));
        // Delete asks for confirmation first; only the positive answer removes the offer.
        rowView(0).findViewById(R.id.btn_delete).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> rowCount() == 0);
        assertNull(promo(2));
        select(filter, "All");
        // Going back to All lists the two promos left, in the order asserted below.
        AppDriver.waitFor(() -> rowCount() == 2);
        assertEquals("A cheeseburger with a free cola", row(0, R.id.txt_details));
        assertEquals("Two large cheeseburgers and fries at half price", row(1, R.id.txt_details));
    }

    @Test
    public void addingAPromoWithItsOfferedItemsKeepsItOnTheServer() {
        openDeals("Promos");
        // An item the server sends without a size list is offered without sizes.
        item(12).remove("Size");
        // The form loads the items while the size list is missing; the wait lets that finish
        // before the list is put back.
        dashboard.findViewById(R.id.tv_add).performClick();
        AddPromoActivity add = AppDriver.next(dashboard);
        AppDriver.waitFor(() -> !add.dialog.isShowing());
        // Restored only after the form has loaded, so the only copy without sizes is the one the
        // form fetched.
        item(12).add("Size", new JsonArray());
        select(add.findViewById(R.id.spinner_menu_items), "Veggie Burger");
        // Veggie Burger, sent without sizes, hides the size row; Cheeseburger shows it.
        assertEquals(View.GONE, add.findViewById(R.id.layout_size).getVisibility());
        select(add.findViewById(R.id.spinner_menu_items), "Cheeseburger");
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_size).getVisibility());
        select(add.findViewById(R.id.spinner_size), "Large");
        ((EditText) add.findViewById(R.id.edt_offer_unit_new)).setText("2");
        // Saving before any offered item is picked stops with a snackbar that asks for them.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.select_offered_items), AppDriver.snackbar(add));

        // Positions 2 and 3 of the offered-items dialog are Fries and Cola, as the spinner's text
        // then shows.
        chooseOffered(add, 2, 3);
        assertEquals("Fries, Cola", ((MultiSpinner) add.findViewById(R.id.spinner_offered_items)).getText());
        // One price field per offered item, in the order the items were picked.
        List<View> prices = views(add.findViewById(R.id.layout_price), EditText.class);
        // A price takes no letter, and a lone decimal point is no price yet.
        ((EditText) prices.get(0)).setText(".");
        // Typing a letter after the lone point leaves the field as ".".
        prices.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(".", ((EditText) prices.get(0)).getText().toString());
        ((EditText) prices.get(0)).setText("1.5");
        ((EditText) prices.get(1)).setText("1");
        // Only the first offered item gets a size here; the saved details give it size_id 5 and
        // the second item size_id 0.
        select((Spinner) views(add.findViewById(R.id.layout_price), Spinner.class).get(0), "Large");
        // Month 9 here is saved as October, dd/MM/yyyy on the server: 2026, 9, 1 becomes
        // 01/10/2026.
        pickDate(add, R.id.layout_start_date, 2026, 9, 1);
        pickDate(add, R.id.layout_end_date, 2026, 9, 31);
        ((EditText) add.findViewById(R.id.edt_description)).setText("October: cheeseburgers with cheap sides");
        // The camera is opened and closed without a picture while none is shown: the promo is saved without one.
        shadowOf(add).receiveResult(openCamera(add), Activity.RESULT_CANCELED, null);
        // Save sends the promo while its progress dialog shows; the confirmation dialog that
        // follows has to be answered before the form finishes.
        add.findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(() -> !add.dialog.isShowing());
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());

        // The new promo is stored with id 4, after the three seeded ones.
        JsonObject promo = promo(4);
        assertEquals("01/10/2026", promo.get("offer_start_date").getAsString());
        assertEquals("31/10/2026", promo.get("offer_end_date").getAsString());
        // size_id 2 is the size chosen for the menu item (Large on spinner_size), separate from
        // the offered items' sizes.
        assertEquals(2, promo.get("size_id").getAsInt());
        // discountAmt is sent as a number: "1.5" gives 1.5 and "1" gives 1.0.
        assertEquals("[{\"item_id\":13,\"size_id\":5,\"discountAmt\":1.5},{\"item_id\":14,\"size_id\":0,\"discountAmt\":1.0}]",
                promo.get("OfferDetail").toString());
        refresh();
        assertEquals(4, rowCount());
        // Each offered item's name is followed by ", ", the last one included.
        assertEquals("Offered Items : Fries, Cola, ", row(0, R.id.txt_offered_items));
    }

    @Test
    public void editingAPromoStartsFromItsValuesAndKeepsTheChange() throws Exception {
        // Row 1 is promo 2, so its timing row shows the changed start time.
        promo(2).addProperty("offer_start_time", "12:15:00");
        openDeals("Promos");
        assertEquals("Timing 12:15 to 15:00", row(1, R.id.txt_timing));
        // The offer's item comes without a size list.
        item(12).remove("Size");
        rowView(1).findViewById(R.id.btn_edit).performClick();
        // Built with a controller taken from the started intent, so the form can be recreated by
        // AppDriver.turn below.
        ActivityController<EditPromoActivity> form = Robolectric.buildActivity(EditPromoActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        AppDriver.waitFor(() -> !form.get().dialog.isShowing());
        // Restored once the form has loaded, as in the add test: only the form's copy of the item
        // had no sizes.
        item(12).add("Size", new JsonArray());
        // The phone is turned while the camera is open; its photo still reaches the form.
        Intent camera = openCamera(form.get());
        // turn returns the new controller; everything after this works on the recreated form.
        EditPromoActivity edit = AppDriver.turn(form).get();
        AppDriver.waitFor(() -> !edit.dialog.isShowing());
        AppDriver.run(Duration.ofMillis(100));
        // Writes an 8 by 8 PNG to the file named in the camera intent's EXTRA_OUTPUT, as a camera
        // would, before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result reaches the recreated form, which then has the photo to upload on save.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // The form is filled from promo 2: its item, the offered items, dates, times, the
        // fixed-price box and the size of the first offered item.
        assertEquals("Veggie Burger", ((Spinner) edit.findViewById(R.id.spinner_menu_items)).getSelectedItem().toString());
        assertEquals("Fries, Cola", ((MultiSpinner) edit.findViewById(R.id.spinner_offered_items)).getText());
        assertEquals("07-01-2026", text(edit, R.id.txt_start_date));
        assertEquals("12:15 15:00", text(edit, R.id.txt_start_time) + " " + text(edit, R.id.txt_end_time));
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_is_fixed_price)).isChecked());
        assertEquals("Large", ((Spinner) views(edit.findViewById(R.id.layout_price), Spinner.class).get(0)).getSelectedItem().toString());

        ((EditText) edit.findViewById(R.id.edt_offer_unit_new)).setText("3");
        // No fixed price any more, its field cleared; a price first typed as a lone point.
        ((CheckBox) edit.findViewById(R.id.checkbox_is_fixed_price)).setChecked(false);
        ((EditText) edit.findViewById(R.id.edt_fixed_price)).setText("");
        ((EditText) views(edit.findViewById(R.id.layout_price), EditText.class).get(0)).setText(".");
        ((EditText) views(edit.findViewById(R.id.layout_price), EditText.class).get(0)).setText("0.5");
        edit.findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(() -> !edit.dialog.isShowing());
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        JsonObject promo = promo(2);
        assertEquals(3, promo.get("unit").getAsInt());
        // The start time is kept as it was, the fixed price is off and the emptied price field is
        // saved as 0.0.
        assertEquals("12:15:00 false 0.0", promo.get("offer_start_time").getAsString() + " " + promo.get("is_fixed_price") + " " + promo.get("offerprice"));
        // The uploaded photo's stored path contains "media/".
        assertTrue(promo.get("offerImage").getAsString().contains("media/"));
        assertEquals("[{\"item_id\":13,\"size_id\":5,\"discountAmt\":0.5},{\"item_id\":14,\"size_id\":0,\"discountAmt\":0.0}]",
                promo.get("OfferDetail").toString());
        refresh();
        // The refreshed list shows the new unit on promo 2's row.
        assertEquals("Unit :3", row(1, R.id.txt_unit));
    }

    @Test
    public void aPromoIsTurnedOnAndDeletedAndShowsWhoUsedIt() {
        openDeals("Promos");
        // A row bound again for an offer with no used count shows none, not the last offer's.
        ((PromosFragment) CouponsFragmentTest.shownDeal(dashboard)).promoOfferModels.get(0).offerUsedCount = "";
        assertEquals("", rowBoundAfter(2, 0, R.id.txt_used_count));
        // Row 0 is promo 3, the highest id; the status toggle asks for confirmation before the
        // server marks it active.
        rowView(0).findViewById(R.id.btn_update_status).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> promo(3).get("is_active").getAsBoolean());
        assertEquals("The offer is now active.", AppDriver.snackbar(dashboard));

        // Deleting the same row removes promo 3, leaving two rows.
        rowView(0).findViewById(R.id.btn_delete).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> rowCount() == 2);
        assertNull(promo(3));

        View used = rowView(1).findViewById(R.id.txt_used_count);
        // Row 1 is now promo 2, used once; tapping its count opens the users who used it.
        assertEquals("Offer used: 1", ((TextView) used).getText().toString());
        used.performClick();
        UsersListActivity users = AppDriver.next(dashboard);
        assertEquals(dashboard.getString(R.string.promo_used_by_users), text(users, R.id.toolbar_title));
        android.support.v7.widget.RecyclerView userRows = users.findViewById(R.id.recycler_deals);
        // Lets the users list load before its first row is read.
        AppDriver.run(Duration.ofMillis(100));
        assertEquals("Name : Jo Park", ((TextView) userRows.getChildAt(0).findViewById(R.id.txt_user_name)).getText().toString());
    }

    /** Nine more promos (ids 4 to 12, "Promo 4" to "Promo 12"), for a second page. */
    private JsonArray morePromos() {
        // Copies the third seeded promo so every new one has a full set of fields; only id and
        // description differ.
        JsonArray promos = server.data.getAsJsonArray("promos");
        for (int id = 4; id <= 12; id++) {
            JsonObject copy = promos.get(2).getAsJsonObject().deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("description", "Promo " + id);
            promos.add(copy);
        }
        return promos;
    }

    private JsonObject item(int id) {
        // Finds the item with this item_id in the server's items.
        return stub.server.StubServer.find(server.data.getAsJsonArray("items"), "item_id", id);
    }

    private JsonObject promo(int id) {
        // Null once the promo has been deleted, which the delete tests check.
        return stub.server.StubServer.find(server.data.getAsJsonArray("promos"), "id", id);
    }

    /** Ticks the items at these positions in the offered-items dialog and confirms. */
    private static void chooseOffered(Activity activity, int... positions) {
        // Tapping the MultiSpinner opens its item dialog; each item click ticks that position, and
        // the positive button confirms the choice.
        activity.findViewById(R.id.spinner_offered_items).performClick();
        android.widget.ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int position : positions) {
            // No view is passed; the position doubles as the row id.
            items.performItemClick(null, position, position);
        }
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the form's picture upload and then Camera; the camera's intent. */
    private static Intent openCamera(Activity form) {
        // Camera permission is granted, so tapping upload goes straight on, and MediaStand answers
        // MediaStore's authority for the form's MediaStore calls.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.txt_add_photos).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the form start the camera before its intent is read.
        AppDriver.run(Duration.ofMillis(100));
        return shadowOf(form).getNextStartedActivity();
    }

    /** The views of the type inside the group, in layout order. */
    private static List<View> views(View group, Class<?> type) {
        List<View> found = new ArrayList<>();
        // The group itself comes first, then each child's subtree in child order, so the list
        // follows layout order; a view that is no ViewGroup ends the walk.
        if (type.isInstance(group)) {
            found.add(group);
        }
        for (int i = 0; group instanceof ViewGroup && i < ((ViewGroup) group).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) group).getChildAt(i), type));
        }
        return found;
    }
}
