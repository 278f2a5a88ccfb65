/*
 * Shows a list of delivery delay times in a dialog and reports the one the user taps. newInstance
 * puts the times and the current choice into the fragment's arguments. onCreateView reads them
 * back, moves the current choice to the front and hands the list to DelayTimeAdapter, with this
 * dialog as the click listener. clickedItem turns the tapped Integer into a string, passes it to
 * the GetDeliveryDelayTime callback and closes the dialog.
 */
package com.ixrerio.admin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.DelayTimeAdapter;
import com.ixrerio.admin.fragments.SettingFragment;

import java.util.ArrayList;
import java.util.Collections;

public class SettingDeliveryDelayTimeDialog extends DialogFragment implements DelayTimeAdapter.onTimeClicked {


    private ArrayList<Integer> deliveryDelayTimeList;
    private RecyclerView mRecyclerView;
    private String  selectedTime;
    private SettingFragment settingFragment;

    private Context mContext;

    /**
     * Receives the chosen time. Only newInstance sets it, so it is null in a dialog the framework
     * has recreated.
     */
    private GetDeliveryDelayTime getDelayTime;

    private String userSelectedDeliveryDelaySelectedTime;


    public static SettingDeliveryDelayTimeDialog newInstance(Context context, SettingFragment settingFragment, GetDeliveryDelayTime getDelayTime, ArrayList<Integer> deliveryDelayTimeList,String userSelectedDeliveryDelaySelectedTime) {
        SettingDeliveryDelayTimeDialog settingDeliveryDelayTimeDialog = new SettingDeliveryDelayTimeDialog();
        settingDeliveryDelayTimeDialog.getDelayTime = getDelayTime;
        settingDeliveryDelayTimeDialog.mContext = context;
        settingDeliveryDelayTimeDialog.settingFragment = settingFragment;
        settingDeliveryDelayTimeDialog.userSelectedDeliveryDelaySelectedTime = userSelectedDeliveryDelaySelectedTime;
        settingDeliveryDelayTimeDialog.deliveryDelayTimeList = deliveryDelayTimeList;
        // The list and the selection go in the arguments too, which a dialog the framework
        // recreates (after a rotation, say) still has; the callback is then the parent fragment.
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList("delay_times", deliveryDelayTimeList);
        arguments.putString("selected_time", userSelectedDeliveryDelaySelectedTime);
        settingDeliveryDelayTimeDialog.setArguments(arguments);
        return settingDeliveryDelayTimeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_setting_delay_time_dialog, container, false);
        mRecyclerView = viewRoot.findViewById(R.id.delayTimeRecycler);
        deliveryDelayTimeList = getArguments().getIntegerArrayList("delay_times");
        userSelectedDeliveryDelaySelectedTime = getArguments().getString("selected_time");

        // Sort the times and move the currently selected one to the top
        Collections.sort(deliveryDelayTimeList);
        // indexOf yields an int, so remove(int) drops by position, not by value. Example: times
        // [30, 10, 20] with selection "20" sort to [10, 20, 30]; index 1 is removed, giving [10,
        // 30], and the add below makes [20, 10, 30]. The selection must parse as an integer and be
        // present in the list.
        deliveryDelayTimeList.remove(deliveryDelayTimeList.indexOf(Integer.parseInt(userSelectedDeliveryDelaySelectedTime)));
        deliveryDelayTimeList.add(0,Integer.parseInt(userSelectedDeliveryDelaySelectedTime));


        setRecyclerView();
        return viewRoot;
    }

    /**
     * Builds a window around an empty placeholder layout; DialogFragment later sets the view from
     * onCreateView as its content. The transparent background leaves only that layout's own
     * drawing visible.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        RelativeLayout root = new RelativeLayout(getActivity());

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    private void setRecyclerView()
    {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new DelayTimeAdapter(getContext(), deliveryDelayTimeList,userSelectedDeliveryDelaySelectedTime, this));
    }

    public interface GetDeliveryDelayTime {
        void onGettingDeliveryDelayTime(String time);
    }

    @Override
    public void clickedItem(Integer time) {
        // A tap on 15 yields "15", since the callback takes the time as a string.
        selectedTime = "" + time;
        // After recreation the field is null, so the parent fragment is cast to the interface;
        // that fragment must implement GetDeliveryDelayTime.
        if (getDelayTime == null)
            getDelayTime = (GetDeliveryDelayTime) getParentFragment();
        getDelayTime.onGettingDeliveryDelayTime(selectedTime);
        dismiss();
    }
}
