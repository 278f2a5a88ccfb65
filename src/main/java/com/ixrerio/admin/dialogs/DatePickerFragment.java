/*
 * Date picker dialog that reports the chosen day through TimeSetListener. The two-argument
 * constructor stores the date in the arguments and links a fragment listener as the target.
 * onCreateDialog reads the date back, and onDateSet builds the Calendar and finds a listener if
 * the field was lost.
 */
package com.ixrerio.admin.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.ixrerio.admin.interfaces.TimeSetListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows a DatePickerDialog and hands the picked day to the TimeSetListener as a Calendar. A non-null
 * date is both the day the picker opens on and the earliest day it allows; with null it opens on
 * today without a limit. The date is kept in the arguments and a listening fragment as the target,
 * so the platform can recreate the picker (after a rotation, say); the listener is then that
 * target, or else the activity.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private TimeSetListener timeSetListener;

    /**
     * Needed so the platform can recreate the fragment. The listener then comes from the target
     * fragment or the activity.
     */
    public DatePickerFragment() {
    }

    public DatePickerFragment(TimeSetListener timeSetListener, Date minDate) {
        this.timeSetListener = timeSetListener;
        Bundle arguments = new Bundle();
        // The date is stored even when null, which onCreateDialog treats as having no date.
        arguments.putSerializable("min_date", minDate);
        setArguments(arguments);
        if (timeSetListener instanceof Fragment) {
            setTargetFragment((Fragment) timeSetListener, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Date minDate = (Date) getArguments().getSerializable("min_date");
        Calendar calendar = Calendar.getInstance();
        if (minDate != null)
            calendar.setTime(minDate);
        // Months are zero-based in both Calendar and the dialog, so they pass through unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate != null)
            datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Only the day is set, so the time of day stays at the current time.
        calendar.set(year, month, dayOfMonth);
        if (timeSetListener == null) {
            // When there is no target fragment, the activity must implement TimeSetListener or
            // this cast fails.
            timeSetListener = (TimeSetListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        }
        timeSetListener.onTimeSet(calendar);
    }
}
