/*
 * Shows a list of delay times in minutes as tappable rows, and highlights the row that equals the
 * user's current setting. A tap reports that row's value through onTimeClicked. The adapter does
 * not move the highlight itself: the current setting is final, so showing a different choice needs
 * a new adapter.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;

import java.util.ArrayList;

public class DelayTimeAdapter extends RecyclerView.Adapter<DelayTimeAdapter.DelayTimeViewHolder> {
    private Context mContext;
    private ArrayList<Integer> list;
    /**
     * Numeric text compared against each row's minutes on every bind.
     */
    private final String userSelectedDelayTime;
    private  onTimeClicked listener;

    public DelayTimeAdapter(Context mContext, ArrayList<Integer> list, String userSelectedDelayTime, onTimeClicked listener) {
        this.mContext = mContext;
        this.list = list;
        this.userSelectedDelayTime = userSelectedDelayTime;
        this.listener = listener;
    }

    @Override
    public DelayTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_setting_delay_time, parent, false);
        return new DelayTimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DelayTimeViewHolder holder, int position) {
        final Integer delayTime = list.get(position);

            // Parsed on each bind, so text that is not a number throws NumberFormatException. The
            // Integer is unboxed for the comparison, so "15" highlights the row holding 15.
            if (Integer.parseInt(userSelectedDelayTime) == delayTime) {
                holder.mainLayout.setBackgroundResource(R.drawable.curved_border_setting_delay_options);
            } else {
                holder.mainLayout.setBackgroundResource(R.drawable.curved_border_order_delay_time_light_gray);
            }

        // For example, 10 is shown as "10 mins".
        holder.time.setText(delayTime + " mins");

        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the value from the list at tap time, using the position captured when the
                // row was bound.
                listener.clickedItem(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by the owner to receive the minutes of the tapped row.
     */
    public interface onTimeClicked{
        void clickedItem(Integer delayTime);
    }

    public class DelayTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private LinearLayout mainLayout;

        public DelayTimeViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.setting_time);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }
}
