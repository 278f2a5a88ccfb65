/*
 * Lists promotional offers in a RecyclerView and lets the admin filter them by item name, delete
 * one, toggle its status or open it for editing. The full list is kept in promoOffersModels and
 * rows are bound from promoOffersModelsDisplay. Both fields refer to the same list until
 * ReferenceFilter publishes a result and replaces the display list. Delete and status clicks go to
 * the owning PromosFragment, while the used-count and edit clicks start activities with the offer
 * data as extras. Server dates and times are parsed and reformatted on each bind.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.EditPromoActivity;
import com.ixrerio.admin.activity.UsersListActivity;
import com.ixrerio.admin.fragments.PromosFragment;
import com.ixrerio.admin.model.OfferDetails;
import com.ixrerio.admin.model.PromoOfferModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PromoOffersAdapter extends RecyclerView.Adapter<PromoOffersAdapter.MyViewHolder> implements Filterable {
    Context context;
    /**
     * Full list; filtering reads only from it, and delete indexes refer to it.
     */
    ArrayList<PromoOfferModel> promoOffersModels;
    /**
     * List the rows are bound from and counted by; each published filter result replaces it.
     */
    ArrayList<PromoOfferModel> promoOffersModelsDisplay;
    /**
     * The two date formats use patterns from string resources, one to parse server dates and one
     * to show them.
     */
    SimpleDateFormat simpleDateFormat, simpleDateFormatShow, timeFormatServer, timeFormatServerShow;
    PromosFragment promoOffersFragment;
    private ReferenceFilter referenceFilter;
    /**
     * Last non-empty filter pattern, trimmed and upper-cased; it starts as "All".
     */
    private String filter_value = "All";

    public PromoOffersAdapter(Context context, ArrayList<PromoOfferModel> promoOffersModels, PromosFragment promoOffersFragment) {
        this.context = context;
        this.promoOffersModels = promoOffersModels;
        simpleDateFormat = new SimpleDateFormat(context.getString(R.string.dd_mm_yyyy));
        simpleDateFormatShow = new SimpleDateFormat(context.getString(R.string.mm_dd_yyyy));
        this.promoOffersFragment = promoOffersFragment;
        this.timeFormatServer = new SimpleDateFormat("HH:mm:ss");
        this.timeFormatServerShow = new SimpleDateFormat("HH:mm");
        // This is the same list reference as the full list, so until a filter publishes, changes
        // to promoOffersModels show up in the display list too.
        this.promoOffersModelsDisplay = promoOffersModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_promo_offers, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final PromoOfferModel promoOfferModel = promoOffersModelsDisplay.get(position);
        holder.txtItemName.setText("Item name : " + promoOfferModel.item_name);

        // An empty used-count empties the view, so a recycled row shows no other offer's count.
        if (!promoOfferModel.offerUsedCount.equalsIgnoreCase("")) {
            holder.txtUsedCount.setText(context.getString(R.string.offer_used_) + promoOfferModel.offerUsedCount);
        } else {
            holder.txtUsedCount.setText("");
        }
        // The used-count text opens the user list for this offer, passing its userList and a
        // string resource as extras.
        holder.txtUsedCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, UsersListActivity.class).putExtra("conditional_param", promoOfferModel.userList).putExtra("extra_param", context.getString(R.string.promo_used_by_users)));
            }
        });
        holder.txtDetails.setText(promoOfferModel.description);

        // A ParseException anywhere in this block skips every step after it, including the timing
        // section, and is only logged.
        try {
            // Both dates must be present before either is shown; otherwise both date views are
            // hidden.
            if (promoOfferModel.offer_start_date != null && !promoOfferModel.offer_start_date.isEmpty() && promoOfferModel.offer_end_date != null && !promoOfferModel.offer_end_date.isEmpty()) {
                holder.txtStartDate.setVisibility(View.VISIBLE);
                holder.txtEndDate.setVisibility(View.VISIBLE);
                java.util.Date date_start_date = simpleDateFormat.parse(promoOfferModel.offer_start_date);
                java.util.Date date_end_date = simpleDateFormat.parse(promoOfferModel.offer_end_date);

                holder.txtStartDate.setText("Start Date :" + simpleDateFormatShow.format(date_start_date));
                holder.txtEndDate.setText("End Date :" + simpleDateFormatShow.format(date_end_date));
            } else {
                holder.txtStartDate.setVisibility(View.GONE);
                holder.txtEndDate.setVisibility(View.GONE);
            }
            if (promoOfferModel.offer_start_time != null && !promoOfferModel.offer_start_time.isEmpty() &&
                    promoOfferModel.offer_end_time != null && !promoOfferModel.offer_end_time.isEmpty()) {
                // The time is parsed as "HH:mm:ss" and shown as "HH:mm", dropping the seconds,
                // e.g. "09:30:00" shows "09:30".
                java.util.Date date_start_time = timeFormatServer.parse(promoOfferModel.offer_start_time);
                java.util.Date date_end_time = timeFormatServer.parse(promoOfferModel.offer_end_time);
                holder.txtTiming.setVisibility(View.VISIBLE);
                holder.txtTiming.setText("Timing " + timeFormatServerShow.format(date_start_time) + " to " + timeFormatServerShow.format(date_end_time));
            } else {
                holder.txtTiming.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.txtUnit.setText("Unit :" + promoOfferModel.unit);

        // The status button's icon follows is_active: ic_done_black_24dp when active, ic_clear
        // otherwise.
        if (promoOfferModel.is_active) {
            holder.btnUpdate.setImageResource(R.drawable.ic_done_black_24dp);
        } else {
            holder.btnUpdate.setImageResource(R.drawable.ic_clear);
        }


        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index in promoOffersModels, which the fragment removes from, not the
                // position in the displayed (filtered) list.
                promoOffersFragment.deleteItem(promoOfferModel.id, promoOffersModels.indexOf(promoOfferModel));
            }
        });
        holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the offer, this row's status button and a string resource to the fragment.
                promoOffersFragment.changePromoStatus(promoOfferModel, holder.btnUpdate, context.getString(R.string.deactivate_offer));
            }
        });

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditPromoActivity.class);
                // The whole offer travels as the "obj" extra, so putExtra accepts it only because
                // PromoOfferModel is Serializable or Parcelable.
                intent.putExtra("obj", promoOfferModel);
                context.startActivity(intent);
            }
        });

        // With two or more offered items every name, including the last, is followed by ", ", so A
        // and B give "Offered Items : A, B, "; a single item has no separator.
        if (promoOfferModel.offerDetails != null && promoOfferModel.offerDetails.size() > 0) {
            String item = "Offered Items : ";
            for (OfferDetails offerDetails : promoOfferModel.offerDetails) {
                if(promoOfferModel.offerDetails.size() > 1) {
                    item += offerDetails.item_name +", ";
                }else{
                    item += offerDetails.item_name;
                }
            }
            holder.txtOfferedItems.setText(item);
            holder.txtOfferedItems.setVisibility(View.VISIBLE);
        }else{
            holder.txtOfferedItems.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (!filter_value.equals("All")) {
            return promoOffersModelsDisplay.size();
        } else {
            return promoOffersModelsDisplay.size();
        }
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused after that.
        if (referenceFilter == null) {
            referenceFilter = new ReferenceFilter();
        }
        return referenceFilter;
    }

    private class ReferenceFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint publishes the full list itself, not a copy.
            if (constraint != null && constraint.length() != 0) {
                // Matching ignores case but needs the whole item name, so " pizza " matches
                // "Pizza" but not "Pizza Slice"; the pattern "All" copies every offer into a new
                // list.
                String filterPattern = constraint.toString().trim().toUpperCase();
                // This field is written from performFiltering, which the Filter framework runs on
                // a worker thread.
                filter_value = filterPattern;
                ArrayList<PromoOfferModel> filteredList = new ArrayList<>();
                for (PromoOfferModel promoOffer : promoOffersModels) {
                    if (filterPattern.equalsIgnoreCase("All")) {
                        filteredList.add(promoOffer);
                    } else {
                        if (filterPattern.equalsIgnoreCase(promoOffer.item_name)) {
                            filteredList.add(promoOffer);
                        }
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                results.values = promoOffersModels;
                results.count = promoOffersModels.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The results are cast back to the list type built in performFiltering;
            // notifyDataSetChanged then rebinds every visible row.
            promoOffersModelsDisplay = (ArrayList<PromoOfferModel>) results.values;
            notifyDataSetChanged();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDetails, txtItemName, txtUnit, txtStartDate, txtEndDate, txtTiming, txtUsedCount, txtOfferedItems;
        ImageButton btnDelete, btnUpdate, btnEdit;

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
            txtTiming = view.findViewById(R.id.txt_timing);
            txtUsedCount = view.findViewById(R.id.txt_used_count);
            txtOfferedItems = view.findViewById(R.id.txt_offered_items);
        }
    }
}
