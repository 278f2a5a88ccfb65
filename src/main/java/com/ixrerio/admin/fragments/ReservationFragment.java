/*
 * Switches a reservations screen between a daily and a monthly view in the child container
 * main_view. bindData shows a new DailyFragment first. Tapping either tab sets isMonthlySelected,
 * and showSelectedTab then restyles both tabs and replaces the child. The monthly view is built
 * from the daily view's mLastSelectedDate. Switching back creates a new DailyFragment and stores
 * it in dailyFragment, so the next switch to monthly reads the date from the instance on screen.
 */
package com.ixrerio.admin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;

public class ReservationFragment extends BaseFragment{
    /**
     * Records which tab was tapped last. Only the click listeners change it.
     */
    private boolean isMonthlySelected;
    private TextView mMonthlyTextView, mDailyTextView;
    private BaseActivity mBaseActivity;
    private View view;
    /**
     * The daily child currently in use. The monthly view reads its mLastSelectedDate.
     */
    private DailyFragment dailyFragment;

    public static ReservationFragment newInstance(){
        return new ReservationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reservation, container, false);
        initData(view);
        bindData();
        // bindData runs before the listeners here, so dailyFragment is already set when a tab can
        // be tapped.
        setViewListeners();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);
        mMonthlyTextView = view.findViewById(R.id.tv_monthly);
        mDailyTextView = view.findViewById(R.id.tv_daily);
    }

    @Override
    public void bindData() {
        super.bindData();
        mBaseActivity = (BaseActivity) getActivity();
        dailyFragment = DailyFragment.newInstance();
        // Fills main_view with the daily view and keeps that instance in dailyFragment.
        getChildFragmentManager().beginTransaction().replace(R.id.main_view, dailyFragment).commit();
    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        mDailyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMonthlySelected = false;
                showSelectedTab();
            }
        });

        mMonthlyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMonthlySelected = true;
                showSelectedTab();
            }
        });
    }

    /**
     * Restyles both tabs for the chosen state, then replaces the child fragment. A tap on the tab
     * already shown still builds a new child.
     */
    private void showSelectedTab() {
        if(isMonthlySelected){
            mMonthlyTextView.setBackground(getResources().getDrawable(R.drawable.monthly_selected_tab));
            mMonthlyTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mDailyTextView.setBackground(getResources().getDrawable(R.drawable.daily_unselected_tab));
            mDailyTextView.setTextColor(getResources().getColor(R.color.white));
            // A new MonthlyFragment starts from the date last chosen in the current daily view.
            getChildFragmentManager().beginTransaction().replace(R.id.main_view, MonthlyFragment.newInstance(dailyFragment.mLastSelectedDate)).commit();
        }else{
            mMonthlyTextView.setBackground(getResources().getDrawable(R.drawable.monthly_unselected_tab));
            mMonthlyTextView.setTextColor(getResources().getColor(R.color.white));
            mDailyTextView.setBackground(getResources().getDrawable(R.drawable.daily_selected_tab));
            mDailyTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            // The assignment inside the call keeps dailyFragment pointing at the daily view now
            // shown.
            getChildFragmentManager().beginTransaction().replace(R.id.main_view, dailyFragment = DailyFragment.newInstance()).commit();
        }
    }
}
