/*
 * Presents the pick-up delay times in a dialog and hands the tapped one back as a string. The
 * times and the current selection travel through the fragment's arguments. onCreateView sorts
 * them, puts the current selection first and binds them to a DelayTimeAdapter that calls back into
 * clickedItem. That method reports the choice through GetPickUpDelayTime and dismisses the dialog.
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

public class SettingPickUpDelayTimeDialog extends DialogFragment implements DelayTimeAdapter.onTimeClicked {


    private ArrayList<Integer> delayTimeList;
    private RecyclerView mRecyclerView;
    private String  selectedTime;
    private SettingFragment settingFragment;
    private String userSelectedPickUpDelaySelectedTime;

    
    private Context mContext;

    /**
     * Set only by newInstance; clickedItem falls back to the parent fragment when it is null.
     */
    private GetPickUpDelayTime getDelayTime;


    public static SettingPickUpDelayTimeDialog newInstance(Context context, SettingFragment settingFragment, GetPickUpDelayTime getDelayTime,ArrayList<Integer> delayTimeList,String userSelectedPickUpDelaySelectedTime) {
        SettingPickUpDelayTimeDialog settingPickUpDelayTimeDialog = new SettingPickUpDelayTimeDialog();
        settingPickUpDelayTimeDialog.getDelayTime = getDelayTime;
        settingPickUpDelayTimeDialog.mContext = context;
        settingPickUpDelayTimeDialog.settingFragment = settingFragment;
        settingPickUpDelayTimeDialog.delayTimeList = delayTimeList;
        settingPickUpDelayTimeDialog.userSelectedPickUpDelaySelectedTime = userSelectedPickUpDelaySelectedTime;
        // The list and the selection go in the arguments too, which a dialog the framework
        // recreates (after a rotation, say) still has; the callback is then the parent fragment.
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList("delay_times", delayTimeList);
        arguments.putString("selected_time", userSelectedPickUpDelaySelectedTime);
        settingPickUpDelayTimeDialog.setArguments(arguments);
        return settingPickUpDelayTimeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_setting_delay_time_dialog, container, false);
        mRecyclerView = viewRoot.findViewById(R.id.delayTimeRecycler);
        delayTimeList = getArguments().getIntegerArrayList("delay_times");
        userSelectedPickUpDelaySelectedTime = getArguments().getString("selected_time");


        // Sort the times and move the currently selected one to the top
        Collections.sort(delayTimeList);
        // Because indexOf returns an int, remove works by position. Example: [5, 25, 15] with
        // selection "15" sorts to [5, 15, 25]; the item at index 1 is dropped and then re-inserted
        // at 0, giving [15, 5, 25]. The selection string must be numeric and must occur in the
        // list.
        delayTimeList.remove(delayTimeList.indexOf(Integer.parseInt(userSelectedPickUpDelaySelectedTime)));
        delayTimeList.add(0,Integer.parseInt(userSelectedPickUpDelaySelectedTime));

        
        setRecyclerView();
        return viewRoot;
    }

    /**
     * Creates the window with an empty placeholder root, which DialogFragment replaces with the
     * view from onCreateView. The transparent background removes the default window frame behind
     * that view.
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
        mRecyclerView.setAdapter(new DelayTimeAdapter(getContext(), delayTimeList,userSelectedPickUpDelaySelectedTime, this));
    }

    public interface GetPickUpDelayTime {
        void onGettingPickUpDelayTime(String time);
    }



    @Override
    public void clickedItem(Integer time) {
        selectedTime = "" + time;
        // Null here means the dialog was recreated without newInstance, so the parent fragment
        // must implement GetPickUpDelayTime.
        if (getDelayTime == null)
            getDelayTime = (GetPickUpDelayTime) getParentFragment();
        // The dialog closes right after reporting, so each tap reports exactly one time.
        getDelayTime.onGettingPickUpDelayTime(selectedTime);
        dismiss();
    }
}
