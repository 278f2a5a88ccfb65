/*
 * Thin subclass that passes its arguments straight to the support library's divider decoration.
 */
package com.ixrerio.admin.utils;

import android.content.Context;

/**
 * Draws the theme's thin list divider (android:listDivider) between RecyclerView rows.
 * Orientation is LinearLayoutManager.VERTICAL (1) for vertical lists or HORIZONTAL (0).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
