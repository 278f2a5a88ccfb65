package com.ixrerio.admin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.StoreResponseModel;

import java.util.ArrayList;

/**
 * Lists stores for picking one location. A single selection is kept by remembering the last
 * checked RadioButton, and the chosen index for rows bound again.
 */
public class ChooseLocationAdapter extends RecyclerView.Adapter<ChooseLocationAdapter.MyViewHolder> {
    ArrayList<StoreResponseModel> storeResponseModels;
    Context mContext;
    MyViewHolder selectedViewHolder;
    private RadioButton previousRadioButton;
    RecyclerGesture recyclerGesture;
    private int selectedIndex = -1;

    public ChooseLocationAdapter(Context mContext, ArrayList<StoreResponseModel> storeResponseModels, RecyclerGesture recyclerGesture) {
        this.mContext = mContext;
        this.storeResponseModels = storeResponseModels;
        this.recyclerGesture = recyclerGesture;
    }

    @Override
    public ChooseLocationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_location_row, parent, false);
        return new ChooseLocationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtLocName.setText(storeResponseModels.get(position).storeName);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only forwards the holder, position and store to recyclerGesture. The radio
                // button changes only when setSelected is called.
                recyclerGesture.onRecyclerItemClick(holder, position, storeResponseModels.get(position));
            }
        });
        // Address and zipcode are joined by a comma with no space.
        holder.txtLocAddress.setText(storeResponseModels.get(position).address + "," + storeResponseModels.get(position).zipcode);
        holder.txtLocationPhone.setText(storeResponseModels.get(position).phone);
        // A recycled holder keeps its button's state: only the chosen store's row is checked, and
        // it is the button the next choice unchecks.
        holder.radioButton.setChecked(position == selectedIndex);
        if (position == selectedIndex) previousRadioButton = holder.radioButton;
    }

    @Override
    public int getItemCount() {
        return storeResponseModels.size();
    }

    /**
     * Unchecks the previously checked button, then checks the new one. The checked state lives on
     * the RadioButton view itself; onBindViewHolder sets it again from selectedIndex. Passing null
     * unchecks the previous button without checking another.
     */
    public void setSelected(RecyclerView.ViewHolder viewholder) {
        this.selectedViewHolder = (MyViewHolder) viewholder;

        if (previousRadioButton != null)
            previousRadioButton.setChecked(false);

        if (selectedViewHolder != null) {
            selectedViewHolder.radioButton.setChecked(true);
            previousRadioButton = selectedViewHolder.radioButton;
        }

    }

    public MyViewHolder getSelectedViewHolder() {
        return selectedViewHolder;
    }


    /**
     * Resets selectedIndex to -1 only if a button had been checked. The stored holder returned by
     * getSelectedViewHolder is not cleared.
     */
    public void clearSelection() {
        if (previousRadioButton != null) {
            previousRadioButton.setChecked(false);
            selectedIndex = -1;
        }
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtLocName;
        RadioButton radioButton;
        LinearLayout linearLayout;
        public TextView txtLocAddress, txtLocationTiming, txtLocationPhone;

        public MyViewHolder(View view) {
            super(view);
            txtLocName = view.findViewById(R.id.txtLocationName);
            radioButton = view.findViewById(R.id.radio_button);
            linearLayout = view.findViewById(R.id.main_layout);
            txtLocAddress = view.findViewById(R.id.txtLocationAddress);
            txtLocationTiming = view.findViewById(R.id.txtLocationTiming);
            txtLocationPhone = view.findViewById(R.id.txtLocationPhone);

        }
    }
}
