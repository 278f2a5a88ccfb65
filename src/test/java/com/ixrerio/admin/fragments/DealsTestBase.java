/*
 * Shared steps for the Deals tests. openDeals signs in through the inherited ownerDashboard, opens
 * Deals and picks a type, which sets dashboard and list. Every other instance helper reads those
 * two fields, so openDeals must run first; refreshAndLeaveFor sets list again. Waits go through
 * AppDriver, either for a fixed 100 ms of run time or until a condition holds. The server helpers
 * change the inherited stub server's data or sessions around a single request and then put it
 * back.
 */
package com.ixrerio.admin.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Opens a type of Deals in the owner's store 1, where every deal is allowed, and reads its rows. */
abstract class DealsTestBase extends AppTest {

    /**
     * Null until openDeals assigns it; the helpers below assume it is set.
     */
    protected DashboardActivity dashboard;
    protected RecyclerView list;

    /** Signs in as the owner, picks store 1, opens Deals and picks the type in its spinner; waits for the list. */
    protected void openDeals(String type) {
        dashboard = ownerDashboard(0);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_deals, 0);
        // The 100 ms run lets the drawer's fragment appear before its type spinner is looked up on
        // the activity.
        AppDriver.run(Duration.ofMillis(100));
        Spinner types = dashboard.findViewById(R.id.spinner);
        // The unchecked cast assumes a spinner of strings; select below matches any item by its
        // toString.
        types.setSelection(((ArrayAdapter<String>) types.getAdapter()).getPosition(type));
        AppDriver.run(Duration.ofMillis(100));
        // Looked up only after the type is picked, as refreshAndLeaveFor also does, so list is the
        // list of the type now shown.
        list = dashboard.findViewById(R.id.recycler_deals);
        waitForRows();
    }

    /** Waits for the list's progress to end and its rows to be laid out. */
    protected void waitForRows() {
        // All three must hold: an adapter is attached, the shown fragment's progress dialog is
        // closed and no layout is pending. shownDeal comes from CouponsFragmentTest and is cast to
        // BaseFragment to reach its dialog.
        AppDriver.waitFor(() -> list.getAdapter() != null && !((BaseFragment) CouponsFragmentTest.shownDeal(dashboard))
                .dialog.isShowing() && !list.isLayoutRequested());
    }

    /** Pulls the list down and waits for the fresh rows. */
    protected void refresh() {
        CustomSwipeToRefresh swipe = dashboard.findViewById(R.id.swipe_refresh_layout);
        AppDriver.pullToRefresh(swipe);
        // The swipe spinner stopping only means the request ended, so waitForRows then waits for
        // the new rows to be laid out.
        AppDriver.waitFor(() -> !swipe.isRefreshing());
        waitForRows();
    }

    protected int rowCount() {
        // Counts the adapter's items, not the views on screen, so rows that are not laid out still
        // count.
        return list.getAdapter().getItemCount();
    }

    /** A text of the row at the position, bound afresh by the list's adapter. */
    @SuppressWarnings("unchecked")
    protected String row(int position, int textId) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A fresh holder, not one on screen, so any position can be read without scrolling; view
        // type 0 is assumed for every row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }

    /** Scrolls to the end of the list, which asks for the next page, and waits for it. */
    protected void scrollToEnd() {
        // 100000 px is far more than any page here, so a single call reaches the end; the wait
        // then holds while the bottom progress bar shows.
        list.scrollBy(0, 100000);
        AppDriver.waitFor(() -> dashboard.findViewById(R.id.bottom_progress_bar).getVisibility() != View.VISIBLE);
        AppDriver.run(Duration.ofMillis(100));
    }

    /** A text of the row at the position, bound into a holder that showed the row at another position first. */
    @SuppressWarnings("unchecked")
    protected String rowBoundAfter(int before, int position, int textId) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding another position first shows whether the second bind sets every field; a field
        // it leaves alone keeps the first row's text.
        adapter.bindViewHolder(holder, before);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }

    /**
     * Scrolls to the next page while the server sends one the app cannot read (it fails as a lost
     * connection does: the offer's first user's name is a list), then scrolls to that page again.
     */
    protected void scrollToAPageThatFailsFirst(JsonObject offer) {
        // The same object that is in the server's data is changed in place, so the page built from
        // it fails to parse and the later string value makes the retry readable.
        JsonObject user = offer.getAsJsonArray("userlist").get(0).getAsJsonObject();
        user.add("userName", new JsonArray());
        scrollToEnd();
        user.addProperty("userName", "Jo Park");
        // Scrolling back to the top is needed so the second scrollToEnd reaches the end afresh and
        // asks for the page again.
        list.scrollBy(0, -100000);
        scrollToEnd();
    }

    /** Pulls to refresh while the session has expired on the server; the message of the dialog that shows. */
    protected String refreshWithExpiredSession() {
        // A copy is taken before clearing, since clear empties the live map, so putAll can restore
        // every session after the one refresh.
        Map<String, String> sessions = new HashMap<>(server.sessions);
        server.sessions.clear();
        refresh();
        server.sessions.putAll(sessions);
        // Reads the framework's message view of the newest dialog, which is the one the rejected
        // refresh opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Pulls to refresh, picks another type, and once the list has gone the server answers with no body; waits for the new list. */
    protected void refreshAndLeaveFor(String call, String type) {
        // The inherited holdReplies keeps the reply to this call until the latch is counted down;
        // r -> null makes it a reply with no body.
        CountDownLatch gone = holdReplies(call, r -> null);
        // Kept before the type changes so the wait below can see this fragment detach.
        BaseFragment leaving = (BaseFragment) CouponsFragmentTest.shownDeal(dashboard);
        AppDriver.pullToRefresh(dashboard.findViewById(R.id.swipe_refresh_layout));
        select(dashboard.findViewById(R.id.spinner), type);
        // A null activity means the fragment has detached; only then is the reply released, so it
        // reaches a fragment that is gone.
        AppDriver.waitFor(() -> leaving.getActivity() == null);
        gone.countDown();
        list = dashboard.findViewById(R.id.recycler_deals);
        waitForRows();
        // Lets the released reply be handled before the test checks anything else.
        AppDriver.settle();
    }

    /** The row's view on screen, scrolled to. */
    protected View rowView(int position) {
        list.scrollToPosition(position);
        AppDriver.run(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition gives null for a row not laid out, so the 100 ms run
        // above is needed first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the spinner's entry with this label. */
    @SuppressWarnings("unchecked")
    protected static void select(Spinner spinner, String label) {
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) spinner.getAdapter();
        // The first entry whose toString equals the label wins; if none matches, an AssertionError
        // names the label.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(label)) {
                spinner.setSelection(i);
                AppDriver.run(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /** Opens the date field's picker and picks the day (month from 0). */
    protected static void pickDate(BaseActivity activity, int field, int year, int month, int day) {
        // The click opens the picker; the 100 ms run lets its dialog fragment be added before the
        // lookup by tag.
        activity.findViewById(field).performClick();
        AppDriver.run(Duration.ofMillis(100));
        pickDate(activity, year, month, day);
    }

    /** Picks the day in the date picker that is open. */
    protected static void pickDate(BaseActivity activity, int year, int month, int day) {
        // Reaches the open picker through the fragment tagged "datePicker"; with no picker open
        // the lookup gives null and the call throws.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(year, month, day);
        // updateDate alone only moves the picker; the positive button delivers the date to the
        // screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(Duration.ofMillis(100));
    }
}
