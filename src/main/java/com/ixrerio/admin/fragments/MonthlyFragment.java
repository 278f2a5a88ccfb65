/*
 * Shows one store's reservations for a single day chosen on a month calendar. The list loads 20
 * rows a page as the user scrolls down, and a search filters that day by keyword, replied state
 * and booking status. Day picks, resumes, swipe refreshes, retries, clears and scroll paging all
 * go through fetchMonthlyList; the search button and edits to the search box go through
 * onSearchClick to getSearchedReservations. Both requests share mDate, reservationBookingsModels,
 * the adapter and listCall, and whichever starts cancels the call before it. The flags isSearched,
 * isSwipeRefresh, bottomProgress and isAPICalling are set before a request and read or cleared in
 * its callbacks; they decide whether rows replace or extend the list, which progress indicator
 * shows, and whether scrolling may load more.
 */
package com.ixrerio.admin.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.OrderDetailsActivity;
import com.ixrerio.admin.adapter.ReservationListAdapter;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.ReservationBookingsModel;
import com.ixrerio.admin.model.ReservationMonthlyRequest;
import com.ixrerio.admin.model.ReservationResponse;
import com.ixrerio.admin.model.SearchReservationRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;
import com.ixrerio.admin.utils.DividerItemDecoration;
import com.ixrerio.admin.view.CalendarView;
import com.ixrerio.admin.view.MonthlyCalenderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own swipe-refresh listener and implements RecyclerGesture's item click, which opens
 * order details.
 */
public class MonthlyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {
    /** The last list or search request: a newer one cancels it, so a late reply never lands in a newer list. */
    private Call<ReservationResponse> listCall;

    /**
     * Bundle key for the day text newInstance stores; onResume parses it as dd/MM/yyyy only while
     * mDate is still null.
     */
    private static final String DATE_KEY = "date";


    RecyclerView recyclerView;

    CustomSwipeToRefresh swipeRefreshLayout;

    /**
     * Lists "All", "Replied" and "Not Replied"; position 0 means no replied filter.
     */
    Spinner spinnerReplied;

    /**
     * Lists "Select Status", "Pending", "Canceled" and "Booked"; position 0 means no status
     * filter.
     */
    Spinner spinnerStatus;

    EditText editSearch;

    private LinearLayout mSpinnerLayout;

    private LinearLayout mSearchLayout;

    TextView txtNoRecord;

    Button btnRetry;

    ProgressBar bottomProgressBar;

    private View view;
    /**
     * The day every list and search request is for; set by a calendar pick, or once on the first
     * resume, and kept across later resumes.
     */
    private Date mDate;
    private ReservationListAdapter reservationListAdapter;
    private List<ReservationBookingsModel> reservationBookingsModels;
    private HashMap<String, String> statusTypeHashMap;
    private HashMap<String, String> repliedHashMap;
    /**
     * True from the moment a search is sent until a reload leaves it; while true, scrolling loads
     * no more pages, and emptying the box with no filter reloads the plain list.
     */
    boolean isSearched;
    private LinearLayoutManager mLayoutManager;
    BaseActivity baseActivity;
    /**
     * Set only by onRefresh and cleared by the fetch callbacks.
     */
    boolean isSwipeRefresh;
    /**
     * pageCount is the next page fetchMonthlyList asks for; after a page reply it is recomputed
     * from the rows held, e.g. 45 rows give (45 + 19) / 20 + 1 = 4 and 40 rows give 3. After a
     * swipe refresh it stays at 1, so the next scroll asks for page 1 again and only rows not
     * already contained are added. totalPageCount is parsed from the reply's count and bounds
     * scroll paging; the other three are scratch values for the scroll check.
     */
    int pageCount = 1, pastVisiblesItems, visibleItemCount, totalItemCount, totalPageCount;
    // While Loading more this flag true
    private boolean bottomProgress, isAPICalling, loading = true;

