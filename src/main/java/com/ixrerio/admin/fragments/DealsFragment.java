/*
 * Shows the admin's deal lists under a spinner of deal types and opens the matching add screen
 * from the add text. bindData fills the spinner from the dashboard permissions held by UserData.
 * The spinner listener swaps the child fragment in the container and records a key. The add text's
 * click handler reads that key to choose which activity to start. initData must run before
 * bindData and setViewListeners, because both use the views it looks up.
 */
package com.ixrerio.admin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddCouponActivity;
import com.ixrerio.admin.activity.AddExtendedOfferActivity;
import com.ixrerio.admin.activity.AddPromoActivity;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.model.DashboardResponseModel;
import com.ixrerio.admin.model.UserData;

import java.util.ArrayList;

public class DealsFragment extends BaseFragment implements View.OnClickListener {
    
    private View view;
    Spinner spinnerType;
    private BaseActivity mBaseActivity;
    private TextView mSelectedAddText;
    /**
     * Key read by onClick, set only by the spinner listener: the selected label for Promos and
     * Extended Offer, or the R.string.add text for any other entry, Coupons included.
     */
    private String mSelectedSpinnerAddText;
    
    public static DealsFragment newInstance() {
        return new DealsFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_deals, container, false);
        initData(view);
        bindData();
        setViewListeners();
        return view;
    }
    
    
    @Override
    public void initData(View view) {
        super.initData(view);
        spinnerType = view.findViewById(R.id.spinner);
        mSelectedAddText = view.findViewById(R.id.tv_add);
        mBaseActivity = (BaseActivity) getActivity();
        // Coupons fills the container before the spinner reports its first selection, which then
        // replaces it with the fragment for the first listed type. Each type's list lives in this
        // fragment's own manager, so it goes with Deals, and is restored inside it after a turn.
        getChildFragmentManager().beginTransaction().replace(R.id.container, CouponsFragment.newInstance()).commit();
        
        
    }
    
    @Override
    public void bindData() {
        super.bindData();
        // Each allowed flag appends one label in a fixed order. With only promotions and extended
        // offers allowed, the list is Promos then Extended Offer, so the first selection shows
        // PromosFragment.
        DashboardResponseModel dashboardResponseModel = UserData.getInstance().getDashboardResponseModel();
        
        ArrayList<String> dealTypes = new ArrayList<>();
        
        if (dashboardResponseModel.isCouponAllow)
            dealTypes.add("Coupons");
        
        if (dashboardResponseModel.isPromotionAllow)
            dealTypes.add("Promos");
        
        if (dashboardResponseModel.isItemOffersAllow)
            dealTypes.add("Extended Offer");
        
        // These label strings are also the values the listener and onClick compare against, so
        // changing one here needs the same change in both.
        spinnerType.setAdapter(new ArrayAdapter<>(
                getActivity(), R.layout.spinner_textview, R.id.text1, dealTypes));
    }
    
    @Override
    public void setViewListeners() {
        super.setViewListeners();
        
        mSelectedAddText.setOnClickListener(this);
        
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                
                // Any label other than Promos or Extended Offer, which here can only be Coupons,
                // falls through to the else branch and shows CouponsFragment.
                if (spinnerType.getSelectedItem().toString().equalsIgnoreCase("Promos")) {
                    
                    mSelectedSpinnerAddText = spinnerType.getSelectedItem().toString();
                    
                    getChildFragmentManager().beginTransaction().replace(R.id.container, PromosFragment.newInstance()).commit();
                } else if (spinnerType.getSelectedItem().toString().equalsIgnoreCase("Extended Offer")) {
                    
                    mSelectedSpinnerAddText = spinnerType.getSelectedItem().toString();
                    
                    getChildFragmentManager().beginTransaction().replace(R.id.container, ExtendedOffersFragment.newInstance()).commit();
                } else {
                    
                    // Coupons stores the add string resource rather than its label, so onClick
                    // keys the coupon screen on that text.
                    mSelectedSpinnerAddText = getString(R.string.add);
                    
                    getChildFragmentManager().beginTransaction().replace(R.id.container, CouponsFragment.newInstance()).commit();
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            
            }
        });
        
    }
    
    @Override
    public void onClick(View v) {
        
        // The string switch matches exactly, so case matters. Promos and Extended Offer open their
        // add screens, and the coupon screen opens only when the stored add text is exactly ADD. A
        // key that matches no case starts nothing.
        switch (mSelectedSpinnerAddText){
            
            case "Promos":
                
                getActivity().startActivity(new Intent(getActivity(), AddPromoActivity.class));
                
                break;
                
            case "Extended Offer":
    
                getActivity().startActivity(new Intent(getActivity(), AddExtendedOfferActivity.class));
                
                break;
                
            case "ADD":
    
                 getActivity().startActivity(new Intent(getActivity(), AddCouponActivity.class));
                
                break;
        }
    }
}
