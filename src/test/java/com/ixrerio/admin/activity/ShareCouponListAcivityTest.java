/*
 * Checks the screen that shares a coupon with the store's customers: select all and Save, the
 * empty case, and paging with retry and refresh. share opens the owner dashboard for a store,
 * opens Deals through CouponsFragmentTest.coupons, and taps Share on the first coupon row. It then
 * waits for the users list. Tests seed the stub server's users or coupons before calling it,
 * because the server answers from that data.
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.CouponsFragmentTest;

import org.junit.Test;

import java.time.Duration;

/** Sharing a coupon with the store's customers: select all and Save; the list's paging and refresh. */
public class ShareCouponListAcivityTest extends AppTest {

    /** Opens the share screen of the first coupon of the store at this place and waits for its users. */
    private ShareCouponListAcivity share(int place) {
        DashboardActivity dashboard = ownerDashboard(place);
        RecyclerView coupons = CouponsFragmentTest.coupons(dashboard);
        // Row 0 shows the coupon stored at index 2, which is why the shared_with list is read from
        // that index below.
        coupons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_share_on_email).performClick();
        ShareCouponListAcivity share = AppDriver.next(dashboard);
        AppDriver.waitFor(() -> !share.dialog.isShowing());
        // The extra 100 ms lets the users list lay out its rows before tests read them.
        AppDriver.run(Duration.ofMillis(100));
        return share;
    }

    private static void selectAll(ShareCouponListAcivity share) {
        // The action view of the checkbox menu item is what toggles selection of every listed
        // user.
        share.toolbar.getMenu().findItem(R.id.action_checkbox).getActionView().performClick();
        AppDriver.run(Duration.ofMillis(100));
    }

    @Test
    public void allTheStoresCustomersGetTheCoupon() {
        ShareCouponListAcivity share = share(0);
        RecyclerView users = share.findViewById(R.id.recycler_deals);
        assertEquals(3, users.getAdapter().getItemCount());
        assertEquals("Created : 04/02/2025 12:45 PM", ((TextView) users.getChildAt(2).findViewById(R.id.txt_created)).getText().toString());
        selectAll(share);
        share.findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(() -> !share.dialog.isShowing());
        assertEquals("The coupon has been shared with 3 users.", AppDriver.snackbar(share));
        // All three user ids are stored on the coupon, in list order.
        assertEquals("[1,2,3]", server.data.getAsJsonArray("coupons").get(2).getAsJsonObject().get("shared_with").toString());
    }

    @Test
    public void selectAllOnAnEmptyListSharesNothing() {
        // A copy of a coupon, given id 50 and store 2, gives the store at place 1 something to
        // share while it has no users.
        JsonObject coupon = server.data.getAsJsonArray("coupons").get(0).getAsJsonObject().deepCopy();
        coupon.addProperty("id", 50);
        coupon.addProperty("store_id", 2);
        server.data.getAsJsonArray("coupons").add(coupon);
        ShareCouponListAcivity share = share(1);
        assertEquals(share.getString(R.string.no_orders), ((TextView) share.findViewById(R.id.txt_no_record_found)).getText().toString());
        selectAll(share);
        share.findViewById(R.id.btn_save).performClick();
        // The snackbar is read straight after Save, with no wait, so selecting all on an empty
        // list sends nothing.
        assertEquals("Please select user", AppDriver.snackbar(share));
    }

    @Test
    public void pullToRefreshStartsAgainFromTheFirstPageAndScrollingGoesOnFromThere() {
        JsonArray seeded = server.data.getAsJsonArray("users");
        // Twenty-two copies bring the users to 25: a first page of 20 and a second of 5.
        for (int i = 0; i < 22; i++) {
            JsonObject user = seeded.get(0).getAsJsonObject().deepCopy();
            user.addProperty("id", 100 + i);
            seeded.add(user);
        }
        // A non-numeric id on the last user makes the second page fail to arrive.
        seeded.get(seeded.size() - 1).getAsJsonObject().addProperty("id", "unreadable");
        ShareCouponListAcivity share = share(0);
        RecyclerView users = share.findViewById(R.id.recycler_deals);
        // A page that fails to arrive leaves no progress bar turning; Retry asks for it again.
        users.scrollBy(0, 100000);
        AppDriver.waitFor(() -> share.findViewById(R.id.layout_empty).isShown());
        assertEquals(View.GONE, share.findViewById(R.id.bottom_progress_bar).getVisibility());
        // The id is repaired before Retry, so the retried page arrives with all 5 users.
        seeded.get(seeded.size() - 1).getAsJsonObject().addProperty("id", 121);
        share.findViewById(R.id.btnRetry).performClick();
        AppDriver.waitFor(() -> users.getAdapter().getItemCount() == 25);
        AppDriver.pullToRefresh(share.findViewById(R.id.swipe_refresh_layout));
        // A refresh drops back to the first 20 rows.
        AppDriver.waitFor(() -> users.getAdapter().getItemCount() == 20);
        AppDriver.run(Duration.ofMillis(100));
        users.scrollBy(0, 100000);
        AppDriver.waitFor(() -> users.getAdapter().getItemCount() == 25);
        // After waiting a further second the count is still 25, so the scroll loaded the second
        // page only once.
        AppDriver.run(Duration.ofSeconds(1));
        assertEquals(25, users.getAdapter().getItemCount());
    }
}
