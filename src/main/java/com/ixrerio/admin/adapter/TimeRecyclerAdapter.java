/*
 * Shows preset time strings as single-choice chips in the item_status layout. Nothing is selected
 * at first. A click stores that string and rebinds all rows, so it is drawn orange and the others
 * gray. getSelectedTime returns the stored string, or null before any click.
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

import java.util.ArrayList;

public class TimeRecyclerAdapter extends RecyclerView.Adapter<TimeRecyclerAdapter.MyViewHolder> {

    private ArrayList<String> timeList;
    private Context context;
    /**
     * Rows are compared to this by string content, so if timeList holds the same text twice, both
     * rows are highlighted together.
     */
    private String selectedTime;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtLable;
        RelativeLayout item;

        public MyViewHolder(View view) {
            super(view);
            txtLable = view.findViewById(R.id.lable);
            item = view.findViewById(R.id.item);
        }
    }


    public TimeRecyclerAdapter(Context context, ArrayList<String> timeList) {
        this.context = context;
        this.timeList = timeList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_status, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final String time = timeList.get(position);
        holder.txtLable.setText(time);
        // Before the first click every row keeps the layout's default look.
        if (selectedTime != null) {
            if (time.equals(selectedTime)) {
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
                // Each bind replaces the holder's listener, so a recycled holder always selects
                // the string of the row it currently shows.
                selectedTime = time;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }

    public String getSelectedTime() {
        return selectedTime;
    }
}
