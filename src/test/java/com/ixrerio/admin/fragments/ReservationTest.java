/*
 * Drives the dashboard's Reservations screen, where Daily and Monthly are child fragments in
 * main_view, against the stub server's store 3 bookings, whose days are offsets from today.
 * Helpers find the shown child fragment, count and read rows by binding holders, page a list up to
 * a known total, move the daily calendar to a day, and spoil the server's bookings so pages fail.
 * Tests cover calendar dots, paging, keyword, replied and status search, clear, refresh, failed
 * pages, offline searches, an expired session, and a reply that arrives after the screen was
 * turned.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/** Drawer -> Reservations: the daily calendar and list, the monthly list, and their search. */
public class ReservationTest extends AppTest {

    /**
     * Taken once, so the bookings' day offsets and the expected counts use the same date for the
     * whole run.
     */
    private static final LocalDate TODAY = LocalDate.now(), TOMORROW = TODAY.plusDays(1);
    private DashboardActivity dashboard;

    private DailyFragment reservations() {
        dashboard = dashboard();
        // Reservations is opened only once the dashboard shows today's one booking request.
        AppDriver.waitFor(() -> ((TextView) dashboard.findViewById(R.id.txt_today_booking_request)).getText().toString().equals("1"));
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_reservations, 0);
        AppDriver.run(java.time.Duration.ofMillis(100));
        // shown() is null until the Reservations fragment has been added, so the wait checks it
        // before reading its dialog and list.
        AppDriver.waitFor(() -> shown() != null && !shown().dialog.isShowing() && list(shown()).getAdapter() != null);
        return shown();
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T shown() {
        Fragment reservations = dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // The tab lives in the Reservations fragment's child manager, so that fragment is looked
        // up first.
        return reservations == null ? null : (T) reservations.getChildFragmentManager().findFragmentById(R.id.main_view);
    }

    private static RecyclerView list(BaseFragment fragment) {
        // Daily lists into recycler_view and Monthly into recycler_deals.
        return fragment.getView().findViewById(fragment instanceof DailyFragment ? R.id.recycler_view : R.id.recycler_deals);
    }

