/*
 * Checks the image picker both as the coupon form reaches it and on its own. Before each test,
 * setUp writes three real PNG files, lists their paths through MediaStand in the same order as
 * pictures, and grants storage permission. The helper picker resolves an intent the way the system
 * would and starts CustomGalleryActivity with it. tap clicks a grid cell, and each test reads the
 * paths returned under "all_path".
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.CouponsFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The image picker: the pick actions reach it, a tap picks one image, ticks and Done pick several. */
public class CustomGalleryActivityTest extends AppTest {

    /**
     * These paths are in the order MediaStand lists them, so grid position i holds pictures[i].
     */
    private String[] pictures = new String[3];

    @Before
    public void fillTheDevicesPictures() throws Exception {
        // Registering MediaStand under the MediaStore authority is what lets the picker's image
        // query return these files.
        MediaStand media = Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        File folder = Files.createTempDirectory("pictures").toFile();
        for (int i = 0; i < pictures.length; i++) {
            pictures[i] = AddCouponActivityTest.picture(new File(folder, i + ".png")).getPath();
            media.pictures.add(pictures[i]);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the activity that handles the intent, as the system would. */
    private static CustomGalleryActivity picker(Intent intent) {
        // The intent is resolved through the package manager, so the picker opens only if the app
        // declares a handler for the action, just as on a device.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(handler.activityInfo.packageName, handler.activityInfo.name));
        // setup() runs create, start and resume, so the grid has loaded before it is returned.
        CustomGalleryActivity picker = Robolectric.buildActivity(CustomGalleryActivity.class, intent).setup().get();
        AppDriver.run(Duration.ofMillis(100));
        return picker;
    }

    private static void tap(CustomGalleryActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.grid_gallery);
        // The child index equals the adapter position only while every cell is on screen, which
        // holds for three pictures.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void aPictureTappedInThePickerReachesTheCouponForm() {
        DashboardActivity dashboard = ownerDashboard(0);
        CouponsFragmentTest.coupons(dashboard);
        AddCouponActivity form = AddCouponActivityTest.addForm(dashboard);
        form.findViewById(R.id.txt_add_photos).performClick();
        // The positive button of the picture-source dialog chooses the gallery.
        AddCouponActivityTest.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals("foodOrder.admin.ACTION_PICK", pick.getAction());

        CustomGalleryActivity picker = picker(new Intent(pick));
        assertEquals(3, ((GridView) picker.findViewById(R.id.grid_gallery)).getCount());
        // In single-pick mode there is no Done button: one tap picks and closes.
        assertTrue(!picker.findViewById(R.id.btn_gallery_ok).isShown());
        tap(picker, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertArrayEquals(new String[]{pictures[1]}, result.getStringArrayExtra("all_path"));

        // Feeds the picker's result back to the form as the system would, so the form shows the
        // picture and its clear button.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result);
        assertTrue(form.findViewById(R.id.uploadimage).isShown());
        assertTrue(form.findViewById(R.id.clear).isShown());
    }

    @Test
    public void withoutTheStoragePermissionTheGalleryAsksForItAndOpensThePickerOnceGranted() {
        // The grant given by setUp is withdrawn, so the gallery choice has to ask first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DashboardActivity dashboard = ownerDashboard(0);
        CouponsFragmentTest.coupons(dashboard);
        AddCouponActivity form = AddCouponActivityTest.addForm(dashboard);
        form.findViewById(R.id.txt_add_photos).performClick();
        AddCouponActivityTest.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The system's answer is delivered by hand, and a granted result must go on to open the
        // picker without a second tap.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("foodOrder.admin.ACTION_PICK", shadowOf(form).getNextStartedActivity().getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMultiplePickShowsThePicturesAndReturnsTheTickedOnesOnDone() {
        CustomGalleryActivity picker = picker(new Intent("foodOrder.admin.ACTION_MULTIPLE_PICK"));
        GridView grid = picker.findViewById(R.id.grid_gallery);
        // Thumbnails load asynchronously, so taps wait until the last cell has its drawable.
        AppDriver.waitFor(() -> ((android.widget.ImageView) grid.getChildAt(2)).getDrawable() != null);
        tap(picker, 0);
        tap(picker, 1);
        tap(picker, 2);
        // A second tap on cell 1 unticks it, so Done returns pictures 0 and 2, in grid order.
        tap(picker, 1);
        picker.findViewById(R.id.btn_gallery_ok).performClick();
        assertTrue(picker.isFinishing());
        assertArrayEquals(new String[]{pictures[0], pictures[2]}, shadowOf(picker).getResultIntent().getStringArrayExtra("all_path"));
    }
}
