/*
 * Lets the user pick images from the device and returns their file paths to the caller. bindData
 * reads the image paths from MediaStore once into galleries, and the inline adapter draws them as
 * a grid. The item click listener either returns the tapped path at once or flips that item's
 * isSelected and redraws. The Done button gathers the ticked paths, and both routes end in
 * finishWith, so the result has the same shape in either mode. onCreate must run initializeViews
 * before bindData, because the views and isMultiple are set there.
 */
package com.ixrerio.admin.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrerio.admin.R;
import com.ixrerio.admin.model.CustomGallery;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's image picker for "foodOrder.admin.ACTION_PICK" and "foodOrder.admin.ACTION_MULTIPLE_PICK".
 * It shows the device's images (MediaStore, newest first) in a grid. With ACTION_PICK a tap picks one
 * image; with ACTION_MULTIPLE_PICK taps tick and untick images and Done returns the ticked ones. The
 * result is RESULT_OK with the file paths in the String[] extra "all_path"; back cancels.
 */
public class CustomGalleryActivity extends BaseActivity {
    private GridView gridGallery;
    private Button btnGalleryOk;
    private boolean isMultiple;
    /**
     * Holds every image in query order. The adapter and the click listeners index into it by grid
     * position, and each entry's isSelected is its tick state.
     */
    private final ArrayList<CustomGallery> galleries = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return galleries.size();
        }

        @Override
        public CustomGallery getItem(int position) {
            return galleries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid offers one, so cells are not built anew on
            // every scroll.
            ImageView imageView = convertView == null ? new ImageView(CustomGalleryActivity.this) : (ImageView) convertView;
            // Each cell is a third of the screen width tall whatever its column width; for
            // example, a 1080 px wide screen gives 360 px tall cells.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 3));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A ticked image is framed in the accent colour.
            imageView.setPadding(6, 6, 6, 6);
            imageView.setBackgroundColor(getItem(position).isSelected ? getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
            // Glide loads the local file off the main thread, and a new load replaces any earlier
            // load into a recycled cell.
            Glide.with(CustomGalleryActivity.this).load(new File(getItem(position).sdcardPath)).centerCrop().into(imageView);
            return imageView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        bindData();
        setListeners();
    }

    @Override
    public void initializeViews() {
        activityViewStub.setLayoutResource(R.layout.activity_custom_gallery);
        View rootView = activityViewStub.inflate();
        gridGallery = rootView.findViewById(R.id.grid_gallery);
        btnGalleryOk = rootView.findViewById(R.id.btn_gallery_ok);
        // Any other action, or none at all, means single pick.
        isMultiple = "foodOrder.admin.ACTION_MULTIPLE_PICK".equals(getIntent().getAction());
    }

    @Override
    public void bindData() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        txtToolBarTitle.setText("Gallery");
        // Done is only needed when several images can be ticked.
        btnGalleryOk.setVisibility(isMultiple ? View.VISIBLE : View.GONE);
        // Only the file path column is requested, so column 0 below is always the path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomGallery gallery = new CustomGallery();
                gallery.sdcardPath = cursor.getString(0);
                galleries.add(gallery);
            }
            cursor.close();
        }
        // The adapter is attached only after the list has been filled.
        gridGallery.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        // Leaves without calling setResult, so the caller sees RESULT_CANCELED.
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomGallery gallery = galleries.get(position);
                if (!isMultiple) {
                    // Single mode returns the one tapped path as a one-element array.
                    finishWith(new String[]{gallery.sdcardPath});
                    return;
                }
                gallery.isSelected = !gallery.isSelected;
                // Redraws so that each cell's frame colour follows its new tick state.
                adapter.notifyDataSetChanged();
            }
        });
        btnGalleryOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths come back newest first, in grid order rather than tap order. With nothing
                // ticked, the result is still RESULT_OK with an empty array.
                ArrayList<String> paths = new ArrayList<>();
                for (CustomGallery gallery : galleries) {
                    if (gallery.isSelected)
                        paths.add(gallery.sdcardPath);
                }
                finishWith(paths.toArray(new String[0]));
            }
        });
    }

    private void finishWith(String[] paths) {
        // The activity ends right after the result is set, and the caller receives it in
        // onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra("all_path", paths));
        finish();
    }
}
