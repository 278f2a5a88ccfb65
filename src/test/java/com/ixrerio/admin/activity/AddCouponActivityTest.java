/*
 * Drives the coupon form end to end against the test server: a new coupon with dates, weekdays, a
 * time window and a camera picture; an edit of an existing one; and the form's and server's
 * refusals. The form is reached from the owner's dashboard through addForm or a row's edit button.
 * The date, time and picture-source dialogs are answered through pickDate, pickTime and press.
 * save then waits for the confirmation dialog, and each test finally reads what the server holds
 * in server.data and server.media.
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.CouponsFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import stub.server.StubServer;

/** Adding a coupon (with a camera picture) and editing one against the stand-in; the form's and server's refusals. */
public class AddCouponActivityTest extends AppTest {

    /** A small real picture file. */
    static File picture(File file) throws Exception {
        // try-with-resources closes the stream before the file is returned, so whoever reads the
        // path sees the whole PNG; PNG is lossless, so the quality argument of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap is enough for the image decoders to accept the file as a real
            // picture.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps a button of the newest framework dialog (date, time and picture-source pickers). */
    static void press(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        // The click's effects, such as the dialog dismissing and its callback running, happen only
        // once AppDriver runs the app on for a while.
        AppDriver.run(Duration.ofMillis(100));
    }

    /**
     * Appends one character at a time, as a keyboard would, so any per-keystroke handling in the
     * field runs for each key rather than once for the whole text.
     */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    /**
     * The month is zero-based as in Calendar, so (2026, 1, 20) means 20 February 2026.
     */
    private static void pickDate(AddCouponActivity form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        // The date picker is a DialogFragment, so it exists only after the fragment transaction
        // has run; looking it up straight after the click would find nothing.
        AppDriver.run(Duration.ofMillis(100));
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(year, month, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Only the hour is chosen and the minutes are always 0, so 17 is saved as 17:00:00.
     */
    private static void pickTime(AddCouponActivity form, int field, int hour) {
        form.findViewById(field).performClick();
        // Unlike the date picker, the time picker is taken as the latest plain dialog right after
        // the click, with no fragment lookup.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    static AddCouponActivity addForm(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.tv_add).performClick();
        // Returns the activity that the tap on tv_add started, as AppDriver.next finds it.
        return AppDriver.next(dashboard);
    }

    private static void save(AddCouponActivity form, String message) {
        form.findViewById(R.id.btn_save).performClick();
        // The type check matters: the date, time and picture-source dialogs are also recorded as
        // the latest dialog, but only the result message is a support AlertDialog.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming the message must close the form, which is how the test knows the save
        // completed.
        assertTrue(form.isFinishing());
    }

    @Test
    public void aNewCouponWithDaysTimesAndACameraPictureIsKeptAndListed() throws Exception {
        // The owner signs in and picks store 0.
        DashboardActivity dashboard = ownerDashboard(0);
        RecyclerView list = CouponsFragmentTest.coupons(dashboard);
        AddCouponActivity form = addForm(dashboard);
        ((EditText) form.findViewById(R.id.edt_title)).setText("Happy hour");
        ((EditText) form.findViewById(R.id.edt_coupon_code)).setText("HAPPY2");
        Locale locale = Locale.getDefault();
        // The discount is typed under a comma-decimal locale to show that the value sent stays in
        // dot form: typing 2, 0, 0 must reach the server as 2.00.
        Locale.setDefault(Locale.GERMANY); // whose decimal separator is a comma
        type(form.findViewById(R.id.edt_discount_amount), "200");
        // Restores the JVM-wide default so later steps and tests run under the usual locale.
        Locale.setDefault(locale);
        ((EditText) form.findViewById(R.id.edt_number_of_use)).setText("30");
        ((EditText) form.findViewById(R.id.edt_promotional_message)).setText("$2 off drinks");
        pickDate(form, R.id.tv_start_date, 2026, 0, 10);
        pickDate(form, R.id.tv_end_date, 2026, 1, 20);
        assertEquals("02-20-2026", ((TextView) form.findViewById(R.id.tv_end_date)).getText().toString());
        ((CheckBox) form.findViewById(R.id.check_mon)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.check_wed)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.check_time_restriction)).setChecked(true);
        pickTime(form, R.id.ll_start_time_restriction, 17);
        pickTime(form, R.id.ll_end_time_restriction, 19);

        // Registers MediaStand under the MediaStore authority and grants the camera permission, so
        // the camera branch of the picture dialog can run here.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.txt_add_photos).performClick();
        // In the picture-source dialog the negative button chooses the camera and the positive one
        // the gallery.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera's part by writing a real picture at the file path the form put in
        // EXTRA_OUTPUT.
        picture(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result carries no data intent, so the form has to find the picture through the
        // output path it chose.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(form.findViewById(R.id.uploadimage).isShown());

        save(form, "The coupon has been added.");
        JsonObject added = StubServer.find(server.data.getAsJsonArray("coupons"), "coupon_code", "HAPPY2");
        // Monday and Wednesday become days 1,3, and the picked hours 17 and 19 gain seconds.
        assertEquals("10/01/2026 20/02/2026 1,3 17:00:00 19:00:00 2.00",
                added.get("start_date").getAsString() + " " + added.get("end_date").getAsString() + " " + added.get("days").getAsString()
                        + " " + added.get("start_time").getAsString() + " " + added.get("end_time").getAsString() + " " + added.get("discount").getAsString());
        String image = added.get("image").getAsString();
        // The stored image URL is cut at its "media/" segment to get the key under which the
        // server keeps the uploaded bytes, and the upload must be non-empty with the asserted
        // first byte.
        assertEquals((byte) 0xFF, server.media.get(image.substring(image.indexOf("media/")))[0]);

        AppDriver.pullToRefresh(dashboard.findViewById(R.id.swipe_refresh_layout));
        // The list picks up the new coupon only after a pull-to-refresh, and the new code must
        // then sit at the top.
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 4);
        AppDriver.run(Duration.ofMillis(100));
        assertEquals("HAPPY2", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_code)).getText().toString());
        // Its edit form shows the picture again.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit).performClick();
        AddCouponActivity edit = AppDriver.next(dashboard);
        // Waits because the edit form loads the picture back from the server asynchronously.
        AppDriver.waitFor(() -> edit.findViewById(R.id.uploadimage).isShown());
    }

    @Test
    public void anEditedCouponKeepsTheChange() {
        // Before the dashboard loads, coupon 1 is given a time restriction with a start time
        // lacking its leading zero and no end time, for the last part of this test.
        JsonObject welcome = StubServer.find(server.data.getAsJsonArray("coupons"), "id", 1);
        welcome.addProperty("allow_time", "1");
        welcome.addProperty("start_time", "9:30");
        DashboardActivity dashboard = ownerDashboard(0);
        RecyclerView list = CouponsFragmentTest.coupons(dashboard);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_edit).performClick();
        AddCouponActivity form = AppDriver.next(dashboard);
        assertEquals(form.getString(R.string.edit_coupon), ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        // When editing, the code field is disabled, so an existing coupon's code cannot be
        // changed.
        assertFalse(form.findViewById(R.id.edt_coupon_code).isEnabled());
        assertEquals("11:00", ((TextView) form.findViewById(R.id.tv_start_time_restriction)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.check_fri)).isChecked());
        ((EditText) form.findViewById(R.id.edt_title)).setText("Lunch special");
        ((Spinner) form.findViewById(R.id.spinner_status)).setSelection(0);

        save(form, "The coupon has been updated.");
        JsonObject lunch = StubServer.find(server.data.getAsJsonArray("coupons"), "id", 2);
        assertEquals("Lunch special", lunch.get("name").getAsString());
        assertTrue(lunch.get("is_active").getAsBoolean());
        // Fields left untouched are sent back in the server's form: dates as dd/MM/yyyy and the
        // time with seconds added, so 11:00 becomes 11:00:00.
        assertEquals("01/03/2025 30/06/2030 1,2,3,4,5 11:00:00", lunch.get("start_date").getAsString() + " "
                + lunch.get("end_date").getAsString() + " " + lunch.get("days").getAsString() + " " + lunch.get("start_time").getAsString());

        // A timed coupon with a short and an empty time opens with them as they are.
        list.scrollToPosition(2);
        // Scrolling binds row 2 only once the layout pass has run.
        AppDriver.run(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_edit).performClick();
        AddCouponActivity timed = AppDriver.next(dashboard);
        // The short 9:30 is shown as stored and not reformatted, and the missing end time shows as
        // an empty field rather than failing.
        assertEquals("9:30", ((TextView) timed.findViewById(R.id.tv_start_time_restriction)).getText().toString());
        assertEquals("", ((TextView) timed.findViewById(R.id.tv_end_time_restriction)).getText().toString());
    }

    @Test
    public void anEmptyFieldAndATakenCodeAreRefusedWithTheirMessages() {
        DashboardActivity dashboard = ownerDashboard(0);
        CouponsFragmentTest.coupons(dashboard);
        AddCouponActivity form = addForm(dashboard);
        ((EditText) form.findViewById(R.id.edt_title)).setText("Welcome again");
        // With the coupon code empty, the form refuses locally and shows a snackbar, without
        // calling the server.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.enter_coupon_code), AppDriver.snackbar(form));

        AddCouponActivity second = addForm(dashboard);
        ((EditText) second.findViewById(R.id.edt_title)).setText("Welcome again");
        ((EditText) second.findViewById(R.id.edt_coupon_code)).setText("welcome10");
        type(second.findViewById(R.id.edt_discount_amount), "5");
        ((EditText) second.findViewById(R.id.edt_number_of_use)).setText("1");
        pickDate(second, R.id.tv_start_date, 2026, 5, 1);
        pickDate(second, R.id.tv_end_date, 2026, 5, 2);
        // A cancelled camera leaves no picture to send.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        second.findViewById(R.id.txt_add_photos).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // A cancelled camera result must leave the form with no picture, so the save goes out
        // without one.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        second.findViewById(R.id.btn_save).performClick();
        // The server's refusal arrives after the form's progress dialog closes.
        AppDriver.waitFor(() -> !second.dialog.isShowing());
        assertEquals("The coupon code welcome10 is already in use.", AppDriver.snackbar(second));
        // The coupon list is still the same size, so the refused coupon was not added.
        assertEquals(4, server.data.getAsJsonArray("coupons").size());
    }
}
