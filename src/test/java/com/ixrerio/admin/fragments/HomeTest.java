/*
 * Tests of the Home screen's figures, which come from the stub server's storeDashboard request.
 * Each test starts from the inherited dashboard and changes the server's orders, sessions or
 * replies, or the device's network and time zone, then checks the tiles, the toolbar and the
 * activities the screen starts. Changes to global state are undone once the check is done: the
 * default time zone in a finally block and the network info before the tiles are tapped.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.activity.LoginActivity;
import com.ixrerio.admin.activity.OrderListingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import stub.server.StubServer;

/** Home's figures from storeDashboard, their refresh, their tiles and an expired session. */
public class HomeTest extends AppTest {

    private static String text(DashboardActivity dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesShowTheStoresFiguresAndPullToRefreshReloadsThem() {
        DashboardActivity dashboard = dashboard();
        // The figures are counted from the stub server's orders and bookings.
        assertEquals("2", text(dashboard, R.id.txt_today_order));
        assertEquals("2", text(dashboard, R.id.txt_pending_order));
        assertEquals("1", text(dashboard, R.id.txt_pre_prders));
        assertEquals("1", text(dashboard, R.id.txt_today_booking_request));
        assertEquals("1", text(dashboard, R.id.txt_today_pending_request));
        // With unread new orders the toolbar shows the alert instead of the title.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.toolbar_notification_alert).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.toolbar_title_layout).getVisibility());

        JsonObject order = server.data.getAsJsonArray("orders").get(4).getAsJsonObject();
        // Checked first so the changes below hit the intended order.
        assertEquals("301", order.get("order_id").getAsString());
        // Delivered and read, this order drops pending from 2 to 1 and leaves no unread order, so
        // the alert gives way to the title.
        order.addProperty("OrderStatus", "Delivered");
        order.addProperty("is_read", "1");
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipe_refresh_layout);
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor(() -> !swipe.isRefreshing());
        assertEquals("1", text(dashboard, R.id.txt_pending_order));
        assertEquals(View.GONE, dashboard.findViewById(R.id.toolbar_notification_alert).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.toolbar_title_layout).getVisibility());
    }

    @Test
    public void tappingATileOpensItsListing() {
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.layout_pre_order).performClick();
        Intent listing = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OrderListingActivity.class.getName(), listing.getComponent().getClassName());
        // The pre-orders tile passes "3" as its condition and its own title.
        assertEquals("3", listing.getStringExtra("conditional_param"));
        assertEquals(dashboard.getString(R.string.pre_orders), listing.getStringExtra("extra_param"));
    }

    @Test
    public void homeLeftWhileItReloadsAndAHomeThatCouldNotLoadStaySafe() {
        DashboardActivity dashboard = dashboard();
        // Home's reload is answered only once Home has been left for Reviews.
        CountDownLatch left = holdReplies("storeDashboard", request -> StubServer.result(0, "Try again later."));
        Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        AppDriver.pullToRefresh(dashboard.findViewById(R.id.swipe_refresh_layout));
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_reviews, 0);
        // A null activity means Home has detached; only then is the late reply released and
        // handled.
        AppDriver.waitFor(() -> home.getActivity() == null);
        left.countDown();
        AppDriver.settle();

        // The new-orders card stays in the toolbar and lists the device's own day, here not GMT's.
        TimeZone zone = TimeZone.getDefault();
        // Chooses a zone 12 hours from UTC in the direction that moves the date: at 05:00 UTC,
        // GMT-12 is 17:00 of the day before; at 15:00 UTC, GMT+12 is 03:00 of the next day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(ZoneOffset.UTC).getHour() < 12 ? "GMT-12:00" : "GMT+12:00"));
        try {
            dashboard.findViewById(R.id.toolbar_notification_alert).performClick();
            Intent today = shadowOf(dashboard).getNextStartedActivity();
            // SimpleDateFormat uses the default zone, so the expected text is the device's day.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), today.getStringExtra("current_date"));
        } finally {
            // Restored in finally so later tests keep the usual zone even if the check fails.
            TimeZone.setDefault(zone);
        }

        // Home back offline has no figures: once online again its tiles open nothing, and Back is
        // left to the activity.
        ConnectivityManager network = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored once Home has opened offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network while Home is reopened, so it loads no figures.
        shadowOf(network).setActiveNetworkInfo(null);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        AppDriver.run(Duration.ofMillis(100));
        // Online again before the taps, so being offline is not why the tiles open nothing.
        shadowOf(network).setActiveNetworkInfo(online);
        dashboard.findViewById(R.id.layout_pre_order).performClick();
        dashboard.findViewById(R.id.layout_today_booking_request).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // Returning false leaves Back to the activity.
        assertFalse(((HomeFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container)).onBackPressed());
    }

    @Test
    public void anExpiredSessionAsksToSignInAgain() {
        DashboardActivity dashboard = dashboard();
        // With no sessions, the server rejects the next request's session.
        server.sessions.clear();
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipe_refresh_layout);
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor(() -> !swipe.isRefreshing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming the expired-session dialog starts the sign-in screen.
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
