/*
 * SwipeRefreshLayout subclass with only the two framework constructors.
 */
package com.ixrerio.admin.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container used by the list screens in their layouts. It is a plain
 * SwipeRefreshLayout.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public CustomSwipeToRefresh(Context context) {
        super(context);
    }

    /**
     * XML inflation uses this two-argument constructor.
     */
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
