/*
 * Renders a list of user records, one card each, with every field as a labelled line such as
 * "Email : ...". A field is shown only when it has a value; otherwise its view is hidden. Each
 * view is first made visible again because holders are reused across rows. The list is held by
 * reference in a public field, so changes to it reach the screen only once the adapter is
 * notified.
 */
package com.ixrerio.admin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.model.UserList;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.MyViewHolder> {

    /**
     * Public and assigned as given. getItemCount reads its size on every call.
     */
    public ArrayList<UserList> userLists;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtuserName, txtuserEmail, txtUsedCount, txtDate, txtItemName, txtOfferDescription;

        public MyViewHolder(View view) {
            super(view);
            txtuserName = view.findViewById(R.id.txt_user_name);
            txtuserEmail = view.findViewById(R.id.txt_user_email);
            txtUsedCount = view.findViewById(R.id.txt_count);
            txtItemName = view.findViewById(R.id.txt_item_name);
            txtOfferDescription = view.findViewById(R.id.txt_offer_description);
            txtDate = view.findViewById(R.id.txt_date);
        }
    }


    public UserListAdapter(ArrayList<UserList> userLists) {
        this.userLists = userLists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final UserList userList = userLists.get(position);
        // Recycled holders may have been hidden by an earlier row
        holder.txtuserName.setVisibility(View.VISIBLE);
        // Both null and "" hide the line. A string of spaces still counts as a value and is shown.
        if (userList.userName != null && !userList.userName.equalsIgnoreCase(""))
            holder.txtuserName.setText("Name : " + userList.userName);
        else
            holder.txtuserName.setVisibility(View.GONE);

        holder.txtuserEmail.setVisibility(View.VISIBLE);
        if (userList.email != null && !userList.email.equalsIgnoreCase(""))
            holder.txtuserEmail.setText("Email : " + userList.email);
        else
            holder.txtuserEmail.setVisibility(View.GONE);

        holder.txtItemName.setVisibility(View.VISIBLE);
        if (userList.itemName != null && !userList.itemName.equalsIgnoreCase(""))
            holder.txtItemName.setText("Item name : " + userList.itemName);
        else
            holder.txtItemName.setVisibility(View.GONE);

        holder.txtOfferDescription.setVisibility(View.VISIBLE);
        if (userList.decription != null && !userList.decription.equalsIgnoreCase(""))
            holder.txtOfferDescription.setText("Offer Description : " + userList.decription);
        else
            holder.txtOfferDescription.setVisibility(View.GONE);

        holder.txtUsedCount.setVisibility(View.VISIBLE);
        // Only one count is shown: the first non-null of extendedCount, offerCount and usedCount.
        // For example, with extendedCount null and offerCount 3, the line reads "Count : 3"
        // whatever usedCount holds. Unlike the text fields, a count is checked only for null.
        if (userList.extendedCount != null)
            holder.txtUsedCount.setText("Count : " + userList.extendedCount);
        else if (userList.offerCount != null)
            holder.txtUsedCount.setText("Count : " + userList.offerCount);
        else if (userList.usedCount != null)
            holder.txtUsedCount.setText("Count : " + userList.usedCount);
        else
            holder.txtUsedCount.setVisibility(View.GONE);

        holder.txtDate.setVisibility(View.VISIBLE);
        // The date string is shown as received, with no parsing or reformatting.
        if (userList.date != null && !userList.date.equalsIgnoreCase(""))
            holder.txtDate.setText("Date : " + userList.date);
        else
            holder.txtDate.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return userLists.size();
    }
}
