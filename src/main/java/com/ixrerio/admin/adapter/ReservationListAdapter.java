/*
 * Shows reservation bookings in a RecyclerView, one row per booking, with status, date, time, ID,
 * name, special request and admin comment. On each bind the date and time are parsed from the
 * server patterns and reformatted. Tapping a row opens EditReservationActivity with that booking
 * as the "obj" extra.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.EditReservationActivity;
import com.ixrerio.admin.model.ReservationBookingsModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReservationListAdapter extends RecyclerView.Adapter<ReservationListAdapter.MyViewHolder> {
    Context context;
    List<ReservationBookingsModel> bookingsModels;
    SimpleDateFormat simpleDateFormat, simpleDateFormatShow, serverDate, mmDdYyyy;

    public ReservationListAdapter(Context context, List<ReservationBookingsModel> bookingsModels) {
        this.context = context;
        this.bookingsModels = bookingsModels;
        // The server time "HH:mm:ss" is shown as "hh:mm a", e.g. "09:30:00" becomes "09:30 AM" in
        // an English locale.
        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormatShow = new SimpleDateFormat("hh:mm a");
        // Dates are parsed with one pattern from string resources and shown with the other.
        serverDate = new SimpleDateFormat(context.getString(R.string.dd_mm_yyyy));
        mmDdYyyy = new SimpleDateFormat(context.getString(R.string.mm_dd_yyyy));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_reservation_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ReservationBookingsModel bookingsModel = bookingsModels.get(position);
        // Selection is cleared first so a recycled row does not keep a previous booking's
        // highlight; it is set again below only for Pending bookings.
        holder.topLayout.setSelected(false);
        holder.txtStatus.setText("[Reservation status]: " + bookingsModel.bookingStatus);

        try {
            // The time is parsed before the date, so a bad time skips both setText calls and the
            // row keeps its earlier date and time text; the exception is only logged.
            java.util.Date date = simpleDateFormat.parse(bookingsModel.time);
            java.util.Date dateDate = serverDate.parse(bookingsModel.date);
            String sdate = simpleDateFormatShow.format(date);
            holder.txtDate.setText("[Reservation date]: " + mmDdYyyy.format(dateDate));
            holder.txtTime.setText("[Reservation time]: " + sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txtId.setText("[Reservation ID]: " + bookingsModel.bookingId);
        holder.txtUserName.setText("[Name]: " + bookingsModel.name);
        // The comparison ignores case, so "pending" also selects the row; bookingStatus must be
        // non-null at this point.
        if (bookingsModel.bookingStatus.equalsIgnoreCase("Pending")) {
            holder.topLayout.setSelected(true);
        }
        holder.txtSpecialRequest.setText("[Special Request]:" + bookingsModel.specialRequest);
        holder.txtAdminComment.setText("[Admin Comment]:" + bookingsModel.adminComment);
    }

    @Override
    public int getItemCount() {
        return bookingsModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtUserName, txtId, txtDate, txtTime, txtStatus, txtSpecialRequest, txtAdminComment;
        private final RelativeLayout topLayout;

        public MyViewHolder(View view) {
            super(view);
            txtUserName = view.findViewById(R.id.txt_user_name);
            txtId = view.findViewById(R.id.txt_order_id);
            txtDate = view.findViewById(R.id.txt_order_date);
            txtTime = view.findViewById(R.id.txt_order_time);
            txtStatus = view.findViewById(R.id.txt_order_status);
            topLayout = view.findViewById(R.id.top_layout_order_list);
            txtSpecialRequest = view.findViewById(R.id.txt_special_request);
            txtAdminComment = view.findViewById(R.id.txt_admin_comment);
            // The holder itself listens for clicks on the whole row view.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so the booking matches the row even if
            // items have moved since it was bound.
            ReservationBookingsModel bookingsModel = bookingsModels.get(getAdapterPosition());
            Intent intent = new Intent(context, EditReservationActivity.class);
            intent.putExtra("obj", bookingsModel);
            context.startActivity(intent);
        }
    }
}
