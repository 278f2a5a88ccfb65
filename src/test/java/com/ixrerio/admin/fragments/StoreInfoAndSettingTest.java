/*
 * Drives the Store Info and Settings screens of an owner's dashboard and checks what they send
 * against the first store in server.data and against the default SharedPreferences. open builds
 * the dashboard on first use and reuses it, so a second open in the same test reloads the screen
 * from the server; turnableDashboard instead builds it through a controller, and a later open
 * reuses that instance. field and text read a screen's views, and store reads the stored JSON that
 * assertions compare with. Several tests turn the phone while a request or dialog is open and pass
 * when settling throws nothing.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.utils.Constant;
import com.ixrerio.admin.utils.OrderRequestFloatingWidgetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Store Info and Settings of the owner's first store (the one that may be configured), against the stand-in. */
public class StoreInfoAndSettingTest extends AppTest {

    /**
     * Null until open or turnableDashboard sets it; both leave it for the rest of the test.
     */
    private DashboardActivity dashboard;

    /** Signs in as the owner, chooses store 1 and opens the drawer item's screen once it has loaded. */
    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T open(int item) {
        if (dashboard == null) {
            // Index 0 selects the owner's first store, the one store() reads back.
            dashboard = ownerDashboard(0);
        }
        dashboard.navigationView.getMenu().performIdentifierAction(item, 0);
        AppDriver.run(Duration.ofMillis(100));
        // The cast is unchecked: the caller's expected type must match the drawer item, or use of
        // the result throws ClassCastException.
        T screen = (T) dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // Settings' progress dialog stays up from the alarm list's request until the settings' own reply.
        AppDriver.waitFor(() -> !screen.dialog.isShowing() && (item != R.id.nav_setting || text(screen, R.id.time_txt).length() > 0));
        return screen;
    }

