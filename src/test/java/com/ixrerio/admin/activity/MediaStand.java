/*
 * Serves the picker's image query and the media scan as a content provider registered under the
 * MediaStore authority, where tests fill pictures before use. The data methods keep no rows, and
 * call returns a file uri for whatever path it is given.
 */
package com.ixrerio.admin.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's MediaStore, which Robolectric lacks: lists the given picture files and, as
 * the platform does when a file uri is handed to the camera, "scans" the file to a uri (its own).
 * Set it up with Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY).
 */
public class MediaStand extends ContentProvider {
    /**
     * Paths are listed in insertion order, which tests rely on to match grid positions.
     */
    public final List<String> pictures = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as ready; it has nothing to load.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Whatever the uri, projection, selection or sort order, the result is the DATA column
        // with one row per listed path.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String picture : pictures) {
            cursor.addRow(new Object[]{picture});
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
