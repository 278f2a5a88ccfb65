/*
 * Drives the reviews screen of a signed-in dashboard through Robolectric and checks it against the
 * JSON held in the server field inherited from AppTest. Before each test, openReviews opens the
 * screen from the drawer and waits for the first page of 20 rows with the progress dialog down, so
 * every test starts from that list. The helpers row and text read views of a row by adapter
 * position, and waitForRows polls until the list holds an exact count. Tests change server.data,
 * the sessions or the connectivity shadow first, then assert on rows, dialogs, snackbars and the
 * server's data.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.dialogs.ReviewImagesDialog;
import com.ixrerio.admin.model.ReviewResponseModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Reviews from the drawer: the paged list, its search, deleting a review and a review's images. */
public class ReviewsTest extends AppTest {

    /**
     * Set by openReviews before every test and shared by all helpers; list is the RecyclerView
     * whose adapter count waitForRows polls.
     */
    private DashboardActivity dashboard;
    private ReviewsFragment reviews;
    private RecyclerView list;

    @Before
    public void openReviews() {
        dashboard = dashboard();
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_reviews, 0);
        // Gives AppDriver 100 ms so the drawer's fragment transaction is done before the container
        // is looked up below.
        AppDriver.run(Duration.ofMillis(100));
        reviews = (ReviewsFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        list = reviews.getView().findViewById(R.id.recycler_deals);
        // The first page holds 20 rows; later tests count from this baseline.
        waitForRows(20);
    }

    private void waitForRows(int count) {
        // The progress dialog must also be down, so the wait ends only when the count matches and
        // the request it covers has ended.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && !reviews.dialog.isShowing());
        // The extra 100 ms lets the RecyclerView lay out, so row() can find view holders for the
        // rows it asks for.
        AppDriver.run(Duration.ofMillis(100));
    }

    private View row(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // positions currently bound can be read here without a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    /**
     * The argument is a spinner position, which the tests pair with the rating they expect in the
     * results.
     */
    private void search(int rating) {
        ((Spinner) reviews.getView().findViewById(R.id.rating_spinner)).setSelection(rating);
        reviews.getView().findViewById(R.id.txt_search).performClick();
    }

    @Test
    public void theListShowsEachReviewPagesOnScrollAndPullToRefreshReloadsIt() {
        // The expected date is the day before the test runs, formatted as MM-dd-yyyy, so the first
        // row's date must be yesterday's whenever the test runs.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals("Lia Park", text(0, R.id.txt_reviewer_name));
        assertEquals("#310", text(0, R.id.txt_item_id));
        assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(yesterday.getTime()), text(0, R.id.txt_review_date));
        assertEquals("Great coffee and friendly staff.", text(0, R.id.txt_review));
        assertEquals("Latte", text(0, R.id.txt_item_name));
        assertEquals(View.VISIBLE, row(0, R.id.review_image).getVisibility());

        // Scrolling far past the end makes the screen ask for the next page; 20 rows plus the 2 on
        // page two gives 22.
        list.scrollBy(0, 100000);
        waitForRows(22);

        // The edit goes to the second stored review, which the assertion after the reload expects
        // at position 0.
        server.data.getAsJsonArray("reviews").get(1).getAsJsonObject().addProperty("review_comment", "Changed my mind.");
        SwipeRefreshLayout swipe = reviews.getView().findViewById(R.id.swipe_refresh_layout);
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor(() -> !swipe.isRefreshing());
        // A reload drops the 22 paged rows and lists page one again, so the count returns to 20.
        waitForRows(20);
        assertEquals("Changed my mind.", text(0, R.id.txt_review));
    }

    @Test
    public void searchFiltersByRatingAndKeyword() {
        search(5);
        // Rating position 5 leaves 10 rows; the keyword below narrows them to 4 without another
        // click on search.
        waitForRows(10);
        ((TextView) reviews.getView().findViewById(R.id.edt_search)).setText("coffee");
        waitForRows(4);
        // Every listed model must match both filters at once.
        for (ReviewResponseModel review : reviews.reviewResponseModels) {
            assertEquals("5", review.reviewRating);
            assertEquals("Great coffee and friendly staff.", review.reviewComment);
        }
        // With both filters cleared page 1 is listed again, without the search's rows.
        ((Spinner) reviews.getView().findViewById(R.id.rating_spinner)).setSelection(0);
        ((TextView) reviews.getView().findViewById(R.id.edt_search)).setText("");
        waitForRows(20);
    }

