/*
 * Draws a 42-cell month grid and rebuilds its adapter from a clone of currentDate on every
 * updateCalendar call, so currentDate holds the only month state and events the only selection
 * state. The prev/next arrows shift currentDate, redraw, then ask the DailyFragment given to
 * setmReservationFragment for the new month's counts, so that fragment must be set before any
 * arrow tap. A tap on a cell of the shown month makes that day the only event, redraws, rewrites
 * the fragment's title and calls the EventHandler, which must also be set first. Days are always
 * compared as dd/MM/yyyy strings, so the time of day never matters.
 */
package com.ixrerio.admin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.DailyFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Month calendar of the daily reservations screen. Days that are keys of the reservation map get a
 * green dot, the event days (the picked day) are highlighted, prev/next move the month and ask
 * DailyFragment for that month's booking counts, and tapping a day of the shown month retitles
 * the fragment's list and passes the day to the EventHandler.
 */
public class CalendarView extends LinearLayout {

    /**
     * 6 weeks of 7 days, which fits any month at any starting weekday.
     */
    private static final int DAYS_COUNT = 42;

    /**
     * Default title pattern, the full month name and four-digit year, used when the layout gives
     * no format attribute.
     */
    private static final String DATE_FORMAT = "MMMM yyyy";

    /**
     * Formats both the event days and the mReservationList keys.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

    private TextView txtDate;
    private TextView preMonth;
    private TextView nextMonth;
    private GridView grid;

    private String dateFormat;

    /**
     * Only the month and year of this value decide what is drawn; Calendar.add on MONTH clamps its
     * day to the target month's length.
     */
    private Calendar currentDate = Calendar.getInstance();

    /**
     * Days to highlight, matched by formatted day rather than exact instant; updateCalendar(null)
     * makes this null, which isEventDay tolerates.
     */
    private HashSet<Date> events = new HashSet<>();

    private EventHandler eventHandler;

    private DailyFragment mReservationFragment;

