/*
 * Shows a list of order statuses as selectable chips and tracks the chosen one. The constructor
 * preselects the entry whose name matches the given string. Each click replaces the selection and
 * rebinds every row, so only the chosen row is drawn orange and the rest gray. getSelectedStatus
 * hands the current choice back to the caller.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.model.OrdersDetailModel;

import java.util.ArrayList;

public class StatusRecyclerAdapter extends RecyclerView.Adapter<StatusRecyclerAdapter.MyViewHolder> {

    private Context context;
    /**
     * Holds either an element of statusList or null. It is null until the constructor finds a name
     * match or a row is clicked, and nothing here sets it back to null.
     */
    private OrdersDetailModel.OrderStatus selectedStatus;
    private ArrayList<OrdersDetailModel.OrderStatus> statusList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtLable;
        RelativeLayout item;

        public MyViewHolder(View view) {
            super(view);
            txtLable = view.findViewById(R.id.lable);
            item = view.findViewById(R.id.item);
        }
    }


    public StatusRecyclerAdapter(Context context, ArrayList<OrdersDetailModel.OrderStatus> statusList, String selectedStatus) {
        this.context = context;
        this.statusList = statusList;
        // The loop has no break, so with duplicate names the last match wins. A null
        // selectedStatus string matches nothing, since equalsIgnoreCase(null) is false.
        for (OrdersDetailModel.OrderStatus orderStatus : statusList) {
            if (orderStatus.name.equalsIgnoreCase(selectedStatus))
                this.selectedStatus = orderStatus;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_status, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final OrdersDetailModel.OrderStatus status = statusList.get(position);
        holder.txtLable.setText(status.name);
        // Until something is selected, rows keep the layout's own background and text colour.
        if (selectedStatus != null) {
            if (status.equals(selectedStatus)) {
                holder.item.setBackground(ContextCompat.getDrawable(context, R.drawable.curved_border_order_delay_time_orange));
                holder.txtLable.setTextColor(ContextCompat.getColor(context, R.color.ff4600));
            } else {
                holder.item.setBackground(ContextCompat.getDrawable(context, R.drawable.curved_border_order_delay_time_light_gray));
                holder.txtLable.setTextColor(ContextCompat.getColor(context, R.color.text_gray1));
            }
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedStatus = status;
                // Rebinding all rows, not just the clicked one, is what turns the previously
                // chosen row back to gray.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    /**
     * Returns null if no name matched in the constructor and no row has been clicked yet.
     */
    public OrdersDetailModel.OrderStatus getSelectedStatus() {
        return selectedStatus;
    }
}
