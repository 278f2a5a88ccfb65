/*
 * Lists users with a checkbox each so some can be picked, and stores each choice on the Users
 * object's isChecked field rather than in the adapter. Each row also shows the name, email and a
 * creation date-time reformatted by showDateTime.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.model.Users;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShareCouponListAdapter extends RecyclerView.Adapter<ShareCouponListAdapter.MyViewHolder> {
    Context context;
    List<Users> usersList;
    SimpleDateFormat simpleDateFormat, simpleDateFormatShow;

    public ShareCouponListAdapter(Context context, List<Users> usersList) {
        this.context = context;
        this.usersList = usersList;
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Parses a day-first, 24-hour value and shows it month-first with a 12-hour clock and
        // AM/PM marker.
        simpleDateFormatShow = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_share_coupon, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Users users = usersList.get(position);
        holder.txtUserName.setText("Customer Name : " + users.name);
        holder.txtEmail.setText("Email : " + users.email);
        // date and time are joined with a space so the result matches the "dd/MM/yyyy HH:mm:ss"
        // pattern.
        holder.txtCreated.setText("Created : " + showDateTime(users.date + " " + users.time));

        // The listener is replaced before setChecked runs, so restoring the state below updates
        // this user rather than the user captured for the row's previous binding.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    users.isChecked = true;
                } else {
                    users.isChecked = false;
                }
            }
        });


        // isChecked is written into the checkbox on every bind so a recycled view shows this
        // user's choice.
        if (users.isChecked) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }


    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtUserName, txtEmail, txtCreated;
        CheckBox mCheckBox;

        public MyViewHolder(View view) {
            super(view);
            txtUserName = view.findViewById(R.id.txt_user_name);
            txtEmail = view.findViewById(R.id.txt_email);
            txtCreated = view.findViewById(R.id.txt_created);
            mCheckBox = view.findViewById(R.id.checkbox);

        }
    }

    private String showDateTime(String dateTime) {
        // Any parse failure, including a null date or time that joins as "null", leaves the empty
        // string as the result.
        String dtm = "";
        try {
            java.util.Date date = simpleDateFormat.parse(dateTime);
            dtm = simpleDateFormatShow.format(date);
        } catch (Exception e) {

        }
        return dtm;
    }
}