    /** A dashboard of the owner's store 1 that the test can turn, once its Home has loaded. */
    private ActivityController<DashboardActivity> turnableDashboard() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, ownerDashboard(0).getIntent()).setup();
        dashboard = controller.get();
        // Home's progress dialog must be down so its request does not overlap the next screen's.
        AppDriver.waitFor(() -> !((HomeFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container)).dialog.isShowing());
        return controller;
    }

    private static TextView field(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    private static String text(Fragment screen, int id) {
        return field(screen, id).getText().toString();
    }

    private JsonObject store() {
        // Always the first stored store, matching ownerDashboard(0).
        return server.data.getAsJsonArray("stores").get(0).getAsJsonObject();
    }

    @Test
    public void storeInfoEditsAreKeptAndShownOnReload() {
        StoreInfoFragment info = open(R.id.nav_store_info);
        assertEquals("Harbour Grill", text(info, R.id.edt_dba));
        // ids and values are parallel: values[i] goes into the field ids[i] and is checked there
        // again after reload.
        int[] ids = {R.id.edt_dba, R.id.edt_email, R.id.edt_phone_number, R.id.edt_address, R.id.edt_fax, R.id.txt_city, R.id.txt_state, R.id.txt_zipcode};
        String[] values = {"Harbour Bistro", "bistro@ixrerio.test", "55510011", "2 Quay Street", "5551099", "Bayville", "OR", "97001"};
        for (int i = 0; i < ids.length; i++) {
            field(info, ids[i]).setText(values[i]);
        }
        info.getView().findViewById(R.id.btn_update).performClick();
        AppDriver.waitFor(() -> !info.dialog.isShowing());
        assertEquals("Store info updated.", AppDriver.snackbar(dashboard));
        assertEquals("Harbour Bistro", store().get("store_name").getAsString());
        // The id and isOrderAllow must survive the update unchanged, so fields the form does not
        // edit are kept.
        assertEquals(1, store().get("id").getAsInt());
        assertEquals(true, store().get("isOrderAllow").getAsBoolean());

        // A second open replaces the screen and loads it from the server again.
        StoreInfoFragment reloaded = open(R.id.nav_store_info);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(reloaded, ids[i]));
        }
    }

    /** Taps the delay row, then the dialog's choice with this label. */
    private static void pickDelay(SettingFragment settings, int row, String label) {
        settings.getView().findViewById(row).performClick();
        AppDriver.run(Duration.ofMillis(200));
        // The delay dialog is taken as the settings screen's first child fragment.
        RecyclerView times = settings.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.delayTimeRecycler);
        // Only laid-out children are searched; if no label matches, nothing is clicked and the
        // caller's assertion fails.
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView time = times.getChildAt(i).findViewById(R.id.setting_time);
            if (label.equals(time.getText().toString())) {
                time.performClick();
            }
        }
        // Lets the dialog close and the chosen value reach the screen.
        AppDriver.run(Duration.ofMillis(200));
    }

    @Test
    public void settingsChangesAreKeptShownOnReloadAndStoredForThePushService() {
        SettingFragment settings = open(R.id.nav_setting);
        assertTrue(settings.badgeSwitch.isChecked());
        assertEquals("At order time", settings.spinnerSetAlarm.getSelectedItem().toString());
        assertEquals("15 mins", text(settings, R.id.time_txt));
        assertEquals("30 mins", text(settings, R.id.deliveryTimeText));

        settings.badgeSwitch.setChecked(false);
        settings.showNotification.setChecked(false);
        // Position 1 is saved as alarm_time_id 2 and shown as "5 minutes before" on reload, per
        // the assertions below.
        settings.spinnerSetAlarm.setSelection(1);
        // Position 3 is stored under NOTIFICATION_SOUND_NAME as "Piano".
        settings.spinnerNotificationSound.setSelection(3);
        pickDelay(settings, R.id.pickUpDelayTime, "40 mins");
        pickDelay(settings, R.id.deliveryDelayTime, "60 mins");
        // The picked delay shows at once, before saving.
        assertEquals("40 mins", text(settings, R.id.time_txt));
        settings.getView().findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(() -> !settings.dialog.isShowing());
        assertEquals("Settings saved.", AppDriver.snackbar(dashboard));
        JsonObject saved = store().getAsJsonObject("notifications");
        assertEquals(false, saved.get("badge_app").getAsBoolean());
        assertEquals(2, saved.get("alarm_time_id").getAsInt());
        assertEquals("40", store().get("pick_up_delay").getAsString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(dashboard);
        // The badge flag is stored as the string "false", not a boolean.
        assertEquals("false", preferences.getString(Constant.ModelConstants.BADGE_YN, null));
        assertEquals("Piano", preferences.getString(Constant.ModelConstants.NOTIFICATION_SOUND_NAME, null));

        SettingFragment reloaded = open(R.id.nav_setting);
        assertFalse(reloaded.badgeSwitch.isChecked());
        assertFalse(reloaded.showNotification.isChecked());
        // orderSwitch was not touched, so it must stay on after the reload.
        assertTrue(reloaded.orderSwitch.isChecked());
        assertEquals("5 minutes before", reloaded.spinnerSetAlarm.getSelectedItem().toString());
        assertEquals("Piano", reloaded.spinnerNotificationSound.getSelectedItem().toString());
        assertEquals("40 mins", text(reloaded, R.id.time_txt));
        assertEquals("60 mins", text(reloaded, R.id.deliveryTimeText));
    }

    @Test
    public void aStoreUpdateAnsweredAfterATurnOfThePhoneIsDropped() {
        // Through a controller so the screen can be turned while the update is in flight.
        ActivityController<DashboardActivity> controller = turnableDashboard();
        StoreInfoFragment info = open(R.id.nav_store_info);
        store().remove("isConfigurationAllow"); // the stand-in then fails the update, with no body (HTTP 500)
        info.getView().findViewById(R.id.btn_update).performClick();
        AppDriver.turn(controller);
        // No assertion: the test passes when the failed reply to the turned-away screen throws
        // nothing while settling.
        AppDriver.settle();
    }

    @Test
    public void anInvalidEmailShowsTheMessageAndSendsNothing() {
        StoreInfoFragment info = open(R.id.nav_store_info);
        // An email without "@" is refused on the device.
        field(info, R.id.edt_email).setText("grill.ixrerio.test");
        info.getView().findViewById(R.id.btn_update).performClick();
        assertEquals(dashboard.getString(R.string.enter_valid_email), AppDriver.snackbar(dashboard));
        // The stored email is unchanged, so no update was sent.
        assertEquals("grill@ixrerio.test", store().get("notification_email").getAsString());
    }

    @Test
    public void theProgressDialogWaitsForTheSettingsAndTheDelayDialogsSurviveATurn() {
        ActivityController<DashboardActivity> controller = turnableDashboard();
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // Runs the transaction at once so the screen can be caught while its requests are still
        // open.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        SettingFragment settings = (SettingFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // The alarm spinner's adapter is set once the alarm list arrives, before the settings
        // themselves may have.
        AppDriver.waitFor(() -> settings.spinnerSetAlarm.getAdapter() != null);
        // The alarm switch reads the settings, so the dialog keeps the screen until they have come too.
        assertTrue(settings.dialog.isShowing() || text(settings, R.id.time_txt).length() > 0);
        AppDriver.waitFor(() -> !settings.dialog.isShowing());
        // Opens both delay dialogs so both are up when the phone turns.
        settings.getView().findViewById(R.id.pickUpDelayTime).performClick();
        settings.getView().findViewById(R.id.deliveryDelayTime).performClick();
        AppDriver.run(Duration.ofMillis(200));
        // Turning the phone recreates both delay dialogs, which then have only their arguments. The
        // screen the new dashboard replaces at once still takes down its progress dialog.
        AppDriver.turn(controller);
        // Every dialog ever shown must end up closed, including the replaced screen's progress
        // dialog.
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void turningSoundOffSilencesThePushService() {
        SettingFragment settings = open(R.id.nav_setting);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(dashboard);
        // Sound starts on for this store.
        assertTrue(preferences.getBoolean(Constant.ModelConstants.SOUND, false));
        settings.soundSwitch.setChecked(false);
        settings.getView().findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(() -> !settings.dialog.isShowing());
        assertFalse(store().getAsJsonObject("notifications").get("sound").getAsBoolean());
        assertFalse(preferences.getBoolean(Constant.ModelConstants.SOUND, true));
        // Turning sound off stores false under SOUND and removes the tone name altogether.
        assertNull(preferences.getString(Constant.ModelConstants.NOTIFICATION_SOUND_NAME, null));
    }

    @Test
    public void choosingAToneToPreviewPlaysIt() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source gets default info, so a created player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Records the shadow of every MediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SettingFragment settings = open(R.id.nav_setting);
        // Opening the screen plays nothing; only choosing a tone does.
        assertTrue(players.isEmpty());
        settings.spinnerNotificationSound.setSelection(1);
        AppDriver.run(Duration.ofMillis(100));
        // Position 1 plays the door_bell raw resource.
        assertEquals(R.raw.door_bell, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void theFullScreenAlertStartsAfterTheOverlayPermissionAndStops() {
        SettingFragment settings = open(R.id.nav_setting);
        settings.fullScreenNotificationSwitch.setChecked(true);
        // Switching on without the overlay permission opens the system overlay settings for a
        // result and starts no service yet.
        Intent permission = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        assertNull(shadowOf(dashboard).getNextStartedService());
        // The permission screen sets no result; the permission is what counts.
        ShadowSettings.setCanDrawOverlays(true);
        // The cancelled result still starts the service, because canDrawOverlays now returns true.
        shadowOf(dashboard).receiveResult(permission, Activity.RESULT_CANCELED, null);
        assertEquals(OrderRequestFloatingWidgetService.class.getName(), shadowOf(dashboard).getNextStartedService().getComponent().getClassName());

        settings.fullScreenNotificationSwitch.setChecked(false);
        assertEquals(OrderRequestFloatingWidgetService.class.getName(), shadowOf(dashboard).getNextStoppedService().getComponent().getClassName());
        // Switching off stops the service and stores false under NEW_ORDER_NOTIFICATION.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(dashboard).getBoolean(Constant.ModelConstants.NEW_ORDER_NOTIFICATION, true));
    }

    @Test
    public void aRefusedOverlayPermissionStartsNoAlert() {
        SettingFragment settings = open(R.id.nav_setting);
        settings.fullScreenNotificationSwitch.setChecked(true);
        // With overlay drawing not granted, the returning result starts nothing and a toast
        // explains why.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(dashboard).getNextStartedService());
        assertEquals("Draw over other app permission not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testPrintSendsAPageToTheStoresPrinter() {
        SettingFragment settings = open(R.id.nav_setting);
        settings.getView().findViewById(R.id.btn_test_print).performClick();
        AppDriver.waitFor(() -> !settings.dialog.isShowing());
        // A successful test print is counted once on the stored printer and shows no snackbar.
        assertEquals(1, store().getAsJsonObject("printer").get("test_prints").getAsInt());
        assertNull(AppDriver.snackbar(dashboard));
        // The password goes in the body, out of the address that logs record.
        assertNull(settings.apiService.print_test("printer.example:4433", "printer-user@mail.example", "pw").request().url().queryParameter("user_pw"));
    }

    @Test
    public void aRefusedTestPrintShowsTheServersMessage() {
        // Changing the stored password makes the server refuse the credentials the app sends.
        store().getAsJsonObject("printer").addProperty("user_pw", "changed");
        SettingFragment settings = open(R.id.nav_setting);
        settings.getView().findViewById(R.id.btn_test_print).performClick();
        AppDriver.waitFor(() -> !settings.dialog.isShowing());
        assertEquals("The printer's address, user or password is wrong.", AppDriver.snackbar(dashboard));
    }
}
