/*
 * Binds NavigationDrawerItem titles to the rows of a list-style drawer. Each item's selected flag
 * drives its row's activated state.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerio.admin.model.NavigationDrawerItem;

import java.util.List;

/**
 * List adapter for side-drawer entries: one framework text row per item, activated when the item
 * is selected.
 */
public class NavigationDrawerListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NavigationDrawerItem> items;

    public NavigationDrawerListAdapter(Context mContext, List<NavigationDrawerItem> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This framework row layout draws a highlight when the row is activated.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        NavigationDrawerItem item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
        // The state is set on every bind, because a recycled row may still carry the previous
        // item's state.
        convertView.setActivated(item.isSelected());
        return convertView;
    }
}
