/*
 * Shows GalleryFragment under the shared toolbar. initializeViews swaps the base layout's view
 * stub for a plain FrameLayout with the id layout_container, and bindData then places the fragment
 * in it. This order is required because the fragment transaction needs that id to be in the view
 * tree.
 */
package com.ixrerio.admin.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.GalleryFragment;

/**
 * Upload screen of the gallery: hosts a GalleryFragment whose add button here opens its
 * gallery/camera choice, and whose Save button sends the picked images (uploadGalleryImages). On
 * return, the gallery screen reloads and lists them.
 */
public class UploadImagesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        setListeners();
        bindData();
    }

    @Override
    public void initializeViews() {
        // The fragment needs a container in place of the stub.
        FrameLayout container = new FrameLayout(this);
        // The fixed id lets the fragment manager find the fragment and restore it into the new
        // container after recreation.
        container.setId(R.id.layout_container);
        ViewGroup parent = (ViewGroup) activityViewStub.getParent();
        // Inserting the container at the stub's index with the stub's layout params puts it
        // exactly where the stub was.
        parent.addView(container, parent.indexOfChild(activityViewStub), activityViewStub.getLayoutParams());
        parent.removeView(activityViewStub);
    }

    @Override
    public void bindData() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        txtToolBarTitle.setText(R.string.upload_picture_title);
        // After recreation the restored fragment is already present, and adding another one would
        // stack two.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_container) == null) {
            replaceFragment(GalleryFragment.newInstance(), R.id.layout_container);
        }
    }

    @Override
    public void setListeners() {
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, and the event still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
