/*
 * Base fragment whose subclasses call initData with their inflated view to get a Utility helper, a
 * non-cancelable SpotsDialog and an ApiInterface service before using them. setViewListeners and
 * bindData are empty hooks for subclasses to override. The four fragment helpers commit
 * transactions to either this fragment's child manager or its parent's, always adding to the back
 * stack with the fragment's class name as tag.
 */
package com.ixrerio.admin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ixrerio.admin.R;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.network.ApiInterface;
import com.ixrerio.admin.utils.Utility;

import dmax.dialog.SpotsDialog;

public class BaseFragment extends Fragment {
    public Utility utility;
    public SpotsDialog dialog;
    public ApiInterface apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * utility, dialog and apiService stay null until this runs; the view argument is not used
     * here.
     */
    public void initData(View view) {
        utility = new Utility(getContext());
        dialog = new SpotsDialog(getContext(), R.style.Custom);
        // The dialog cannot be closed by back press or outside touch, so whoever shows it must
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        apiService = ApiClient.createService(ApiInterface.class);
    }

    public void setViewListeners() {

    }

    public void bindData() {

    }

    /**
     * Pops the activity's own back stack, not the child stack; any exception, such as from a null
     * activity after detach, is printed and swallowed.
     */
    public void finish() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses this fragment's child manager, so the container must be inside this fragment's view.
     */
    public void  addFagment(int containerlayoutId, Fragment fragment){
        getChildFragmentManager().beginTransaction().addToBackStack(null)
                .add(containerlayoutId, fragment, fragment.getClass().getName()).commit();
    }
    public void replaceFagment(int containerlayoutId, Fragment fragment){
        getChildFragmentManager().beginTransaction().addToBackStack(null)
                .replace(containerlayoutId, fragment, fragment.getClass().getName()).commit();
    }
    /**
     * Uses the parent fragment's child manager; on a fragment with no parent, getParentFragment
     * returns null and this throws.
     */
    public void addChildFagment(int containerlayoutId, Fragment fragment){
        getParentFragment().getChildFragmentManager().beginTransaction().addToBackStack(null)
                .add(containerlayoutId, fragment, fragment.getClass().getName()).commit();
    }
    public void replaceChildFagment(int containerlayoutId, Fragment fragment){
        getParentFragment().getChildFragmentManager().beginTransaction().addToBackStack(null)
                .replace(containerlayoutId, fragment, fragment.getClass().getName()).commit();
    }

    /**
     * Returns false when the child back stack holds one entry or none, leaving back handling to
     * the caller. Otherwise it pops one child entry and returns true.
     */
    public boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() <= 1){
            return false;
        } else {
            fm.popBackStack();
            return true;
        }
    }
}