    private static int rows(BaseFragment fragment) {
        RecyclerView.Adapter adapter = list(fragment).getAdapter();
        // No adapter yet counts as 0 rows, so waits can poll before the first answer.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The store's seeded bookings in the month (days are offsets from today). */
    private int bookingsIn(YearMonth month) {
        int n = 0;
        for (JsonElement booking : server.data.getAsJsonArray("reservations")) {
            JsonObject b = booking.getAsJsonObject();
            // A booking counts if it is for store 3 and its offset lands in the month; e.g. offset
            // 1 counts for next month when today is the month's last day.
            n += b.get("store_id").getAsInt() == 3 && YearMonth.from(TODAY.plusDays(b.get("day").getAsInt())).equals(month) ? 1 : 0;
        }
        return n;
    }

    /** Waits for the first page, then scrolls down for the next ones until all the rows are listed. */
    private static void pagesThrough(BaseFragment fragment, int all, Runnable scroll) {
        // The first page holds 20 rows, or all of them when there are fewer.
        AppDriver.waitFor(() -> !fragment.dialog.isShowing() && rows(fragment) >= Math.min(all, 20));
        // Each pass has to add rows before the next one starts, so every page is asked for by its
        // own scroll.
        while (rows(fragment) < all) {
            int listed = rows(fragment);
            AppDriver.run(java.time.Duration.ofMillis(200));
            // Scrolled again while waiting, in case a scroll came before the rows were laid out.
            AppDriver.waitFor(() -> {
                scroll.run();
                return rows(fragment) > listed;
            });
        }
        // Once settled, the count must still equal the total, so no further page added rows.
        AppDriver.settle();
        assertEquals(all, rows(fragment));
    }

    /** The name in each listed booking's row. */
    @SuppressWarnings("unchecked")
    private static List<String> names(BaseFragment fragment) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list(fragment).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder for each position, so rows that were never laid out are read too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list(fragment), 0);
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.txt_user_name)).getText().toString());
        }
        return names;
    }

    /** Moves the daily calendar to the day's month and taps the day; returns its cell. */
    private static int tapDay(DailyFragment daily, LocalDate day) {
        GridView grid = daily.getView().findViewById(R.id.calendar_grid);
        // Cell 15 always falls in the shown month, past any leading days of the previous month;
        // the calendar only moves forward, so the day must be in the shown month or a later one.
        while (!YearMonth.from(localDate(grid, 15)).equals(YearMonth.from(day))) {
            daily.getView().findViewById(R.id.calendar_next_button).performClick();
            AppDriver.waitFor(() -> !daily.dialog.isShowing());
        }
        int position = 0;
        // The first cell holding the day is tapped.
        while (!localDate(grid, position).equals(day)) {
            position++;
        }
        grid.performItemClick(null, position, 0);
        AppDriver.waitFor(() -> !daily.dialog.isShowing());
        return position;
    }

    /** The drawable under the cell's dot. */
    private static int dot(DailyFragment daily, int cell) {
        View shown = ((GridView) daily.getView().findViewById(R.id.calendar_grid)).getChildAt(cell);
        // 0 when the cell is not laid out; otherwise the drawable resource the dot's background
        // was made from.
        return shown == null ? 0 : shadowOf(shown.findViewById(R.id.green_dot).getBackground()).getCreatedFromResId();
    }

    private static LocalDate localDate(GridView grid, int position) {
        // The adapter's Dates are turned into local dates in the system zone, the same way TODAY
        // is taken.
        return ((Date) grid.getAdapter().getItem(position)).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Until the returned bookings are put back, reservation calls answer 500 (none kept) or rows the app can't read. */
    private JsonArray spoil(boolean unreadable) {
        // A deep copy is kept and put back with server.data.add; until then every booking's
        // special_request is an object.
        JsonArray bookings = server.data.getAsJsonArray("reservations"), kept = bookings.deepCopy();
        for (JsonElement booking : bookings) {
            booking.getAsJsonObject().add("special_request", new JsonObject());
        }
        if (!unreadable) {
            // With the key removed there are no bookings to answer with, so the calls fail with
            // 500 rather than send unreadable rows.
            server.data.remove("reservations");
        }
        return kept;
    }

    /** Scrolls down until a next page is asked for, then waits for its failure to hide the bottom bar. */
    private static void failNextPage(BaseFragment fragment, Runnable scroll) {
        ProgressBar bar = fragment.getView().findViewById(R.id.bottom_progress_bar);
        // The bottom bar shows while a next page is being asked for; scrolling is repeated until
        // it does.
        AppDriver.waitFor(() -> {
            scroll.run();
            return bar.getVisibility() == View.VISIBLE;
        });
        // The bar is hidden again once the failed page has been handled.
        AppDriver.waitFor(() -> bar.getVisibility() == View.GONE);
    }

    /**
     * replied picks an entry of order_type_spinner and status an entry of status_spinner, both by
     * index.
     */
    private static void search(BaseFragment fragment, String keyword, int replied, int status) {
        ((Spinner) fragment.getView().findViewById(R.id.order_type_spinner)).setSelection(replied);
        ((Spinner) fragment.getView().findViewById(R.id.status_spinner)).setSelection(status);
        ((EditText) fragment.getView().findViewById(R.id.edt_search)).setText(keyword);
        fragment.getView().findViewById(R.id.txt_search).performClick();
        AppDriver.waitFor(() -> !fragment.dialog.isShowing());
    }

    @Test
    public void theDailyCalendarMarksBookedDaysAndATappedDayListsItsBookingsPaged() {
        DailyFragment daily = reservations();
        // Before any day is tapped, the list holds today's one booking.
        assertEquals(Arrays.asList("[Name]: Nora Quinn"), names(daily));
        assertEquals("Today's Bookings / " + new SimpleDateFormat("MMM dd").format(new Date()), daily.mTodayOrder.getText().toString());
        int tomorrow = tapDay(daily, TOMORROW);
        // Tomorrow's cell gets the green dot once its bookings have loaded.
        AppDriver.waitFor(() -> dot(daily, tomorrow) == R.drawable.green_dot);
        // Tomorrow has 21 bookings: a first page of 20 and a second of 1.
        pagesThrough(daily, 21, () -> daily.mNestedScrollView.scrollTo(0, 100000));

        // Two days from today has no bookings: a transparent dot, no rows and "Reservation not
        // found" in the heading.
        assertEquals(R.drawable.transparent_dot, dot(daily, tapDay(daily, TODAY.plusDays(2))));
        assertEquals(0, rows(daily));
        assertTrue(daily.mTodayOrder.getText().toString().endsWith("Reservation not found"));
    }

    @Test
    public void theMonthlyTabListsTheMonthOfDailysDayPagedAndRefreshes() {
        YearMonth month = YearMonth.from(TODAY);
        DailyFragment first = reservations();
        // The Daily tab opens a new daily view; Monthly opens at the day picked in that one.
        dashboard.findViewById(R.id.tv_daily).performClick();
        AppDriver.waitFor(() -> shown() != first && list(shown()).getAdapter() != null && !shown().dialog.isShowing());
        // The 5th of next month, so the monthly list below opens at next month.
        tapDay(shown(), month.plusMonths(1).atDay(5));
        dashboard.findViewById(R.id.tv_monthly).performClick();
        AppDriver.waitFor(() -> shown() instanceof MonthlyFragment);
        MonthlyFragment monthly = shown();
        Runnable scroll = () -> list(monthly).scrollBy(0, 100000);
        pagesThrough(monthly, bookingsIn(month.plusMonths(1)), scroll);
        // The header shows only the month's full name.
        assertEquals(month.plusMonths(1).atDay(1).format(java.time.format.DateTimeFormatter.ofPattern("MMMM")),
                ((TextView) monthly.getView().findViewById(R.id.calendar_date_display)).getText().toString());

        CustomSwipeToRefresh swipe = monthly.getView().findViewById(R.id.swipe_refresh_layout);
        // After a refresh the month is listed again from page one and paged to the same total.
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor(() -> !swipe.isRefreshing());
        pagesThrough(monthly, bookingsIn(month.plusMonths(1)), scroll);
        // Previous and next month each list their own bookings, paged.
        monthly.getView().findViewById(R.id.calendar_prev_button).performClick();
        pagesThrough(monthly, bookingsIn(month), scroll);
        monthly.getView().findViewById(R.id.calendar_next_button).performClick();
        pagesThrough(monthly, bookingsIn(month.plusMonths(1)), scroll);
        // Turning the phone: the tab is restored inside Reservations, which the new dashboard replaces with Home,
        // and the day's list the turned screen asked for (here failing) is let go when it comes.
        CountDownLatch turnedAway = holdReplies("reservationList", request -> {
            throw new IllegalStateException("answered after the turn");
        });
        // A second dashboard built from the same intent opens Reservations and is then turned.
        ActivityController<DashboardActivity> turned = Robolectric.buildActivity(DashboardActivity.class, dashboard.getIntent()).setup();
        turned.get().navigationView.getMenu().performIdentifierAction(R.id.nav_reservations, 0);
        AppDriver.run(java.time.Duration.ofMillis(300));
        AppDriver.turn(turned);
        // The held reply is let through only after the turn; answering it fails, and settle lets
        // that failure reach the screen that was turned away.
        turnedAway.countDown();
        AppDriver.settle();
    }

    @Test
    public void theDailyAndMonthlyListsSearchByKeywordRepliedAndStatusAndClearRestores() {
        DailyFragment daily = reservations();
        tapDay(daily, TOMORROW);
        pagesThrough(daily, 21, () -> daily.mNestedScrollView.scrollTo(0, 100000));
        List<String> all = names(daily);
        // Keyword "ivy" with both spinners at index 0 leaves one booking.
        search(daily, "ivy", 0, 0);
        assertEquals(Arrays.asList("[Name]: Ivy Nash"), names(daily));
        // Deleting the keyword lists the day again, paged.
        ((EditText) daily.getView().findViewById(R.id.edt_search)).setText("");
        pagesThrough(daily, 21, () -> daily.mNestedScrollView.scrollTo(0, 100000));
        assertEquals(all, names(daily));
        // Replied index 2 with status index 2 and no keyword leaves 3 of tomorrow's bookings.
        search(daily, "", 2, 2);
        assertEquals(3, rows(daily));
        // A day picked after a search is listed whole, paged.
        tapDay(daily, TOMORROW);
        pagesThrough(daily, 21, () -> daily.mNestedScrollView.scrollTo(0, 100000));
        // Clear lists the whole day again, paged, in the same order as before the searches.
        daily.getView().findViewById(R.id.txt_clear).performClick();
        pagesThrough(daily, 21, () -> daily.mNestedScrollView.scrollTo(0, 100000));
        assertEquals(all, names(daily));

        dashboard.findViewById(R.id.tv_monthly).performClick();
        AppDriver.waitFor(() -> shown() instanceof MonthlyFragment && rows(shown()) > 0);
        MonthlyFragment monthly = shown();
        // Monthly opens at tomorrow's month, so its total is that month's bookings.
        pagesThrough(monthly, bookingsIn(YearMonth.from(TOMORROW)), () -> list(monthly).scrollBy(0, 100000));
        all = names(monthly);
        search(monthly, "ivy", 0, 0);
        ((EditText) monthly.getView().findViewById(R.id.edt_search)).setText("");
        pagesThrough(monthly, bookingsIn(YearMonth.from(TOMORROW)), () -> list(monthly).scrollBy(0, 100000));
        assertEquals(all, names(monthly));
        // Replied index 2 leaves nothing for "ivy" and shows the no-reservation text.
        search(monthly, "ivy", 2, 0);
        assertEquals(0, rows(monthly));
        assertEquals(dashboard.getString(R.string.no_reservation), ((TextView) monthly.getView().findViewById(R.id.txt_no_record_found)).getText());
        // Replied index 1 with status index 2 finds the same booking again.
        search(monthly, "ivy", 1, 2);
        assertEquals(Arrays.asList("[Name]: Ivy Nash"), names(monthly));
        monthly.getView().findViewById(R.id.txt_clear).performClick();
        pagesThrough(monthly, bookingsIn(YearMonth.from(TOMORROW)), () -> list(monthly).scrollBy(0, 100000));
        assertEquals(all, names(monthly));
    }

    @Test
    public void failedPagesRefreshesAndOfflineSearchesLeaveTheListsUsable() {
        DailyFragment daily = reservations();
        // Page 1 scrolls the list to its end, so the app asks for page 2 at once: that page waits until it is spoilt.
        StubServer.Handler list = server.handler("reservationList");
        CountDownLatch spoilt = new CountDownLatch(1);
        server.on("reservationList", request -> {
            try {
                // Page 1 is answered at once; any later page waits up to 10 seconds for the first
                // spoil, so the page-2 request sent right after page 1 meets spoilt data.
                spoilt.await("1".equals(request.q("page_number")) ? 0 : 10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return list.handle(request);
        });
        tapDay(daily, TOMORROW);
        // Back to the top, then to the end, so each call is a new scroll that reaches the end.
        Runnable scroll = () -> {
            daily.mNestedScrollView.scrollTo(0, 0);
            daily.mNestedScrollView.scrollTo(0, 100000);
        };
        // A page answered 500, then one the app can't read: scrolling later still gets the page.
        for (boolean unreadable : new boolean[] {false, true}) {
            JsonArray kept = spoil(unreadable);
            spoilt.countDown();
            failNextPage(daily, scroll);
            server.data.add("reservations", kept);
        }
        pagesThrough(daily, 21, scroll);
        ConnectivityManager network = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the search is tried offline; the network is put back afterwards
        // so the monthly steps can load.
        shadowOf(network).setActiveNetworkInfo(null);
        search(daily, "ivy", 0, 0);
        shadowOf(network).setActiveNetworkInfo(online);

        dashboard.findViewById(R.id.tv_monthly).performClick();
        AppDriver.waitFor(() -> shown() instanceof MonthlyFragment && rows(shown()) > 0 && !shown().dialog.isShowing());
        MonthlyFragment monthly = shown();
        Runnable down = () -> {
            // Up a little, then down, for the same reason as the daily scroll.
            list(monthly).scrollBy(0, -50);
            list(monthly).scrollBy(0, 100000);
        };
        JsonArray kept = spoil(true);
        failNextPage(monthly, down);
        server.data.add("reservations", kept);
        pagesThrough(monthly, bookingsIn(YearMonth.from(TOMORROW)), down);
        CustomSwipeToRefresh swipe = monthly.getView().findViewById(R.id.swipe_refresh_layout);
        // A refresh while the bookings are missing gets a 500; the list must still stay usable for
        // the offline search that follows.
        kept = spoil(false);
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor(() -> !swipe.isRefreshing());
        server.data.add("reservations", kept);
        shadowOf(network).setActiveNetworkInfo(null);
        search(monthly, "ivy", 0, 0);
        shadowOf(network).setActiveNetworkInfo(online);
        // An expired session asks to sign in again, rows listed or not.
        server.sessions.clear();
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor(() -> !swipe.isRefreshing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