    @Test
    public void deletingAReviewAsksFirstThenRemovesItHereAndOnTheServer() {
        row(0, R.id.btn_delete_review).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // Answering no sends nothing, so all 20 rows stay.
        assertEquals(20, list.getAdapter().getItemCount());
        row(0, R.id.btn_delete_review).performClick();
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Answering yes removes one row, leaving 19.
        waitForRows(19);
        assertEquals("The review has been removed.", AppDriver.snackbar(dashboard));
        // The next review moves up to position 0.
        assertEquals("Omar Haddad", text(0, R.id.txt_reviewer_name));
        // No stored review may still carry the deleted row's id.
        for (JsonElement review : server.data.getAsJsonArray("reviews")) {
            assertFalse("3001".equals(review.getAsJsonObject().get("review_id").getAsString()));
        }
    }

    @Test
    public void aReviewsImagesSwipeInTheirDialog() {
        row(0, R.id.review_image).performClick();
        AppDriver.run(Duration.ofMillis(100));
        // The dialog is found by the tag made from its class name; 137 expects that tag gone once
        // the cross is tapped.
        ReviewImagesDialog images = (ReviewImagesDialog) dashboard.getSupportFragmentManager().findFragmentByTag(ReviewImagesDialog.class.getName());
        ViewPager pager = images.getView().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        images.getView().findViewById(R.id.btn_cross).performClick();
        AppDriver.run(Duration.ofMillis(100));
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag(ReviewImagesDialog.class.getName()));
    }

    @Test
    public void aSearchTheServerRefusesShowsItsMessageWithoutTheProgressDialog() {
        // With the sessions cleared the server refuses the signed-in token, so the search gets a
        // refusal rather than rows.
        server.sessions.clear();
        search(3);
        AppDriver.waitFor(() -> reviews.getView().findViewById(R.id.layout_empty).isShown());
        // The refusal's message fills the empty-list text and also appears in the latest dialog.
        assertEquals("Your session has expired. Please sign in again.", ((TextView) reviews.getView().findViewById(R.id.txt_no_record_found)).getText().toString());
        assertFalse(reviews.dialog.isShowing());
        assertEquals("Your session has expired. Please sign in again.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withoutANetworkNeitherTheRefreshSpinnerNorTheSearchsProgressDialogStaysUp() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = reviews.getView().findViewById(R.id.swipe_refresh_layout);
        AppDriver.pullToRefresh(swipe);
        // Pull-to-refresh must not leave its spinner turning while offline.
        assertFalse(swipe.isRefreshing());
        search(3);
        assertFalse(reviews.dialog.isShowing());
        // The search's progress dialog is not left up, and the snackbar shows the internet_error
        // string.
        assertEquals(dashboard.getString(R.string.internet_error), AppDriver.snackbar(dashboard));
    }

    @Test
    public void aRefreshAnsweredAfterATurnOfThePhoneIsDropped() {
        // A second dashboard built from the same intent, held through a controller so
        // AppDriver.turn can recreate it.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, dashboard.getIntent()).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Home's progress dialog must be down before navigating, so its request does not overlap
        // the reviews load.
        AppDriver.waitFor(() -> !((HomeFragment) fragments.findFragmentById(R.id.layout_container)).dialog.isShowing());
        controller.get().navigationView.getMenu().performIdentifierAction(R.id.nav_reviews, 0);
        // Runs the drawer's transaction at once so the fragment can be read back without waiting.
        fragments.executePendingTransactions();
        ReviewsFragment turning = (ReviewsFragment) fragments.findFragmentById(R.id.layout_container);
        AppDriver.waitFor(() -> !turning.dialog.isShowing());
        AppDriver.pullToRefresh(turning.getView().findViewById(R.id.swipe_refresh_layout));
        // Turned before the refresh's reply arrives; the test has no assertion and passes when
        // settling delivers that late reply without throwing.
        AppDriver.turn(controller);
        AppDriver.settle();
    }

    @Test
    public void afterASearchPullToRefreshListsAllAndPagesAgain() {
        search(1);
        // Rating position 1 leaves 3 rows.
        waitForRows(3);
        AppDriver.pullToRefresh(reviews.getView().findViewById(R.id.swipe_refresh_layout));
        // Pull-to-refresh after a search lists everything again (20 rows), and scrolling still
        // loads page two to reach 22.
        waitForRows(20);
        list.scrollBy(0, 100000);
        waitForRows(22);
    }
}
