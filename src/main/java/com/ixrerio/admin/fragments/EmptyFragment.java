/*
 * Fragment whose whole view is one TextView built in code with a fixed notice, so it needs no
 * layout file.
 */
package com.ixrerio.admin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Placeholder shown instead of a section the store is not allowed to use: a centred message.
 */
public class EmptyFragment extends Fragment {

    public static EmptyFragment newInstance() {
        // Takes no arguments, so every instance looks the same.
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels; for example, density 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // The unit for this size is sp.
        textView.setTextSize(16);
        textView.setText("This section is not available for your store.");
        return textView;
    }
}
