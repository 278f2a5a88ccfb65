/*
 * Drives the app's push handling by building MyFirebaseMessagingService with intents shaped like
 * platform deliveries, then checks what follows. It covers the token reaching the server at
 * sign-in, the notification's title, text, insistent flag and tone, the badge count, the home
 * screen's count, and where a tap leads after a cold start. deliver() and newOrder() feed the
 * messages, notification() requires exactly one posted notification, and coldStart() clears static
 * sign-in state before the tapped screen is built. Tests edit server.data directly, so rows added
 * there are what the app's later calls read.
 */
package com.ixrerio.admin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.activity.EditReservationActivity;
import com.ixrerio.admin.activity.MyApplication;
import com.ixrerio.admin.activity.OrderListingActivity;
import com.ixrerio.admin.fragments.OrdersFragment;
import com.ixrerio.admin.model.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** Push messages as the platform delivers them to the app's push service, and the new-order alert. */
public class PushTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The platform starting the push service with one intent. */
    private static void deliver(Intent intent) {
        // The stub service picks onMessageReceived or onNewToken by the intent's action inside
        // onStartCommand, so create() alone would deliver nothing; the 100 ms run afterwards comes
        // before any assertion.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        AppDriver.run(java.time.Duration.ofMillis(100));
    }

    /** A new order of the one-store account's store, and the push about it. */
    private void newOrder() {
        // deepCopy leaves order 301 untouched while the copy, renumbered 305, keeps every other
        // field; the Order extra below names the same order_id 305 and store 3.
        JsonObject order = StubServer.find(server.data.getAsJsonArray("orders"), "order_id", "301").deepCopy();
        order.addProperty("order_id", "305");
        // The row is added before the push, so any refresh the push triggers already finds order
        // 305 among the server's orders.
        server.data.getAsJsonArray("orders").add(order);
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification_type", "1").putExtra("message", "New order placed")
                .putExtra("Order", "{\"store_id\":\"3\",\"order_id\":\"305\",\"customer_name\":\"Mia Brown\",\"order_type\":\"Delivery\"}"));
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must be posted, so an extra or a leftover notification fails
        // here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** A fresh process for the notification's screen: the static state is gone, the stored sign-in stays. */
    private void coldStart() {
        // The singleton's user, store response and store_url are cleared and onCreate runs again,
        // while shared preferences keep the stored sign-in the tapped screen must rebuild from.
        UserData.getInstance().setUserDetail(null);
        UserData.getInstance().setStoreResponseModel(null);
        Utility.store_url = null;
        ((MyApplication) app).onCreate();
    }

    @Test
    public void aNewTokenIsStoredAndSentWithTheNextSignIn() {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-42"));
        // The NEW_TOKEN action reaches onNewToken, which is expected to store the token in the
        // "food_order_firebase" preferences.
        assertEquals("token-42", app.getSharedPreferences("food_order_firebase", 0).getString(Constant.PUSH_NOTIFICATION_ID, null));
        dashboard();
        // AccountCalls.login copies the request's device_token onto the account, so account 12
        // holding "token-42" shows that sign-in sent the stored token.
        assertEquals("token-42", StubServer.find(server.data.getAsJsonArray("accounts"), "id", "12").get("device_token").getAsString());
    }

    @Test
    public void anOrderNotifiesWithTheToneCountsTheBadgeRefreshesHomeAndOpensTodaysOrdersFromAColdStart() {
        DashboardActivity dashboard = dashboard();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the tone name is in place before the push builds its
        // notification; "Piano" must map to R.raw.piano below.
        preferences.edit().putString(Constant.ModelConstants.NOTIFICATION_SOUND_NAME, "Piano").commit();
        // The count is read first because earlier sign-in may already have set it; one order must
        // add exactly 1.
        int badge = preferences.getInt(Constant.ModelConstants.BADGE_COUNT, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Giving every source an empty MediaInfo lets the shadow player accept the tone resource,
        // and the listener keeps players in creation order, so players.get(0) is the first one
        // made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        newOrder();
        Notification shown = notification();
        assertEquals("Mia Brown", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New order placed", shown.extras.getString(Notification.EXTRA_TEXT));
        // FLAG_INSISTENT makes the alert sound repeat until the notification is handled.
        assertTrue((shown.flags & Notification.FLAG_INSISTENT) != 0);
        assertEquals(badge + 1, preferences.getInt(Constant.ModelConstants.BADGE_COUNT, 0));
        assertEquals(R.raw.piano, players.get(0).getSourceResId());
        // The home figures refresh asynchronously, hence the wait for the today-orders text to
        // read "3".
        AppDriver.waitFor(() -> "3".equals(((TextView) dashboard.findViewById(R.id.txt_today_order)).getText().toString()));

        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(OrderListingActivity.class.getName(), tap.getComponent().getClassName());
        coldStart();
        OrderListingActivity orders = Robolectric.buildActivity(OrderListingActivity.class, tap).setup().get();
        RecyclerView list = orders.findViewById(R.id.recycler_deals);
        // The adapter stays null until the order list reply arrives, so both the null check and
        // the count of 3 are awaited.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void withBadgesOffAnOrderLeavesTheBadgeCount() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // BADGE_YN is stored as the string "false" and the count preset to 4, which must survive
        // the push.
        preferences.edit().putString(Constant.ModelConstants.BADGE_YN, "false").putInt(Constant.ModelConstants.BADGE_COUNT, 4).commit();
        newOrder();
        // The notification is still posted with badges off.
        notification();
        assertEquals(4, preferences.getInt(Constant.ModelConstants.BADGE_COUNT, 0));
    }

    @Test
    public void aReservationNotifiesAndItsTapOpensThatBookingFromAColdStart() {
        dashboard();
        JsonObject booking = StubServer.find(server.data.getAsJsonArray("reservations"), "booking_id", "601");
        // Type "2" with a Reservation extra holding booking 601's JSON, where orders use type "1"
        // with an Order extra.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification_type", "2").putExtra("message", "New booking")
                .putExtra("Reservation", booking.toString()));
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(EditReservationActivity.class.getName(), tap.getComponent().getClassName());
        coldStart();
        EditReservationActivity edit = Robolectric.buildActivity(EditReservationActivity.class, tap).setup().get();
        // contains() is used because the name field may show more than the booking's name.
        assertTrue(((TextView) edit.findViewById(R.id.txt_user_name)).getText().toString().contains(booking.get("name").getAsString()));
    }

    @Test
    public void theNewOrderAlertShowsTheOrderAndItsTapOpensTheDashboardOnOrders() {
        // The alert preference and overlay permission are set before the dashboard is built, since
        // the dashboard decides then whether to start the widget service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NEW_ORDER_NOTIFICATION", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        DashboardActivity dashboard = dashboard();
        Intent started = shadowOf(dashboard).getNextStartedService();
        assertEquals(OrderRequestFloatingWidgetService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records services an activity starts, so the test creates and starts the
        // widget service itself.
        Robolectric.buildService(OrderRequestFloatingWidgetService.class, started).create().startCommand(0, 1);

        newOrder();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The alert is taken as the last view added to the window manager.
        TextView alert = (TextView) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("New order #305", alert.getText().toString());
        alert.performClick();
        // The click starts its activity through the application context, so the application's
        // started-activity queue holds it.
        Intent open = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertTrue(open.getBooleanExtra(Constant.IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET, false));
        DashboardActivity onOrders = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        OrdersFragment orders = (OrdersFragment) onOrders.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // Clicking the alert removes its view from the window manager.
        assertFalse(windows.getViews().contains(alert));
        // The list's reply arrives before the server stops, not in the next test.
        AppDriver.waitFor(() -> !orders.dialog.isShowing());
    }
}
