/*
 * Tests of the Gallery drawer screen against the stub server's images array, whose image with id n
 * sits at index n-1 and whose list comes newest first. openGallery opens the grid for every test
 * and sets the gallery field; chooseSource later points that field at the upload screen's own
 * gallery, so tap, save and the checks read whichever screen is current. Loading waits for an
 * exact image count with the progress dialog closed. Picked or photographed files are written as
 * real JPEGs, and save checks that the server kept them.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.activity.MediaStand;
import com.ixrerio.admin.activity.UploadImagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import stub.server.StubServer;

/** Gallery from the drawer: the paged grid, turning an image on or off, deleting one and adding photos. */
public class GalleryTest extends AppTest {

    private DashboardActivity dashboard;
    private GalleryFragment gallery;

    @Before
    public void openGallery() {
        // The first page of 20 must load before any test runs.
        dashboard = dashboard();
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        gallery = loaded(dashboard, 20);
    }

    /** The activity's gallery once it lists count images. */
    private static GalleryFragment loaded(Activity activity, int count) {
        // The 100 ms run lets the fragment transaction commit before the container is looked up.
        AppDriver.run(Duration.ofMillis(100));
        GalleryFragment fragment = (GalleryFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.layout_container);
        waitForImages(fragment, count);
        return fragment;
    }

    private static void waitForImages(GalleryFragment fragment, int count) {
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_deals);
        // An exact count, not a minimum, so a page added twice would not satisfy the wait.
        AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && !fragment.dialog.isShowing());
        AppDriver.run(Duration.ofMillis(100));
    }

    private void tap(int position, int id) {
        RecyclerView grid = gallery.getView().findViewById(R.id.recycler_deals);
        // Waits until that position has a laid-out holder, so the click cannot hit a null.
        AppDriver.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private JsonArray serverImages() {
        return server.data.getAsJsonArray("images");
    }

    /** Add opens the upload screen, whose Add offers Gallery (positive) or Camera (negative). */
    private ActivityController<UploadImagesActivity> chooseSource(int which) {
        gallery.getView().findViewById(R.id.txt_add_photos).performClick();
        Intent add = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(UploadImagesActivity.class.getName(), add.getComponent().getClassName());
        // Robolectric does not launch started activities, so the upload screen is built from the
        // dashboard's intent.
        ActivityController<UploadImagesActivity> upload = Robolectric.buildActivity(UploadImagesActivity.class, add).setup();
        // The upload screen shows its own gallery; the field now points to it, so later checks
        // read that screen.
        gallery = loaded(upload.get(), 20);
        gallery.getView().findViewById(R.id.txt_add_photos).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.run(Duration.ofMillis(100));
        return upload;
    }

    private static File jpeg(File file) throws Exception {
        // The camera output path may be in a folder that does not exist yet.
        file.getParentFile().mkdirs();
        // A small 8x8 image is enough to make a valid JPEG file at the path.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Save sends the picked images; the server keeps them as JPEG pictures it serves. */
    private void save(UploadImagesActivity upload, int images) {
        upload.findViewById(R.id.btn_save_images).performClick();
        AppDriver.waitFor(() -> !gallery.dialog.isShowing());
        assertEquals(images == 1 ? "1 image uploaded." : images + " images uploaded.", AppDriver.snackbar(upload));
        // The server starts with 23 images and appends each upload, so one image gives size 24
        // with the new entry at index 23.
        assertEquals(23 + images, serverImages().size());
        String path = serverImages().get(22 + images).getAsJsonObject().get("image").getAsString();
        // Checks the stored name and that the stored bytes begin with 0xFF, the first byte of
        // every JPEG file.
        assertTrue(path.endsWith(".jpeg") && server.media.get(path)[0] == (byte) 0xFF);
    }

    @Test
    public void theGridHasTwoColumnsNewestFirstAndPagesOnScroll() {
        RecyclerView grid = gallery.getView().findViewById(R.id.recycler_deals);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first item is id 23, the highest, so the grid lists newest first.
        assertEquals("23", gallery.galleryModels.get(0).id);
        assertEquals("https://localhost:" + server.port() + "/AppAdminServices/media/1.png", gallery.galleryModels.get(0).image);
        assertEquals("Pages(1/2", ((TextView) gallery.getView().findViewById(R.id.txt_page_count)).getText().toString());
        // Scrolls to the end, which asks for page 2.
        grid.scrollBy(0, 100000);
        // Scrolling to the end again while page 2 is on its way asks for no page besides it.
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 10);
        // Exactly 21 items means page 2 was added once.
        waitForImages(gallery, 21);
        // Index 20 is id 3, so page 2 continues newest first.
        assertEquals("3", gallery.galleryModels.get(20).id);
        // Lets the page counter update before its text is read.
        AppDriver.settle();
        assertEquals("Pages(2/2", ((TextView) gallery.getView().findViewById(R.id.txt_page_count)).getText().toString());
    }

    @Test
    public void anImageIsTurnedOnAndAnotherDeletedAfterConfirming() {
        // Item 0 is id 23, which starts inactive.
        assertFalse(gallery.galleryModels.get(0).activeStatus);
        tap(0, R.id.btn_update_image);
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> gallery.galleryModels.get(0).activeStatus);
        // Index 22 on the server is id 23, the image just turned on.
        assertTrue(serverImages().get(22).getAsJsonObject().get("activeStatus").getAsBoolean());

        // Position 1 is id 22, which the server must no longer hold.
        tap(1, R.id.btn_delete_image);
        AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitForImages(gallery, 19);
        assertEquals("The image has been deleted.", AppDriver.snackbar(dashboard));
        assertNull(StubServer.find(serverImages(), "id", 22));
    }

    @Test
    public void picturesPickedOnTheUploadScreenAreSavedAndTheGalleryListsThem() throws Exception {
        // The storage permission is granted before choosing, so the pick is the next activity
        // started for a result.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<UploadImagesActivity> upload = chooseSource(DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(upload.get()).getNextStartedActivityForResult().intent;
        assertEquals("foodOrder.admin.ACTION_MULTIPLE_PICK", pick.getAction());
        String path = jpeg(File.createTempFile("pick", ".jpg")).getPath();
        // The picker's answer arrives while the upload screen is stopped, just before it resumes.
        upload.pause().stop();
        shadowOf(upload.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{path}));
        upload.restart().resume();
        // The picked file is appended after the 20 loaded images, at index 20.
        assertEquals(path, gallery.galleryModels.get(20).image);

        save(upload.get(), 1);
        // Still 21: the saved image takes the picked one's place with the server's id 24.
        assertEquals(21, gallery.galleryModels.size());
        assertEquals("24", gallery.galleryModels.get(20).id);
        upload.get().finish();
        // Reopening the dashboard's gallery shows the upload first, as it has the highest id.
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        assertEquals("24", loaded(dashboard, 20).galleryModels.get(0).id);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsWrittenWhereTheScreenLooksAndIsSaved() throws Exception {
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaStand under the MediaStore authority, so the screen's request for a
        // camera output location is answered there.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        ActivityController<UploadImagesActivity> upload = chooseSource(DialogInterface.BUTTON_NEGATIVE);
        Intent capture = shadowOf(upload.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes the photo where EXTRA_OUTPUT points, as a camera would, because the result
        // carries no data.
        File photo = jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(upload.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo.getAbsolutePath(), gallery.galleryModels.get(20).image);
        save(upload.get(), 1);
        assertEquals("24", gallery.galleryModels.get(20).id);
    }
}
