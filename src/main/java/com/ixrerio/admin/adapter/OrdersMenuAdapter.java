/*
 * Shows the menu items of one order in a RecyclerView, one row per MenuItem in the list passed to
 * the constructor. Each bind fills in the quantity, the size and name, an HTML list of
 * sub-preferences and the item's own comment. The order-wide comments and promotion text, held as
 * fields, appear only in the last row. The adapter reads the list it was given and never modifies
 * it, so getItemCount follows that list's current size.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.model.OrdersDetailModel;

import java.util.ArrayList;

public class OrdersMenuAdapter extends RecyclerView.Adapter<OrdersMenuAdapter.MyViewHolder> {
    ArrayList<OrdersDetailModel.MenuItem> ordersMenuResponseModels;
    Context context;
    /**
     * Order-level comment text for the last row; isEmpty is called on it there, so it must be
     * non-null.
     */
    private final String comments;
    /**
     * Order-level promotion text for the last row; both null and "" hide its layout.
     */
    private final String promotionItems;

    public OrdersMenuAdapter(Context context, ArrayList<OrdersDetailModel.MenuItem> ordersMenuResponseModels, String comments, String promotionItems) {
        this.context = context;
        this.ordersMenuResponseModels = ordersMenuResponseModels;
        this.comments = comments;
        this.promotionItems = promotionItems;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_item_Count, txtItemName, txtPreference, txt_comments,
                itemCommentsValue, itemCommentsLbl, txtPreferenceLbl;
        TextView txt_promotionItem;
        View commentDivider,rowDivider;
        LinearLayout commentsLayout, itemCommentsLayout, promotionItemsLayout, txtPreferenceLayout;

        public MyViewHolder(View view) {
            super(view);
            txt_item_Count = view.findViewById(R.id.txt_item_Count);
            txtPreferenceLbl = view.findViewById(R.id.txt_preference_lbl);
            txtPreferenceLayout = view.findViewById(R.id.txt_preference_layout);
            txtItemName = view.findViewById(R.id.txt_item_name);
            txtPreference = view.findViewById(R.id.txt_preference);
            txt_comments = view.findViewById(R.id.txt_comments);
            itemCommentsValue = view.findViewById(R.id.itemCommentsValue);
            itemCommentsLbl = view.findViewById(R.id.itemCommentsLbl);
            txt_promotionItem = view.findViewById(R.id.txt_promotion);
            commentsLayout = view.findViewById(R.id.commentsLayout);
            itemCommentsLayout = view.findViewById(R.id.itemCommentsLayout);
            promotionItemsLayout = view.findViewById(R.id.promotionItemLayout);
            commentDivider = view.findViewById(R.id.commentDivider);
            rowDivider = view.findViewById(R.id.rowDivider);
        }
    }

    public OrdersMenuAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout_my_order_adapter, parent, false);
        return new OrdersMenuAdapter.MyViewHolder(itemView);
    }

    public void onBindViewHolder(OrdersMenuAdapter.MyViewHolder holder, int position) {
        final OrdersDetailModel.MenuItem item = ordersMenuResponseModels.get(position);
        // The quantity gets an "x" suffix, so 2 shows as "2x"; the name line is the size, then the
        // item name, e.g. "Large Pizza".
        holder.txt_item_Count.setText(item.quantity + "x");
        holder.txtItemName.setText(item.size_name + " " +item.item_name);

        // Sub-preferences become one HTML string: each entry is a coloured quantity followed by
        // its name.
        if (item.subpreferences != null && item.subpreferences.size() > 0) {
            String text = "";
            int i = 1;
            // With a single entry no separator is added, so one entry of 2 Cheese renders as "2x
            // Cheese".
            if (item.subpreferences != null && item.subpreferences.size() == 1) {
                for (OrdersDetailModel.SubPreferences preference : item.subpreferences) {
                    text += "<font color='#FF4600'>" + preference.quantity + "x " + "</font>" + preference.subpreference_name;

                    i++;
                }
                // Replacing "null" removes that word from the markup, so a null value prints as
                // nothing, e.g. a null quantity gives "x Cheese".
                holder.txtPreference.setText(Html.fromHtml(text.replace("null","")), TextView.BufferType.SPANNABLE);
            } else if (item.subpreferences != null && item.subpreferences.size() > 1) {
                for (OrdersDetailModel.SubPreferences preference : item.subpreferences) {
                    // The counter i starts at 1 and is compared with the size, so only the last
                    // entry skips the ",<br>" separator; with three entries the first two end in a
                    // comma and a line break.
                    if (i == item.subpreferences.size()) {
                        text += "<font color='#FF4600'>" + preference.quantity + "x " + "</font>" + preference.subpreference_name;
                    } else {
                        text += "<font color='#FF4600'>" + preference.quantity + "x " + "</font>" + preference.subpreference_name + "," + "<br>";

                    }
                    i++;
                }
                holder.txtPreference.setText(Html.fromHtml(text.replace("null","")), TextView.BufferType.SPANNABLE);
            }
            // text gets markup for every sub-preference, so it is non-empty here and the label,
            // value and container are shown together.
            if (!text.isEmpty()) {
                holder.txtPreferenceLayout.setVisibility(View.VISIBLE);
                holder.txtPreference.setVisibility(View.VISIBLE);
                holder.txtPreferenceLbl.setVisibility(View.VISIBLE);
            }
        } else {
            // Items without sub-preferences hide all three views, so a recycled row drops another
            // item's preferences.
            holder.txtPreferenceLayout.setVisibility(View.GONE);
            holder.txtPreference.setVisibility(View.GONE);
            holder.txtPreferenceLbl.setVisibility(View.GONE);
        }
        // Only the last row, where position equals size minus one, shows the order's comments and
        // promotion text; with three items that is position 2.
        if (ordersMenuResponseModels.size() == position + 1) {
            //show comments and promotion items
            if (!comments.isEmpty()) {
                holder.commentsLayout.setVisibility(View.VISIBLE);
                holder.commentDivider.setVisibility(View.VISIBLE);
                holder.rowDivider.setVisibility(View.GONE);
                holder.txt_comments.setText(comments);
            } else {
                holder.commentsLayout.setVisibility(View.GONE);
                holder.commentsLayout.setVisibility(View.GONE);
                holder.rowDivider.setVisibility(View.VISIBLE);
            }

            // This block runs after the comments block, so its rowDivider setting wins: with
            // comments present and no promotion text, the row divider ends up visible.
            if (promotionItems!=null && !"".equalsIgnoreCase(promotionItems)) {
                holder.promotionItemsLayout.setVisibility(View.VISIBLE);
                holder.commentDivider.setVisibility(View.VISIBLE);
                holder.rowDivider.setVisibility(View.GONE);
                holder.txt_promotionItem.setText(promotionItems);
            } else {
                holder.promotionItemsLayout.setVisibility(View.GONE);
                holder.promotionItemsLayout.setVisibility(View.GONE);
                holder.rowDivider.setVisibility(View.VISIBLE);
            }


        }
        // Only an item comment equal to "" hides the layout; "".equalsIgnoreCase(null) is false,
        // so a null comment takes the visible branch.
        if (!"".equalsIgnoreCase(item.comment)) {
            holder.itemCommentsValue.setText(item.comment);
            holder.itemCommentsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.itemCommentsLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return ordersMenuResponseModels.size();
    }

}
