/*
 * Binds each extended offer to a row showing item name, details, used count, unit, reformatted
 * start and end dates and an active-status icon. The delete, status and edit buttons send their
 * actions back to the ExtendedOffersFragment given to the constructor. Delete passes the offer's
 * id and row position, status passes the model, a message string and the position, and edit passes
 * only the model. Tapping the used count starts UsersListActivity with the offer's user list. Rows
 * are read straight from the caller's list, so they follow changes to that list once the adapter
 * is notified.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.UsersListActivity;
import com.ixrerio.admin.fragments.ExtendedOffersFragment;
import com.ixrerio.admin.model.ExtendedOffersModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExtendedOffersAdapter extends RecyclerView.Adapter<ExtendedOffersAdapter.MyViewHolder> {
    ArrayList<ExtendedOffersModel> extendedOffersModels;
    Context context;
    ExtendedOffersFragment extendedOffersFragment;
    /**
     * simpleDateFormat parses the stored start and end dates and simpleDateFormatShow formats them
     * for display. Both take their patterns from string resources and use the device's default
     * locale.
     */
    SimpleDateFormat simpleDateFormat, simpleDateFormatShow;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageButton btnDelete,btnUpdate,btnEdit;
        TextView txtDetails,txtUnit,txtItemName,txtStartDate,txtEndDate;
        private final TextView txtUsedCount;

        public MyViewHolder(View view) {
            super(view);
            btnDelete = view.findViewById(R.id.btn_delete);
            btnUpdate = view.findViewById(R.id.btn_update_status);
            txtDetails = view.findViewById(R.id.txt_details);
            txtItemName = view.findViewById(R.id.txt_item_name);
            txtUnit = view.findViewById(R.id.txt_unit);
            txtStartDate = view.findViewById(R.id.txt_start_date);
            txtEndDate = view.findViewById(R.id.txt_end_date);
            btnEdit = view.findViewById(R.id.btn_edit);
            txtUsedCount = view.findViewById(R.id.txt_used_count);
        }
    }


    /**
     * The context must be non-null because both date formats are built from its string resources
     * here. The list is kept by reference, not copied.
     */
    public ExtendedOffersAdapter(Context context, ArrayList<ExtendedOffersModel> extendedOffersModels,ExtendedOffersFragment extendedOffersFragment) {
        this.context = context;
        this.extendedOffersModels = extendedOffersModels;
        simpleDateFormat = new SimpleDateFormat(context.getString(R.string.dd_mm_yyyy));
        simpleDateFormatShow = new SimpleDateFormat(context.getString(R.string.mm_dd_yyyy));
        this.extendedOffersFragment = extendedOffersFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_extended_offers, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The listeners below capture this position as it was at bind time and hand it to the
        // fragment on click.
        final ExtendedOffersModel extendedOffersModel = extendedOffersModels.get(position);
        holder.txtItemName.setText("Item name : "+extendedOffersModel.itemName);
        holder.txtDetails.setText(extendedOffersModel.extended_detail);
        // An empty count empties the view, so a recycled row shows no other offer's count. A null
        // count would throw here.
        if(!extendedOffersModel.itemUsedCount.equalsIgnoreCase("")){
            holder.txtUsedCount.setText(context.getString(R.string.item_offer_ued_count)+extendedOffersModel.itemUsedCount);
        } else {
            holder.txtUsedCount.setText("");
        }
        // The listener is set on every bind, even when the count is empty and the view shows
        // nothing.
        holder.txtUsedCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,UsersListActivity.class)
                        .putExtra("conditional_param",extendedOffersModel.userList)
                        .putExtra("extra_param",context.getString(R.string.extended_offer_used_by)));
            }
        });
        // Both dates are parsed before either view is written. If either string fails to parse,
        // neither date view is updated and both keep their earlier text.
        try {
            Date startDate = simpleDateFormat.parse(extendedOffersModel.startDate);
            Date endDate = simpleDateFormat.parse(extendedOffersModel.endDate);
            holder.txtStartDate.setText("Start Date :"+simpleDateFormatShow.format(startDate));
            holder.txtEndDate.setText("End Date :"+simpleDateFormatShow.format(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txtUnit.setText("Unit :"+extendedOffersModel.unitCounter);
        // The icon shows isActive as it was at bind time and changes only when the row is bound
        // again.
        if(extendedOffersModel.isActive){
            holder.btnUpdate.setImageResource(R.drawable.ic_done_black_24dp);
        }else {
            holder.btnUpdate.setImageResource(R.drawable.ic_clear);
        }
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extendedOffersFragment.deleteItem(extendedOffersModel.id,position);

            }
        });
        // The fragment receives the captured model, a message string from resources and the bound
        // position.
        holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(extendedOffersModel.isActive){
                    extendedOffersFragment.changeOfferStatus(extendedOffersModel,context.getString(R.string.deactivate_offer),position);

                }else {
                    extendedOffersFragment.changeOfferStatus(extendedOffersModel,context.getString(R.string.deactivate_offer),position);

                }

            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extendedOffersFragment.updateOffer(extendedOffersModel);
            }
        });





    }


    @Override
    public int getItemCount() {
        return extendedOffersModels.size();
    }
}