    /**
     * The text should be a day in dd/MM/yyyy; a missing or unparsable value makes the first resume
     * fall back to the current time.
     */
    public static MonthlyFragment newInstance(String text) {
        MonthlyFragment f = new MonthlyFragment();
        Bundle b = new Bundle();
        b.putCharSequence(DATE_KEY, text);
        f.setArguments(b);
        return f;
    }

    public MonthlyFragment() {
        // Required empty public constructor
    }

    /**
     * initData must run first, because the listeners and bindData use the views and spinners it
     * fills. No list is fetched here; onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_monthly, container, false);
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);
        baseActivity = (BaseActivity) getActivity();
        recyclerView = view.findViewById(R.id.recycler_deals);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        spinnerReplied = view.findViewById(R.id.order_type_spinner);
        spinnerStatus = view.findViewById(R.id.status_spinner);
        editSearch = view.findViewById(R.id.edt_search);
        mSpinnerLayout = view.findViewById(R.id.spinner_layout);
        mSearchLayout = view.findViewById(R.id.search_layout);
        txtNoRecord = view.findViewById(R.id.txt_no_record_found);
        btnRetry = view.findViewById(R.id.btnRetry);
        bottomProgressBar = view.findViewById(R.id.bottom_progress_bar);
        // The calendar gets a set holding only the current moment as its events.
        HashSet<Date> events = new HashSet<>();
        events.add(new Date());

        MonthlyCalenderView mCalenderView = view.findViewById(R.id.calendar_view);
        mCalenderView.updateCalendar(events);
        mCalenderView.setmReservationFragment(this);

        ArrayList<String> repliedList = new ArrayList<>();
        repliedHashMap = new HashMap<>();
        // "All", at position 0, has no code; the search sends an empty booking type for it.
        repliedHashMap.put("Replied", "1");
        repliedHashMap.put("Not Replied", "2");
        repliedList.add("All");
        repliedList.add("Replied");
        repliedList.add("Not Replied");

        ArrayList<String> statusList = new ArrayList<>();
        statusTypeHashMap = new HashMap<>();
        statusList.add("Select Status");
        statusList.add("Pending");
        statusList.add("Canceled");
        statusList.add("Booked");

        // Codes sent as bookingStatusid. The search matches the chosen label against these keys
        // ignoring case, so "Available", which the spinner does not list, is never picked here.
        statusTypeHashMap.put("Pending", "1");
        statusTypeHashMap.put("Available", "2");
        statusTypeHashMap.put("Canceled", "3");
        statusTypeHashMap.put("Booked", "5");

        ArrayAdapter<String> repliedAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item,
                android.R.id.text1, repliedList);
        repliedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReplied.setAdapter(repliedAdapter);

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item,
                android.R.id.text1, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);

        mCalenderView.setEventHandler(new CalendarView.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                // Picking a day starts again at page 1, out of any search. When a list is already
                // shown, the list, adapter and filters are dropped first, so the new day's rows are
                // not merged into the old ones.
                pageCount = 1;
                isSearched = false;
                mDate = date;
                if (recyclerView.getAdapter() != null) {
                    reservationBookingsModels = null;
                    reservationBookingsModels = new ArrayList<>();
                    recyclerView.setAdapter(null);
                    spinnerReplied.setSelection(0);
                    spinnerStatus.setSelection(0);
                    // isSearched is already false and both spinners are at 0, so the watcher fired
                    // by this setText does not start a second load.
                    editSearch.setText("");
                }
                fetchMonthlyList(date);
            }
        });

    }

    /**
     * The text watcher added here also fires on the setText calls made by the reset paths, which
     * is why those paths clear isSearched first.
     */
    @Override
    public void setViewListeners() {
        super.setViewListeners();
        swipeRefreshLayout.setOnRefreshListener(this);
        // Retry reloads the current day with whatever page and indicator flags are set.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchMonthlyList(mDate);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can load more, since dy is positive then.
                if (dy > 0) {
                    //check for scroll down
                    utility.closeKeyboard(view);
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // The bottom is reached when the last child is on screen: with 20 rows, 8 on
                    // screen and row 12 first visible, 8 + 12 >= 20 loads the next page.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        if (pageCount <= totalPageCount && !isSearched) {
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            // The bar shows on every bottom scroll, but isAPICalling lets only one
                            // page load run at a time; it is cleared in fetchMonthlyList's
                            // callbacks.
                            if (!isAPICalling) {
                                isAPICalling = true;
                                fetchMonthlyList(mDate);
                            }
                        }
                    }
                }
            }
        });

        view.findViewById(R.id.txt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when there is nothing to clear: box empty, status at 0, and either
                // replied at 0 or no search shown. A replied choice with no search yet is left as
                // it is.
                if (editSearch.getText().toString().trim().isEmpty() && spinnerStatus.getSelectedItemPosition() == 0 &&
                        (spinnerReplied.getSelectedItemPosition() == 0 || !isSearched)) {
                    return;
                }
                pageCount = 1;
                isSearched = false;
                // With a fresh list and no adapter, the page-1 reply builds a new adapter instead
                // of adding to the search rows.
                reservationBookingsModels = new ArrayList<>();
                recyclerView.setAdapter(null);
                fetchMonthlyList(mDate);
                // The spinners are reset before the text, so the text watcher, if it fires, sees
                // both at position 0 and, the search being left already, neither reloads again nor
                // searches.
                spinnerReplied.setSelection(0);
                spinnerStatus.setSelection(0);
                editSearch.setText("");
                utility.closeKeyboard(view);
            }
        });

        view.findViewById(R.id.txt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before onSearchClick, which dismisses it again if it refuses
                // to search.
                utility.closeKeyboard(view);
                dialog.show();
                onSearchClick();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box with no filter set leaves a search: its rows are dropped and the
                // plain list reloads from page 1. A reset that empties the box has left the search
                // and reloaded already. Any other edit searches again on each keystroke, with no
                // progress dialog.
                if (s.length() == 0 && spinnerReplied.getSelectedItemPosition() == 0 && spinnerStatus.getSelectedItemPosition() == 0) {
                    if (isSearched) {
                        pageCount = 1;
                        isSearched = false;
                        reservationBookingsModels = new ArrayList<>();
                        recyclerView.setAdapter(null);
                        fetchMonthlyList(mDate);
                    }
                } else {
                    // Each keystroke sends a new search, which cancels the previous one through
                    // listCall; before any list has loaded it only shows the select-filter
                    // snackbar. Emptying the box while a spinner is set also lands here and
                    // searches with the spinners alone.
                    onSearchClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //empty
            }
        });
    }

    /**
     * Searches only once a list adapter exists and at least one filter or keyword is set;
     * otherwise it dismisses any dialog and asks for a filter. The keyword is trimmed first, so
     * spaces alone do not count.
     */
    private void onSearchClick() {
        if (reservationListAdapter == null ||
                (spinnerReplied.getSelectedItemPosition() == 0 && spinnerStatus.getSelectedItemPosition() == 0 &&
                        editSearch.getText().toString().trim().isEmpty())) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            baseActivity.showSnackbar(getString(R.string.select_filter));
            return;
        }
        getSearchedReservations(mDate);
    }

    @Override
    public void bindData() {
        super.bindData();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        // The scroll listener reads this layout manager to find the bottom of the list.
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // Starts empty, so the first page reply adopts its rows as the list.
        reservationBookingsModels = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1 and clears any filters and search. mDate is kept, so
        // the last chosen day survives; the first time it is the day handed over from Daily.
        pageCount = 1;
        isSearched = false;
        if (recyclerView.getAdapter() != null) {
            reservationBookingsModels = null;
            reservationBookingsModels = new ArrayList<>();
            recyclerView.setAdapter(null);
            spinnerReplied.setSelection(0);
            spinnerStatus.setSelection(0);
            // Runs after isSearched is cleared, so the watcher this fires does not reload on its
            // own.
            editSearch.setText("");
        }
        if (mDate == null) {
            // Daily's day travels as dd/MM/yyyy in the device zone; without one it is today.
            try {
                // A missing argument bundle or key throws here too, and the catch turns that into
                // the current time as well.
                mDate = new SimpleDateFormat("dd/MM/yyyy").parse(getArguments().getCharSequence(DATE_KEY).toString());
            } catch (Exception e) {
                mDate = new Date();
            }
            ((MonthlyCalenderView) view.findViewById(R.id.calendar_view)).showMonthOf(mDate);
        }
        fetchMonthlyList(mDate);
    }

    @Override
    public void onRefresh() {
        // Set before the fetch: a swipe refresh skips the progress dialog, forces page 1, and
        // makes the response replace the list instead of appending. It leaves any search.
        isSwipeRefresh = true;
        // isSearched is cleared before the reset below, so the text watcher it fires does not
        // start its own reload, leaving this fetch as the only one.
        isSearched = false;
        spinnerReplied.setSelection(0);
        spinnerStatus.setSelection(0);
        editSearch.setText("");
        utility.closeKeyboard(view);
        fetchMonthlyList(mDate);
    }

    /**
     * The swipe layout stays visible either way; only the empty layout and its message change, and
     * hiding passes an empty message.
     */
    private void setEmptyView(boolean visibility, String msg) {
        if (visibility) {
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }
        txtNoRecord.setText(msg);
    }

    /**
     * Asks for one page of mDate's reservations and merges the reply into
     * reservationBookingsModels. Callers set pageCount and the flags first; the reply decides the
     * next page and clears the flags.
     */
    private void fetchMonthlyList(Date date) {
        // One indicator per request: a swipe refresh already shows its own spinner and forces page
        // 1, a scroll load shows the bottom bar, and any other call shows the dialog.
        if (isSwipeRefresh) {
            pageCount = 1;
        } else if (bottomProgress) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            dialog.show();
        }

        ReservationMonthlyRequest reservationListResult = new ReservationMonthlyRequest();

        try {
            // The day is taken as it falls in GMT, cut to GMT midnight and sent in seconds as both
            // start and end. An instant 90,000,000 ms after the epoch becomes 86,400,000 ms and is
            // sent as "86400". If parsing fails, both dates are left as the request object had
            // them.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date formatedDate = sdf.parse(sdf.format(date));
            System.out.println("Today is " + formatedDate.getTime());
            reservationListResult.start_date = String.valueOf(formatedDate.getTime() / 1000);
            reservationListResult.end_date = String.valueOf(formatedDate.getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Page number and the 20-row limit travel as strings; the store id and both tokens come
        // from the UserData singleton.
        reservationListResult.pageNumber = "" + pageCount;
        reservationListResult.limit = "20";
        reservationListResult.storeId = UserData.getInstance().getStoreResponseModel().id;

        Call<ReservationResponse> reservationResponseCall = apiService.getReservationMonth(reservationListResult.storeId, reservationListResult.pageNumber,
                reservationListResult.start_date,reservationListResult.end_date,
                reservationListResult.limit, UserData.getInstance().getUserDetail().token,
                UserData.getInstance().getUserDetail().AuthToken);

        if (listCall != null) listCall.cancel();
        listCall = reservationResponseCall;
        reservationResponseCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                if (getContext() == null)
                    return; // the screen was left while the call ran
                ReservationResponse reservationResponse = response.body();
                // Any reply that gets here, even an error, lets scrolling start another page load.
                isAPICalling = false;
                // A reply with no body, such as an HTTP error, shows the error message and resets
                // every indicator and flag, just as the end of this method does.
                if (reservationResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                    return;
                } else if (reservationResponse.response == 1) {
                    if (reservationResponse.mBookingses != null && reservationResponse.mBookingses.size()>0) {
                        // A swipe refresh replaces the whole list, so the list and adapter are
                        // dropped before the rows are added.
                        if (isSwipeRefresh) {
                            reservationBookingsModels = null;
                            reservationBookingsModels = new ArrayList<>();
                            recyclerView.setAdapter(null);
                        }
                        // An empty list takes the reply's own list object, which the new adapter
                        // then holds. A non-empty list gets only the rows it does not already
                        // contain, compared with equals.
                        if (reservationBookingsModels.size()==0)
                            reservationBookingsModels =  reservationResponse.mBookingses;
                        else {
                            for (ReservationBookingsModel booking : reservationResponse.mBookingses) {
                                if (!reservationBookingsModels.contains(booking)) {
                                    reservationBookingsModels.add(booking);
                                }
                            }
                        }
                        if (recyclerView.getAdapter() == null) {
                            reservationListAdapter = new ReservationListAdapter(getActivity(), reservationBookingsModels);
                            recyclerView.setAdapter(reservationListAdapter);
                        } else {
                            reservationListAdapter.notifyDataSetChanged();
                        }
                        setEmptyView(false, "");
                    } else if (reservationBookingsModels!=null){
                        if(reservationBookingsModels.size()<1)
                            setEmptyView(true, getString(R.string.no_reservation));
                    }else {
                        setEmptyView(true, getString(R.string.no_reservation));
                    }
                    // After a swipe refresh the page counter stays where the fetch set it.
                    // The next page follows the rows listed, so a page answered twice is not skipped.
                    if (!isSwipeRefresh)
                        pageCount = (reservationBookingsModels.size() + 19) / 20 + 1;
                    // Read on every successful reply, including empty pages, and compared with
                    // pageCount before each scroll load.
                    totalPageCount = Integer.parseInt(reservationResponse.count);
                }else if(reservationResponse.response== 401){
                    utility.showAlertDialog(getActivity());
                }
                else if(reservationBookingsModels!=null){
                   if (reservationBookingsModels.size()<1)
                    setEmptyView(true, reservationResponse.message);
                }
                else {
                    setEmptyView(true, reservationResponse.message);
                }
                // Every path ends, as a null body does above, by clearing all three indicators and
                // the refresh and paging flags.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress =false;
                bottomProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                // A cancelled call returns before touching the indicators, which belong to the
                // newer request that cancelled it.
                if (call.isCanceled()) return;
                if (getContext() == null)
                    return; // the screen was left while the call ran
                isAPICalling = false;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // As with an error reply, rows already listed stay and the error message shows
                // only when the list is empty.
                if (reservationBookingsModels != null) {
                    if (reservationBookingsModels.size() < 1)
                        setEmptyView(true, getString(R.string.something_went_wrong));
                } else {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                }
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder holder, int position, Object item) {
        // Offline, a dialog with no-op buttons is shown and nothing opens.
        if (!utility.isNetworkAvailable()) {
            utility.showDialogWithOkButton(getContext(), "", getString(R.string.internet_error), new DialogClickInterface() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
            return;
        }
        // item must be an OrdersResponseModel, or the cast throws.
        OrdersResponseModel ordersResponseModel = (OrdersResponseModel) item;
        Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
        // The clicked model travels whole under the "conditional_param" extra.
        intent.putExtra("conditional_param", ordersResponseModel);
        startActivity(intent);
    }

    /**
     * Sends one search for mDate with the keyword and any chosen replied and status codes, and
     * replaces the list with the result. It sets no page state, and scroll paging stays off until
     * a reload clears isSearched.
     */
    private void getSearchedReservations(Date date) {
        // Offline, the dialog the search button showed is dismissed and nothing is sent, so
        // isSearched and the list stay as they were.
        if (!utility.isNetworkAvailable()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        String orderType = null, status = null;
        // Finds the code for the chosen status label, ignoring case. "Select Status" has no key,
        // so status stays null then, and the position check below never parses it in that case.
        Set<String> hashSet = statusTypeHashMap.keySet();
        Iterator<String> iterator = hashSet.iterator();
        while (iterator.hasNext()) {
            String statusType = iterator.next();
            if (statusType.equalsIgnoreCase((String) spinnerStatus.getSelectedItem())) {
                status = statusTypeHashMap.get(statusType);
                break;
            }
        }
        // Same lookup for the replied label: "Replied" gives "1", "Not Replied" gives "2", and
        // "All" leaves orderType null.
        hashSet = repliedHashMap.keySet();
        iterator = hashSet.iterator();
        while (iterator.hasNext()) {
            String repliedType = iterator.next();
            if (repliedType.equalsIgnoreCase((String) spinnerReplied.getSelectedItem())) {
                orderType = repliedHashMap.get(repliedType);
                break;
            }
        }

        // Set before the request leaves, so scrolling stops paging at once, even if the search
        // then fails.
        isSearched = true;

        SearchReservationRequest searchOrderRequest = new SearchReservationRequest();
        searchOrderRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        searchOrderRequest.keyword = editSearch.getText().toString().trim();
        searchOrderRequest.isMonth = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date formatedDate = sdf.parse(sdf.format(date));
            System.out.println("Today is " + formatedDate.getTime());
            // Like the plain list, these dates are sent in seconds. One page of up to 10000
            // rows is requested for the whole search.
            searchOrderRequest.start_date = String.valueOf(formatedDate.getTime() / 1000);
            searchOrderRequest.end_date = String.valueOf(formatedDate.getTime() / 1000);
            searchOrderRequest.page_number = "1";
            searchOrderRequest.limit = "10000";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (spinnerReplied.getSelectedItemPosition() != 0)
            searchOrderRequest.bookingType = orderType;
        else
            searchOrderRequest.bookingType = "";
        // A chosen status is sent as its number, e.g. "Booked" maps to "5" and is sent as 5. No
        // status sends 0, just as no replied choice sends an empty booking type.
        if (spinnerStatus.getSelectedItemPosition() != 0)
            searchOrderRequest.bookingStatusid = Integer.parseInt(status);
        else
            searchOrderRequest.bookingStatusid =0;

        Call<ReservationResponse> orderListResponseCall = apiService.getSearchedReservation
                (searchOrderRequest.bookingStatusid, searchOrderRequest.bookingType, searchOrderRequest.storeId,
                        searchOrderRequest.keyword, searchOrderRequest.start_date, searchOrderRequest.end_date, searchOrderRequest.page_number,
                        searchOrderRequest.limit,searchOrderRequest.isMonth, UserData.getInstance().getUserDetail().token,
                        UserData.getInstance().getUserDetail().AuthToken);
        if (listCall != null) listCall.cancel();
        listCall = orderListResponseCall;
        orderListResponseCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                if (getContext() == null)
                    return; // the screen was left while the call ran
                // The list and adapter are dropped before the body is read, so any reply that
                // reaches here, even an error, leaves only the search result or an empty list.
                reservationBookingsModels = null;
                reservationBookingsModels = new ArrayList<>();
                recyclerView.setAdapter(null);
                ReservationResponse orderListResponse = response.body();

                // Without a body only the dialog is dismissed; the swipe and bottom indicators are
                // not touched here.
                if (orderListResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                } else if (orderListResponse.response == 1) {
                    // The reply's own list becomes the list behind a new adapter; nothing is
                    // merged.
                    if (orderListResponse.mBookingses != null && orderListResponse.mBookingses.size()>0) {

                        reservationBookingsModels = orderListResponse.mBookingses;
                        reservationListAdapter = new ReservationListAdapter(getActivity(), reservationBookingsModels);
                        recyclerView.setAdapter(reservationListAdapter);
                        setEmptyView(false, "");
                    } else {
                        setEmptyView(true, getString(R.string.no_reservation));
                    }
                } else {
                    setEmptyView(true, orderListResponse.message);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                // As with the page load, a cancelled search leaves the view to the newer request.
                if (call.isCanceled()) return;
                if (getContext() == null)
                    return; // the screen was left while the call ran
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Unlike the page load, the error message shows even when rows are still listed,
                // since this callback does not check the list first.
                setEmptyView(true, getString(R.string.something_went_wrong));
            }
        });

    }
}
