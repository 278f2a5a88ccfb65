/*
 * Binds each coupon to a row showing its detail, code, number of valid uses, how many users have
 * used it, start and end dates, and an active or inactive status icon. Status change and delete
 * are passed to the CouponsFragment together with a confirmation prompt. Share and edit start
 * their activities with the coupon under the "add_coupon" extra. Tapping the used-by text opens
 * UsersListActivity with the coupon's user list.
 */
package com.ixrerio.admin.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddCouponActivity;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.ShareCouponListAcivity;
import com.ixrerio.admin.activity.UsersListActivity;
import com.ixrerio.admin.fragments.CouponsFragment;
import com.ixrerio.admin.model.CouponsModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.MyViewHolder> {
    private final BaseActivity baseActivity;
    private final SimpleDateFormat simpleDateFormat;
    private final SimpleDateFormat simpleDateFormatShow;
    private final CouponsFragment mCouponsFragment;

    private final List<CouponsModel> couponsModels;

    public CouponListAdapter(BaseActivity context,CouponsFragment couponsFragment, List<CouponsModel> couponsModels) {
        this.baseActivity = context;
        this.couponsModels = couponsModels;
        this.mCouponsFragment = couponsFragment;

        // Incoming dates are parsed as day/month/year and shown as month-day-year, so the day and
        // month swap places and the slashes become dashes.
        this.simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        this.simpleDateFormatShow = new SimpleDateFormat("MM-dd-yyyy");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_coupon, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final CouponsModel couponsModel = couponsModels.get(position);
        holder.txtDiscount.setText(couponsModel.couponDetail);
        holder.txtCode.setText(couponsModel.couponCode);
        // The count is wrapped in b tags so that Html.fromHtml renders it in bold.
        String data = "Number of valid coupons <b>"+couponsModel.numberCanUse+"</b>";
        holder.txtUsed.setText(Html.fromHtml(data));
        // Compared as a string, so only the text "0" hides the label; values such as "00" or ""
        // still show it.
        if(!couponsModel.usedCount.equalsIgnoreCase("0")) {
            holder.txtUsedCount.setText(baseActivity.getString(R.string.coupon_used_by_users) + couponsModel.usedCount);
            holder.txtUsedCount.setVisibility(View.VISIBLE);
        }
        else holder.txtUsedCount.setVisibility(View.GONE);
        // Set even when the label is hidden; a GONE view receives no taps.
        holder.txtUsedCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the coupon's userList as "conditional_param" and the coupon_used_by
                // string as "extra_param".
                baseActivity.startActivity(new Intent(baseActivity, UsersListActivity.class).putExtra("conditional_param",couponsModel.userList).putExtra("extra_param",baseActivity.getString(R.string.coupon_used_by)));
            }
        });
        // Clears the dates first, so a recycled row does not keep the previous coupon's dates when
        // this coupon's dates are skipped or fail to parse.
        holder.txtStartDate.setText("");
        holder.txtEndDate.setText("");
        try {
            // Both dates must be non-empty to be shown. Otherwise, or if either fails to parse,
            // both text views stay empty.
            if (null != couponsModel.startDate && !couponsModel.startDate.isEmpty()
                    && null != couponsModel.endDate && !couponsModel.endDate.isEmpty()) {
                Date startDate = simpleDateFormat.parse(couponsModel.startDate);
                Date endDate = simpleDateFormat.parse(couponsModel.endDate);

                holder.txtStartDate.setText(simpleDateFormatShow.format(startDate));
                holder.txtEndDate.setText(simpleDateFormatShow.format(endDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A done icon marks an active coupon and a clear icon marks an inactive one.
        if(couponsModel.isActive){
            holder.mUpdate.setImageResource(R.drawable.ic_done_black_24dp);
        }else holder.mUpdate.setImageResource(R.drawable.ic_clear);

        holder.mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the status button itself along with the coupon and the prompt text.
                mCouponsFragment.changeCouponStatus(couponsModel,holder.mUpdate,"Are you sure you want to change this coupon status?");
            }
        });

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends the coupon id and the position captured when the row was bound.
               mCouponsFragment.deleteItem(couponsModel.id,position,"Are you sure you want to delete this coupon?");
            }
        });

        holder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(baseActivity, ShareCouponListAcivity.class);
                // Uses the same extra key as the edit action below, so both activities receive the
                // coupon the same way.
                mIntent.putExtra("add_coupon",couponsModel);
                baseActivity.startActivity(mIntent);
            }
        });

        holder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(baseActivity, AddCouponActivity.class);
                mIntent.putExtra("add_coupon",couponsModel);
                baseActivity.startActivity(mIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return couponsModels.size();
    }

    /**
     * Holds the row's views, looked up once when the view holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDiscount, txtCode,txtUsed,txtStartDate,txtEndDate;
        private final TextView txtUsedCount;
        ImageView mDelete;
        ImageView mShare;
        ImageButton mUpdate;
        ImageView mEdit;

        public MyViewHolder(View view) {
            super(view);
            txtDiscount = view.findViewById(R.id.txt_discount);
            txtCode = view.findViewById(R.id.txt_code);
            txtUsed = view.findViewById(R.id.txt_used_me);
            txtStartDate=view.findViewById(R.id.txt_start_date);
            txtEndDate=view.findViewById(R.id.txt_end_date);
            mDelete = view.findViewById(R.id.btn_delete);
            mUpdate = view.findViewById(R.id.btn_update_status);
            mShare = view.findViewById(R.id.btn_share_on_email);
            mEdit = view.findViewById(R.id.btn_edit);
            txtUsedCount= view.findViewById(R.id.txt_used_count);
        }
    }
}