    /**
     * Starts empty so the adapter's containsKey works before any booking data is set.
     */
    private Map<String, String> mReservationList = new HashMap<>();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.control_calendar, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        try {
            // first attribute of the CalendarView styleable holds the title format
            dateFormat = ta.getString(0);
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        } finally {
            ta.recycle();
        }
        txtDate = findViewById(R.id.calendar_date_display);
        preMonth = findViewById(R.id.tv_pre);
        nextMonth = findViewById(R.id.tv_next);
        grid = findViewById(R.id.calendar_grid);
        ImageView btnPrev = findViewById(R.id.calendar_prev_button);
        ImageView btnNext = findViewById(R.id.calendar_next_button);
        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date date = (Date) parent.getItemAtPosition(position);
                // Cells of neighbouring months are drawn blank, so taps on them are ignored rather
                // than picking a day the user cannot see.
                if (isShownMonth(date))
                    onDayClick(date);
            }
        });
        // Draws the current month at once, with no highlight and no dots, before any setter has
        // run.
        updateCalendar();
    }

    public void setmReservationFragment(DailyFragment mReservationFragment) {
        this.mReservationFragment = mReservationFragment;
    }

    /**
     * Replaces the booking map; its "dd/MM/yyyy" keys are the days that get a dot.
     */
    public void setmReservationList(Map<String, String> reservationList) {
        mReservationList = reservationList;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Redraws the shown month, keeping the event days.
     */
    public void updateCalendar() {
        updateCalendar(events);
    }

    /**
     * Redraws the shown month with the given days highlighted.
     */
    public void updateCalendar(HashSet<Date> events) {
        // Stored before drawing because the adapter reads this.events through isEventDay as each
        // cell is bound.
        this.events = events;
        ArrayList<Date> cells = new ArrayList<>();
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday-first grid: step back to the Sunday on or before the 1st.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        // Fills 42 consecutive days from that Sunday; the tail spills into the next month and is
        // blanked by the adapter.
        while (cells.size() < DAYS_COUNT) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A new adapter each time rebinds every cell, so highlight and dot changes show without
        // any change notification.
        grid.setAdapter(new CalendarAdapter(getContext(), cells));

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        txtDate.setText(sdf.format(currentDate.getTime()));
        SimpleDateFormat monthName = new SimpleDateFormat("MMMM");
        preMonth.setText(monthName.format(monthFromShown(-1)));
        nextMonth.setText(monthName.format(monthFromShown(1)));
    }

    /**
     * Day 1 of the month that lies the given number of months from the shown one; only its month
     * name is used, for the arrow labels.
     */
    private Date monthFromShown(int months) {
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * Shows the previous or next month and loads its booking dots.
     */
    private void changeMonth(int months) {
        // The year rolls over with the month: -1 from January gives December of the year before.
        currentDate.add(Calendar.MONTH, months);
        updateCalendar();
        // The new month is drawn first with the current map's dots; its own counts come only
        // through this fragment call.
        mReservationFragment.callReservationCount(currentDate.getTime());
    }

    private void onDayClick(Date date) {
        // A one-day set replaces the former selection, so after a tap exactly one day is
        // highlighted.
        HashSet<Date> days = new HashSet<>();
        days.add(date);
        updateCalendar(days);
        // Resetting the title also drops a "Reservation not found" suffix left by the last day.
        String title = isToday(date) ? "Today's Bookings" : "Bookings";
        // MMM dd gives the short month name and a two-digit day, so the 5th shows as 05.
        mReservationFragment.mTodayOrder.setText(title + " / " + new SimpleDateFormat("MMM dd").format(date));
        // Called last, once the highlight and title already show the picked day.
        eventHandler.onDaySelected(date);
    }

    /**
     * The 42 cells span at most three consecutive months, each with a different MONTH value, so
     * comparing the month alone picks out the shown month's cells.
     */
    private boolean isShownMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH);
    }

    /**
     * Compares dd/MM/yyyy strings, so any time on the current calendar day counts as today.
     */
    private boolean isToday(Date date) {
        return formatter.format(date).equals(formatter.format(new Date()));
    }

    /**
     * Compares formatted days instead of using Date.equals, so an event Date matches a cell on the
     * same calendar day whatever its time.
     */
    private boolean isEventDay(Date date) {
        if (events != null) {
            for (Date event : events) {
                if (formatter.format(event).equals(formatter.format(date)))
                    return true;
            }
        }
        return false;
    }

    private class CalendarAdapter extends ArrayAdapter<Date> {

        CalendarAdapter(Context context, ArrayList<Date> days) {
            super(context, R.layout.control_calendar_day, days);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Date date = getItem(position);
            // A recycled cell is reused; each branch below resets the text and both backgrounds,
            // so nothing from the day it showed before remains.
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.control_calendar_day, parent, false);
            TextView textView = view.findViewById(R.id.tv_date);
            View greenDot = view.findViewById(R.id.green_dot);
            if (!isShownMonth(date)) {
                // Days of the neighbouring months stay blank.
                textView.setText("");
                textView.setBackgroundResource(R.drawable.transparent_dot);
                greenDot.setBackgroundResource(R.drawable.transparent_dot);
                return view;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            textView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            boolean picked = isEventDay(date);
            // Today is marked by its text colour when not picked and gets the filled
            // curruntdate_bg with white text only while picked.
            if (isToday(date)) {
                textView.setBackgroundResource(picked ? R.drawable.curruntdate_bg : R.drawable.transparent_dot);
                textView.setTextColor(getResources().getColor(picked ? R.color.white : R.color.current_date_bg));
            } else {
                textView.setBackgroundResource(picked ? R.drawable.date_bg : R.drawable.transparent_dot);
                textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // The dot depends only on whether the day's dd/MM/yyyy string is a key of the map; the
            // map's values are never read here.
            greenDot.setBackgroundResource(mReservationList.containsKey(formatter.format(date))
                    ? R.drawable.green_dot : R.drawable.transparent_dot);
            return view;
        }
    }

    /**
     * Implemented by the screen that hosts the calendar; it receives the cell's Date for each tap
     * on a day of the shown month.
     */
    public interface EventHandler {
        void onDaySelected(Date date);
    }
}
