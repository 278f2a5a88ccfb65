/*
 * Displays a list of images as swipeable pages with a dot indicator and a close button. The dialog
 * fills the full width and 90% of the height reported by Utility.getScreenPoint. onCreateView
 * reads the images from the arguments and builds the ImagesViewPagerAdapter. It then wires the
 * close button and attaches the adapter and indicator, in that order. The host activity must be an
 * AppCompatActivity because of a cast when the window is created.
 */
package com.ixrerio.admin.dialogs;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.ImagesViewPagerAdapter;
import com.ixrerio.admin.utils.Utility;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ReviewImagesDialog extends DialogFragment {
    private View viewRoot;
    private CircleIndicator indicator;

    public ReviewImagesDialog() {
        // Required empty public constructor
    }

    ViewPager viewPager;
    ImagesViewPagerAdapter imagesViewPagerAdapter;
    public ArrayList<String> images;

    int width, height;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.dialog_images, container, false);
        initializeViews(viewRoot);
        setListeners();
        bindData();
        return viewRoot;
    }

    private void bindData() {
        viewPager.setAdapter(imagesViewPagerAdapter);
        indicator.setViewPager(viewPager);
    }

    private void setListeners() {
        viewRoot.findViewById(R.id.btn_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initializeViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        indicator = view.findViewById(R.id.indicator);
        // The caller must supply arguments holding a string list under "conditional_param". If
        // getArguments() returns null, this line fails.
        images = getArguments().getStringArrayList("conditional_param");
        imagesViewPagerAdapter = new ImagesViewPagerAdapter(images, getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout parent = new RelativeLayout(getActivity());
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        mPoint = Utility.getScreenPoint((AppCompatActivity) getActivity());
        width = mPoint.x;
        height = mPoint.y;
        // For a reported height of 1600 px, both the content root and the window get 1440 px.
        int selectedHeight = (int) (height * 0.9f);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selectedHeight));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(parent);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, selectedHeight);
        return dialog;
    }
    private Point mPoint;
}
