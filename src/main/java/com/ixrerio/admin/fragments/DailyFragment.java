/*
 * Shows one day's reservations for a store in a paged list under a calendar, with a keyword box
 * and two filter spinners that switch the list to a one-shot search. Picking a day, resuming,
 * clearing filters or scrolling to the bottom calls callApi, which turns the "dd/MM/yyyy" day into
 * GMT-midnight epoch seconds and asks for 20 rows of the page held in pageCount. Replies are
 * merged into reservationBookingsModels and shown through ReservationListAdapter.
 * getSearchedReservations replaces that list with every match for the day and sets isSearched,
 * which halts paging until a day pick, resume, clear or emptied search resets it. Both list
 * requests share listCall, so only the newest one can land, while callReservationCount separately
 * feeds the calendar its counts.
 */
package com.ixrerio.admin.fragments;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.adapter.ReservationListAdapter;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.ReservationBookingsModel;
import com.ixrerio.admin.model.ReservationCountRequest;
import com.ixrerio.admin.model.ReservationCountResponse;
import com.ixrerio.admin.model.ReservationListRequest;
import com.ixrerio.admin.model.ReservationResponse;
import com.ixrerio.admin.model.SearchReservationRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.DividerItemDecoration;
import com.ixrerio.admin.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {
    /** The last list or search request: a newer one cancels it, so a late reply never lands in a newer list. */
    private Call<ReservationResponse> listCall;
    /**
     * Heading of the list, set to "Today's Bookings / MMM dd"; a "Reservation not found" suffix is
     * appended to it at most once when a list reply leaves no rows.
     */
    public TextView mTodayOrder;
    /**
     * Outer scroll container; its scroll events, not the RecyclerView's, decide when the next page
     * is fetched, since the RecyclerView has nested scrolling turned off.
     */
    public NestedScrollView mNestedScrollView;
    /**
     * Day every list and search request uses, as "dd/MM/yyyy" written by formatter in the device
     * time zone.
     */
    public String mLastSelectedDate;
    ProgressBar bottomProgressBar;
    BaseActivity baseActivity;
    /**
     * Snapshot of the layout manager taken on each scroll event; totalPageCount comes from the
     * count field of the last list reply and bounds paging.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, totalPageCount;
    /**
     * Next page number callApi sends; reset to 1 on every new day, resume, clear or swipe refresh,
     * and recomputed from the row count after each plain list reply.
     */
    int pageCount = 0;
    private SimpleDateFormat formatter;
    /**
     * Spinner label to the id string sent to the server; filled in bindData.
     */
    private HashMap<String, String> repliedHashMap;
    private HashMap<String, String> statusTypeHashMap;
    private View view;
    private Spinner spinnerReplied;
    private Spinner spinnerStatus;
    private EditText editSearch;
    private List<ReservationBookingsModel> reservationBookingsModels;
    private RecyclerView mCalenderRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ReservationListAdapter reservationListAdapter;
    private boolean loading = true;
    /**
     * True while a scroll-triggered page load is pending, so callApi shows the bottom bar instead
     * of the modal dialog; cleared when the reply or failure is handled.
     */
    private boolean bottomProgress;
    private boolean isAPICalling;
    private LinearLayout mSpinnerLayout, mSearchLayout;
    private CalendarView mCalenderView;
    private boolean isMonthlySelected;
    /**
     * True from the moment a search is sent; while set, scrolling to the bottom fetches no more
     * pages.
     */
    private boolean isSearched;
    /**
     * When true, callApi requests page 1 and its reply replaces the rows rather than merging them;
     * every handled reply or failure clears it.
     */
    boolean isSwipeRefresh;
    public static DailyFragment newInstance() {
        return new DailyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily, container, false);
        initData(view);
        bindData();
        setViewListeners();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);
        baseActivity = (BaseActivity) getActivity();
        mTodayOrder = view.findViewById(R.id.tv_todayOrder);
        bottomProgressBar = view.findViewById(R.id.bottom_progress_bar);
        spinnerReplied = view.findViewById(R.id.order_type_spinner);
        spinnerStatus = view.findViewById(R.id.status_spinner);
        editSearch = view.findViewById(R.id.edt_search);
        mSpinnerLayout = view.findViewById(R.id.spinner_layout);
        mSearchLayout = view.findViewById(R.id.search_layout);
        mSpinnerLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.GONE);
    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll position 0 means the view is at the top, so no bottom check is made
                // there.
                if (scrollY > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // Worked example: 20 rows loaded, 6 children laid out and the first visible at
                    // position 14 gives 6 + 14 = 20, which reaches totalItemCount, so the bottom
                    // counts as reached.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        // With a count of "3" a pageCount of 3 still fetches page 3, while 4
                        // stops; a search result is never paged.
                        if (pageCount <= totalPageCount && !isSearched) {
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            // isAPICalling stops repeated scroll events from queueing the same
                            // page twice. It is cleared when the request answers or fails.
                            if (!isAPICalling) {
                                isAPICalling = true;
                                callApi(mLastSelectedDate);
                            }
                        }
                    }
                }
            }
        });

        view.findViewById(R.id.txt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && binds tighter than ||, this runs when the keyword is not blank, or
                // the status spinner is off its first entry, or the replied spinner is off its
                // first entry while a search is active.
                if (!editSearch.getText().toString().trim().isEmpty() ||
                        spinnerStatus.getSelectedItemPosition() != 0 ||
                        spinnerReplied.getSelectedItemPosition() != 0 && isSearched) {
                    // Back to page 1 of the plain day list; callApi reads pageCount when building
                    // the request.
                    pageCount = 1;
                    isSearched = false;
                    // Dropping the adapter and the searched rows makes the next list response
                    // build a fresh ReservationListAdapter instead of notifying the old one.
                    reservationBookingsModels = new ArrayList<>();
                    mCalenderRecyclerView.setAdapter(null);
                    callApi(mLastSelectedDate);
                    spinnerReplied.setSelection(0);
                    spinnerStatus.setSelection(0);
                    // The spinners are reset before the text so that the TextWatcher, fired by
                    // setText, sees both at position 0 and, the search being left already, neither
                    // reloads again nor calls onSearchClick.
                    editSearch.setText("");
                    utility.closeKeyboard(view);
                }
            }
        });

        // The dialog is shown first; onSearchClick either starts the search, which dismisses it on
        // reply, or dismisses it itself and shows a snackbar.
        view.findViewById(R.id.txt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility.closeKeyboard(view);
                dialog.show();
                onSearchClick();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit. Empty text with both spinners on their first entry
                // leaves a search: its rows are dropped and the day reloads from page 1. Clear has
                // left the search and reloaded already. Anything else searches again straight away.
                if (s.length() == 0 && spinnerReplied.getSelectedItemPosition() == 0 && spinnerStatus.getSelectedItemPosition() == 0) {
                    if (isSearched) {
                        pageCount = 1;
                        isSearched = false;
                        reservationBookingsModels = new ArrayList<>();
                        mCalenderRecyclerView.setAdapter(null);
                        callApi(mLastSelectedDate);
                    }
                } else {

                    // Each keystroke sends a new search; storing it in listCall cancels the
                    // previous one, so only the reply for the latest text updates the list.
                    onSearchClick();

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void bindData() {
        super.bindData();
        mLayoutManager = new LinearLayoutManager(getContext());
        mNestedScrollView = view.findViewById(R.id.main_content);
        reservationBookingsModels = new ArrayList<>();
        // Today is passed to the calendar as its only event date.
        HashSet<Date> events = new HashSet<>();
        events.add(new Date());
        // Uses the device time zone, unlike the GMT parsers in callApi and
        // getSearchedReservations, which read the string it writes back as midnight UTC of the
        // same day.
        formatter = new SimpleDateFormat("dd/MM/yyyy");
        mCalenderView = view.findViewById(R.id.calendar_view);
        mCalenderView.updateCalendar(events);
        mCalenderView.setmReservationFragment(this);
        mCalenderView.setEventHandler(new CalendarView.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                // Emptying the list and notifying the old adapter removes the previous day's rows
                // at once, before the new reply arrives.
                if (reservationBookingsModels != null) {
                    reservationBookingsModels.clear();
                }
                if (reservationListAdapter != null)
                    reservationListAdapter.notifyDataSetChanged();
                if (reservationBookingsModels != null) {
                    reservationBookingsModels.clear();
                }
                // A new day always starts again from page 1 with an empty list and no adapter,
                // out of any search.
                pageCount = 1;
                isSearched = false;
                // With the adapter dropped, the reply builds a fresh ReservationListAdapter over a
                // fresh list.
                if (mCalenderRecyclerView.getAdapter() != null) {
                    reservationBookingsModels = null;
                    reservationBookingsModels = new ArrayList<>();
                    mCalenderRecyclerView.setAdapter(null);
                }

                mLastSelectedDate = formatter.format(date);
                callApi(mLastSelectedDate);
                // Scrolls the outer container to its end so the list under the calendar is brought
                // into view.
                mNestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);

            }
        });
        mCalenderRecyclerView = view.findViewById(R.id.recycler_view);
        // Replaces the manager made at the start of bindData; the scroll listener reads the field
        // when each event arrives, so it measures this one.
        mLayoutManager = new LinearLayoutManager(getContext());
        mCalenderRecyclerView.setLayoutManager(mLayoutManager);
        mCalenderRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCalenderRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mCalenderRecyclerView.setNestedScrollingEnabled(false);
        // Asks for the counts the calendar marks, sending today's date in "dd/MM/yyyy" as the
        // month field.
        callReservationCount(new Date());
        // onResume loads this day from page 1.
        mLastSelectedDate = formatter.format(new Date());
        SimpleDateFormat sf = new SimpleDateFormat("MMM dd");
        mTodayOrder.setText("Today's Bookings" + " / " + sf.format(new Date()));
        ArrayList<String> repliedList = new ArrayList<>();
        repliedHashMap = new HashMap<>();
        // The keys must match the spinner labels; they are matched ignoring case. First entries
        // such as "All" have no key, so their lookup gives null, and the position checks in
        // getSearchedReservations cover that.
        repliedHashMap.put("Replied", "1");
        repliedHashMap.put("Not Replied", "2");
        repliedList.add("All");
        repliedList.add("Replied");
        repliedList.add("Not Replied");
        ArrayList<String> statusList = new ArrayList<>();
        statusTypeHashMap = new HashMap<>();
        // The status labels shown map to ids Pending "1", Canceled "3" and Booked "5"; position 0
        // is the unfiltered choice.
        statusList.add("Select Status");
        statusList.add("Pending");
        statusList.add("Canceled");
        statusList.add("Booked");
        statusTypeHashMap.put("Pending", "1");
        statusTypeHashMap.put("Available", "2");
        statusTypeHashMap.put("Canceled", "3");
        statusTypeHashMap.put("Booked", "5");
        // Both spinners use plain string adapters, so getSelectedItem returns the label string the
        // lookups compare against.
        ArrayAdapter<String> repliedAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, repliedList);
        repliedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReplied.setAdapter(repliedAdapter);
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);
    }

     /**
      * Expects date as "dd/MM/yyyy"; if parsing fails the exception is only printed and the
      * request goes out without dates or limit but with the page number.
      */
     public void callApi(String date) {
        ReservationListRequest reservationListResult = new ReservationListRequest();
        // A swipe refresh shows no indicator and restarts at page 1, a scroll load shows the
        // bottom bar, and every other call shows the modal dialog.
        if (isSwipeRefresh) {
            pageCount = 1;
        } else if (bottomProgress) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            dialog.show();
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            // Parsing in GMT makes the day midnight UTC, so the same day string gives the same
            // seconds on a device in any time zone.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateTime = formatter.parse(date);
            System.out.println("Today is " + (dateTime.getTime()));
            // Start and end are the same instant, in seconds: 86,400,000 ms becomes "86400"; the
            // one-day range is expressed by this single value.
            reservationListResult.start_date = String.valueOf((dateTime.getTime() / 1000L));
            reservationListResult.end_date = String.valueOf((dateTime.getTime() / 1000L));
            // The page size of 20 is the same figure the next-page formula in onResponse divides
            // by.
            reservationListResult.limit = "20";
        } catch (Exception e) {
            e.printStackTrace();
        }

        reservationListResult.pageNumber = "" + pageCount;
        reservationListResult.storeId = UserData.getInstance().getStoreResponseModel().id;

        Call<ReservationResponse> reservationResponseCall = apiService.reservationForSingleDate(reservationListResult.storeId, reservationListResult.start_date, reservationListResult.end_date, reservationListResult.limit, reservationListResult.order_type, reservationListResult.pageNumber, "1", UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        if (listCall != null) listCall.cancel();
        listCall = reservationResponseCall;
        reservationResponseCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                if (getContext() == null)
                    return; // the screen was left while the call ran
                ReservationResponse reservationResponse = response.body();
                // Cleared before the body is checked, so a failed or empty reply does not block
                // further scroll loads.
                isAPICalling = false;
                // Retrofit gives a null body for a non-2xx reply or one that could not be read.
                if (reservationResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                    return;
                }
                if (reservationResponse.response == 1) {
                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    mSearchLayout.setVisibility(View.VISIBLE);
                    if (reservationResponse.mBookingses != null && reservationResponse.mBookingses.size() > 0) {
                        // A swipe refresh throws away the rows held so far and the adapter, so
                        // page 1 replaces the list.
                        if (isSwipeRefresh) {
                            reservationBookingsModels = null;
                            reservationBookingsModels = new ArrayList<>();
                            mCalenderRecyclerView.setAdapter(null);
                        }
                        if (reservationBookingsModels.size() == 0) {
                            // The reply's own list becomes the model list; later pages are
                            // appended to this same object, so the adapter built over it sees them
                            // after notifyDataSetChanged.
                            reservationBookingsModels = reservationResponse.mBookingses;
                        } else {
                            for (ReservationBookingsModel booking : reservationResponse.mBookingses) {
                                // A booking already shown is skipped, as judged by the model's
                                // equals, so a page answered twice adds no duplicates.
                                if (!reservationBookingsModels.contains(booking)) {
                                    reservationBookingsModels.add(booking);
                                }
                            }
                        }
                        // A null adapter means the list was reset, so a new adapter is built;
                        // otherwise the existing one already holds this list object and only needs
                        // notifying.
                        if (mCalenderRecyclerView.getAdapter() == null) {
                            reservationListAdapter = new ReservationListAdapter(getActivity(), reservationBookingsModels);
                            mCalenderRecyclerView.setAdapter(reservationListAdapter);
                        } else {
                            reservationListAdapter.notifyDataSetChanged();
                        }

                        setEmptyView(false, "");
                    } else {
                        setEmptyView(true, getString(R.string.no_orders));
                    }
                    // A swipe refresh stays on page 1, which callApi already set.
                    // The next page follows the rows listed, so a page answered twice is not skipped.
                    if (!isSwipeRefresh)
                        pageCount = (reservationBookingsModels.size() + 19) / 20 + 1;
                    // The count must be a decimal integer string or parseInt throws; next-page
                    // example for the formula above: 45 rows give (45 + 19) / 20 + 1 = 4, and 40
                    // rows give 59 / 20 + 1 = 3.
                    totalPageCount = Integer.parseInt(reservationResponse.count);
                    // Scrolls the list and the outer container so the new rows come into view.
                    mCalenderRecyclerView.scrollToPosition(1);
                    mNestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                } else if (reservationResponse.response == 401) {
                    utility.showAlertDialog(getActivity());
                } else
                    setEmptyView(true, reservationResponse.message);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // This check runs after every branch, including 401 and error messages: with no
                // rows the filter and search bars hide again, and the contains check keeps the
                // suffix from repeating.
                if (reservationBookingsModels.size() == 0) {
                    mSpinnerLayout.setVisibility(View.GONE);
                    mSearchLayout.setVisibility(View.GONE);
                    if (!mTodayOrder.getText().toString().contains("Reservation not found")) {
                        mTodayOrder.setText(mTodayOrder.getText().toString() + "   Reservation not found");
                    }

                }
                // Reset on the success path too, so the next call chooses its indicator afresh.
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                // A cancelled call was replaced by a newer one; returning here leaves the flags
                // and dialog to that newer request.
                if (call.isCanceled()) return;
                if (getContext() == null)
                    return; // the screen was left while the call ran
                isAPICalling = false;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                setEmptyView(true, getString(R.string.something_went_wrong));
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object obj) {

    }

    /**
     * Asks for the per-day reservation counts the calendar shows, sending the given date in
     * "dd/MM/yyyy" under a modal dialog that every reply or failure dismisses.
     */
    public void callReservationCount(final Date month) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        ReservationCountRequest countRequest = new ReservationCountRequest();
        countRequest.month = formatter.format(month);
        countRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        Call<ReservationCountResponse> reservationResponseCall = apiService.reservationCount(countRequest.storeId, countRequest.month, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        dialog.show();
        reservationResponseCall.enqueue(new Callback<ReservationCountResponse>() {
            @Override
            public void onResponse(Call<ReservationCountResponse> call, Response<ReservationCountResponse> response) {
                ReservationCountResponse reservationCountResponse = response.body();
                if (reservationCountResponse == null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                // Only a successful reply with a non-empty map updates the calendar; any other
                // reply just closes the dialog.
                if (reservationCountResponse.response == 1 && reservationCountResponse.mReservationMap != null &&
                        reservationCountResponse.mReservationMap.size() > 0) {
                    if (reservationCountResponse.mReservationMap.size() == 0) {
                    } else {
                        // The map is handed to the calendar first and then the calendar is redrawn
                        // so the marks appear.
                        mCalenderView.setmReservationList(reservationCountResponse.mReservationMap);
                        mCalenderView.updateCalendar();
                    }
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ReservationCountResponse> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        pageCount = 1;
        isSearched = false;
        // Dropping the adapter here makes the reply build a fresh one over a fresh list.
        if (mCalenderRecyclerView.getAdapter() != null) {
            reservationBookingsModels = null;
            reservationBookingsModels = new ArrayList<>();
            mCalenderRecyclerView.setAdapter(null);
        }
        if (mLastSelectedDate != null) {
            if (reservationBookingsModels != null) {
                reservationBookingsModels.clear();
            }

            if (reservationListAdapter != null)
                reservationListAdapter.notifyDataSetChanged();
            pageCount = 1;
            // bottomProgress and isSwipeRefresh are false here, so callApi shows the modal dialog.
            callApi(mLastSelectedDate);
        }
    }

    private void setEmptyView(boolean isNotAvailable, String message) {

    }

    /**
     * Without a network it only closes the dialog and shows a snackbar; otherwise it maps the
     * spinner labels to ids and asks for every match of the keyword on the selected day in one
     * request of up to 10000 rows.
     */
    private void getSearchedReservations(Date date) {
        if (!utility.isNetworkAvailable()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        String status = null;
        String type = null;
        // Labels are matched to keys ignoring case; an unfiltered first entry such as "Select
        // Status" has no key and leaves the value null.
        for (String key : statusTypeHashMap.keySet()) {
            if (key.equalsIgnoreCase((String) spinnerStatus.getSelectedItem())) {
                status = statusTypeHashMap.get(key);
                break;
            }
        }
        for (String key : repliedHashMap.keySet()) {
            if (key.equalsIgnoreCase((String) spinnerReplied.getSelectedItem())) {
                type = repliedHashMap.get(key);
                break;
            }
        }

        // Set before the request is sent, so paging stops even while the reply is pending.
        isSearched = true;
        SearchReservationRequest searchOrderRequest = new SearchReservationRequest();
        searchOrderRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        searchOrderRequest.keyword = editSearch.getText().toString().trim();
        searchOrderRequest.isMonth = false;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formatting then parsing keeps only the calendar day: it is written in the device
            // zone and read back as GMT midnight, giving the same seconds callApi sends for that
            // day.
            Date dateTime = formatter.parse(formatter.format(date));
            System.out.println("Today is " + (dateTime.getTime()));
            searchOrderRequest.start_date = String.valueOf((dateTime.getTime() / 1000L));
            searchOrderRequest.end_date = String.valueOf((dateTime.getTime() / 1000L));
            // A search always asks for page 1 only, with the large limit standing in for paging.
            searchOrderRequest.page_number = "1";
            searchOrderRequest.limit = 10000 + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Position 0 sends an empty booking type and status 0 instead of a looked-up id.
        if (spinnerReplied.getSelectedItemPosition() != 0) {
            searchOrderRequest.bookingType = type;
        } else {
            searchOrderRequest.bookingType = "";
        }
        if (spinnerStatus.getSelectedItemPosition() != 0) {
            // status is not null here, since every status label past position 0 has a key in
            // statusTypeHashMap.
            searchOrderRequest.bookingStatusid = Integer.parseInt(status);
        } else {
            searchOrderRequest.bookingStatusid = 0;
        }
        Call<ReservationResponse> orderListResponseCall = apiService.getSearchedReservation(searchOrderRequest.bookingStatusid, searchOrderRequest.bookingType, searchOrderRequest.storeId, searchOrderRequest.keyword, searchOrderRequest.start_date, searchOrderRequest.end_date, searchOrderRequest.page_number, searchOrderRequest.limit, searchOrderRequest.isMonth, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        if (listCall != null) listCall.cancel();
        listCall = orderListResponseCall;
        orderListResponseCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                if (getContext() == null)
                    return; // the screen was left while the call ran
                // The list and adapter are dropped before the body is checked, so even a failed
                // reply clears the rows shown.
                reservationBookingsModels = null;
                reservationBookingsModels = new ArrayList<>();
                mCalenderRecyclerView.setAdapter(null);
                ReservationResponse orderListResponse = response.body();
                if (orderListResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                if (orderListResponse.response == 1) {

                    if (orderListResponse.mBookingses == null || orderListResponse.mBookingses.size() <= 0) {
                        setEmptyView(true, getString(R.string.no_reservation));
                    } else {
                        // The search reply becomes the whole list with a new adapter; nothing is
                        // merged.
                        reservationBookingsModels = orderListResponse.mBookingses;
                        reservationListAdapter = new ReservationListAdapter(getActivity(), reservationBookingsModels);
                        mCalenderRecyclerView.setAdapter(reservationListAdapter);
                        setEmptyView(false, "");
                    }
                } else if (orderListResponse.response == 401) {
                    utility.showAlertDialog(getActivity());
                } else {
                    setEmptyView(true, orderListResponse.message);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                // A search cancelled by a newer keystroke or list request is ignored.
                if (call.isCanceled()) return;
                if (getContext() == null)
                    return; // the screen was left while the call ran
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                setEmptyView(true, getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Searches only when a list adapter exists and at least one filter or keyword is set; the
     * adapter is null until a reply with rows builds it, and a search reply clears it before
     * rebuilding, so until then every attempt takes the snackbar branch.
     */
    private void onSearchClick() {
        if (reservationListAdapter != null && (spinnerReplied.getSelectedItemPosition() != 0 || spinnerStatus.getSelectedItemPosition() != 0 || !editSearch.getText().toString().trim().isEmpty())) {
            Date date = null;
            try {
                // mLastSelectedDate was written by this formatter, so it parses back to the same
                // local day; a ParseException is only printed and no search is sent.
                date = formatter.parse(mLastSelectedDate);
                getSearchedReservations(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            baseActivity.showSnackbar(getString(R.string.select_filter));
        }
    }

}
