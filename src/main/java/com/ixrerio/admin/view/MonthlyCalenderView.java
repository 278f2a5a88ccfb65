/*
 * Draws a month grid of day cells with labels for the months on either side. It marks today, the
 * selected day and any day found in a reservation map. initControl inflates the layout, reads the
 * title format, binds the child views, wires the previous and next buttons, and draws once; each
 * later change goes through updateCalendar, which builds 42 cells from currentDate and installs a
 * new CalendarAdapter. The adapter reads state held on the view (mSelectedDate, isToday,
 * currentDate, mReservationList) for each cell, and its click handler writes mSelectedDate and
 * isToday before redrawing. Month changes and day clicks are passed to the registered event
 * handler.
 */
package com.ixrerio.admin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.MonthlyFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MonthlyCalenderView extends LinearLayout {
    // internal components
    private LinearLayout header;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;
    private TextView preMonth;
    private TextView nextMonth;
    private GridView grid;

    /**
     * Six weeks of seven days, enough to hold any month whatever weekday its first day falls on.
     */
    private static final int DAYS_COUNT = 42;

    private static final String DATE_FORMAT = "MMMM yyyy";

    /**
     * Shared key format: mSelectedDate and the keys of mReservationList are compared against dates
     * formatted with this pattern, so both must use dd/MM/yyyy.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

    private String dateFormat;

    /**
     * Its month and year pick the shown month; updateCalendar works on a clone, so only
     * showMonthOf and the two buttons move it.
     */
    private Calendar currentDate = Calendar.getInstance();

    private CalendarView.EventHandler eventHandler = null;

    /**
     * The selected day as a dd/MM/yyyy string, set to today at init and rewritten by each cell
     * click.
     */
    private String mSelectedDate;
    /**
     * While true, today's cell gets the filled highlight; once another day is clicked it gets a
     * plain style in the today text colour.
     */
    private boolean isToday=true;
    private boolean inShownMonth;

    Date today;

    /**
     * Keys are dates in dd/MM/yyyy form; only key presence is checked when drawing, and the values
     * are not read here.
     */
    public Map<String, String> mReservationList = new HashMap<>();

    /**
     * Does not call initControl, so no layout is inflated and the child view fields stay null;
     * updateCalendar and showMonthOf need one of the attribute constructors.
     */
    public MonthlyCalenderView(Context context) {
        super(context);
    }

    public MonthlyCalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context, attrs);
    }

    public  MonthlyFragment mReservationFragment;

    /**
     * Replaces the map read when marking reserved days.
     */
    public void setmReservationList(Map<String, String >reservationList) {
        // The map is kept by reference and read while cells are drawn, so changes to it show only
        // after the next redraw.
        mReservationList = reservationList;
    }


    /** Shows the month of this day. */
    public void showMonthOf(Date date) {
        // The grid and titles use only the month and year of the given date, but its time still
        // counts in the next button's comparison.
        currentDate.setTime(date);
        updateCalendar();
    }

    public void setmReservationFragment(MonthlyFragment mReservationFragment) {
        this.mReservationFragment = mReservationFragment;
    }

    public MonthlyCalenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(context, attrs);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs) {
        // Order matters: the layout is inflated before any view lookup, mSelectedDate is set
        // before the first draw because getView reads it, and updateCalendar runs last since it
        // needs the grid, the title and both month labels.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);
        mSelectedDate = formatter.format(new Date());

        loadDateFormat(attrs);
        assignUiElements();
        assignClickHandlers();

        updateCalendar();
    }

    private void loadDateFormat(AttributeSet attrs) {
        // The TypedArray must be recycled, which the finally block does even if reading the
        // attribute fails.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);

        try {
            // first attribute of the CalendarView styleable holds the title format
            dateFormat = ta.getString(0);
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        } finally {
            ta.recycle();
        }
    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        header = findViewById(R.id.calendar_header);
        btnPrev = findViewById(R.id.calendar_prev_button);
        btnNext = findViewById(R.id.calendar_next_button);
        txtDate = findViewById(R.id.calendar_date_display);
        preMonth = findViewById(R.id.tv_pre);
        nextMonth = findViewById(R.id.tv_next);
        grid = findViewById(R.id.calendar_grid);
        // The header, the grid and the container all start hidden, and nothing in this class makes
        // them visible again.
        findViewById(R.id.relative).setVisibility(GONE);
        grid.setVisibility(GONE);
        header.setVisibility(GONE);
    }

    private void assignClickHandlers() {
        // add one month and refresh UI
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding zero months leaves calendar at the present instant. Next advances only
                // while the shown time is not after now: from today one click moves a month ahead,
                // after which shown exceeds now and further clicks do nothing.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, 0);
                long now = calendar.getTimeInMillis();
                long shown = currentDate.getTimeInMillis();
                if (shown<=now) {
                   // The redraw sets inShownMonth again for each cell from the cell's own month.
                   inShownMonth = false;
                    currentDate.add(Calendar.MONTH, 1);
                    updateCalendar();
                    // Needs a handler from setEventHandler; with none set this call throws
                    // NullPointerException. The date passed is currentDate's full time, not the
                    // first of the month.
                    eventHandler.onDaySelected(currentDate.getTime());
                }
            }
        });

        // subtract one month and refresh UI
        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike next, going back has no limit.
                inShownMonth = false;
                currentDate.add(Calendar.MONTH, -1);
                updateCalendar();
                eventHandler.onDaySelected(currentDate.getTime());
            }
        });
    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar() {
        updateCalendar(null);
    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar(HashSet<Date> events) {
        ArrayList<Date> cells = new ArrayList<>();
        Calendar calendar = (Calendar)currentDate.clone();

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so a month whose 1st is a Wednesday (4) gives 3, and the
        // grid starts on the Sunday three days earlier; a 1st on a Sunday gives 0 and no leading
        // days.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

        // fill cells
        while (cells.size() < DAYS_COUNT) {
            // Filling continues past the month's end into the next month until 42 cells exist;
            // getView blanks both leading and trailing cells.
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
        grid.setAdapter(new CalendarAdapter(getContext(), cells, events));

        // update title
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // Only the text before the first space is kept, so the default pattern shows the month
        // name without the year.
        txtDate.setText(sdf.format(currentDate.getTime()).split(" ")[0]);
        // The labels drop the year, so the year getFirstOfMonth lands on is not shown; indexes 12
        // and -1 roll over as that helper describes.
        nextMonth.setText(sdf.format(getFirstOfMonth(currentDate.get(Calendar.MONTH)+1).getTime()).split(" ")[0]);
        preMonth.setText(sdf.format(getFirstOfMonth(currentDate.get(Calendar.MONTH)-1).getTime()).split(" ")[0]);
    }

    /**
     * The argument is an absolute 0-based month applied to the 1st of today's month, not an
     * offset. A lenient Calendar rolls 12 into January and -1 into December of the adjacent year;
     * from the 1st, a shorter month does not overflow into the next one.
     */
    public static Date getFirstOfMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        return calendar.getTime();
    }

    private class CalendarAdapter extends ArrayAdapter<Date> {
        // days with events
        private HashSet<Date> eventDays;

        // for view inflation
        private LayoutInflater inflater;

        public CalendarAdapter(Context context, ArrayList<Date> days, HashSet<Date> eventDays) {
            super(context, R.layout.control_calendar_day, days);
            this.eventDays = eventDays;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Date date = getItem(position);
            // The Date getters give day 1 to 31, month 0 to 11 and years counted from 1900, all in
            // the default time zone; today is read with the same getters, so the comparisons line
            // up.
            final int day = date.getDate();
            final int month = date.getMonth();
            final int year = date.getYear();
            // Refreshed for every cell drawn and shared with the click handlers built below, which
            // compare against the value left by the last cell drawn.
            today = new Date();
            if (view == null)
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);

            TextView textView = view.findViewById(R.id.tv_date);
            View greendot=view.findViewById(R.id.green_dot);
            // The view may be reused from another position, so each branch below sets the text
            // background and colour again instead of relying on inflated defaults.
            view.setBackgroundResource(0);

            if (day != today.getDate() || month != today.getMonth() ||
                    year != today.getYear()) {
                // Both strings use dd/MM/yyyy, so this containment test matches the one selected
                // day.
                if (mSelectedDate.contains(formatter.format(date))) {
                    textView.setBackground(getResources().getDrawable(R.drawable.date_bg));
                    textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.white));
                    textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    greendot.setBackground(getResources().getDrawable(R.drawable.transparent_dot));
                }
            }else {
                if (isToday){
                    textView.setBackground(getResources().getDrawable(R.drawable.curruntdate_bg));
                    textView.setTextColor(getResources().getColor(R.color.white));
                }else {
                    textView.setBackground(getResources().getDrawable(R.drawable.transparent_dot));
                    textView.setTextColor(getResources().getColor(R.color.current_date_bg));
                }

            }

            textView.setText(String.valueOf(date.getDate()));

            // Decided again after the branches above, so this overrides the transparent dot set
            // for unselected days.
            if(mReservationList.containsKey(formatter.format(date))){
                greendot.setBackground(getResources().getDrawable(R.drawable.green_dot));
            }else {
                greendot.setBackground(getResources().getDrawable(R.drawable.transparent_dot));
            }

            // inShownMonth is set from the cell's own month, whatever order the grid asks for cells
            // in and however often, so only the shown month's days keep their number and click
            // handler, and leading and trailing days are blanked.
            if (day > 0){

                // Compares the month index only; 42 cells span at most three consecutive months,
                // so no cell outside the shown month shares its index.
                inShownMonth = month == currentDate.get(Calendar.MONTH);

                if (inShownMonth) {
                    textView.setText(""+day);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SimpleDateFormat s = new SimpleDateFormat("MMM/dd");
                             if (day != today.getDate() || month != today.getMonth() ||

                                    year != today.getYear()) {
                                 // Clicking a day other than today clears isToday and selects that
                                 // day; clicking today selects today and restores its filled
                                 // style. Both branches redraw the whole grid before notifying the
                                 // handler.
                                 isToday = false;
                                 mSelectedDate = formatter.format(date);
                                 HashSet<Date> events = new HashSet<>();
                                 events.add(date);
                                 updateCalendar(events);
                             }else {
                                 isToday = true;
                                 mSelectedDate = formatter.format(today);
                                 HashSet<Date> events = new HashSet<>();
                                 events.add(date);
                                 updateCalendar(events);
                             }
                            eventHandler.onDaySelected(date);
                         }
                    });
                }else {
                    textView.setText("");
                    textView.setBackgroundColor(getResources().getColor(R.color.white));
                    textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
            return view;
        }
    }

    /**
     * Same callback shape as the handler type setEventHandler takes.
     */
    public interface EventHandler {
        void onDaySelected(Date date);
    }

    /**
     * Typed as CalendarView.EventHandler rather than the nested EventHandler.
     */
    public void setEventHandler(CalendarView.EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    private View mPreviousView;
    /**
     * Resets the previously highlighted cell to a transparent background with black text, then
     * highlights the given cell. A current-date highlight is not remembered, so the next call
     * leaves it in place.
     */
    private void changeBG(View view, boolean isCurrentDate) {
        if (mPreviousView != null) {
            TextView txtView = mPreviousView.findViewById(R.id.tv_date);
            txtView.setBackground(getResources().getDrawable(R.drawable.transparent_dot));
            txtView.setTextColor(Color.BLACK);
        }
        TextView txtView = view.findViewById(R.id.tv_date);

        if (isCurrentDate) {
            txtView.setBackground(getResources().getDrawable(R.drawable.curruntdate_bg));
            txtView.setTextColor(getResources().getColor(R.color.white));
        } else {
            txtView.setBackground(getResources().getDrawable(R.drawable.date_bg));
            txtView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if (isCurrentDate) {
            mPreviousView = null;
        } else {
            mPreviousView = view;
        }
    }

}
