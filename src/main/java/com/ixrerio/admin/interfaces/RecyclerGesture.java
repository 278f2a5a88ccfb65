/*
 * Click callback for list rows, passing the holder, position and a bound object.
 */
package com.ixrerio.admin.interfaces;

import android.support.v7.widget.RecyclerView;

public interface RecyclerGesture {
    void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object obj);
}
