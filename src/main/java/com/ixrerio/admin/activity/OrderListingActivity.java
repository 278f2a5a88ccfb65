/*
 * Shows one store's orders for a single day as a paged list, with a second search mode that asks
 * the server for one large result filtered by keyword, status and order type. The lifecycle runs
 * onCreate into initializeViews, setListeners and bindData, and onResume then resets the filters
 * and loads page 1 through fetchOrdersList. Scrolling to the last row loads the next page, and
 * Retry, Clear, the text watcher and swipe-to-refresh all go back to fetchOrdersList or
 * onSearchClick. Both paths share ordersResponseModels, the adapter and the flags isSearched,
 * pageCount, isSwipeRefresh, bottomProgress and isAPICalling, which decide whether a response
 * replaces the rows or is appended to them.
 */
package com.ixrerio.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.OrdersListAdapter;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.OrderListResponse;
import com.ixrerio.admin.model.OrdersRequest;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.SearchOrderRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {
    private View rootView;
    ArrayList<OrdersResponseModel> ordersResponseModels;
    RecyclerView recyclerView;
    OrdersListAdapter ordersListAdapter;
    boolean isSwipeRefresh;
    private boolean bottomProgress;
    CustomSwipeToRefresh swipeRefreshLayout;
    String orderType, pageTitle;
    Spinner spinnerOrderType, spinnerStatus;
    EditText editSearch;
    Button btnSearch;
    TextView txtNoRecord;
    boolean isSearched;
    Button btnRetry;
    HashMap<String, String> statusHashMap;
    private LinearLayoutManager mLayoutManager;
    private boolean loading = true;
    /**
     * Next page to request, starting at 1; it goes up by one after every successful list response
     * and is reset to 1 by resume, Clear, the empty-text watcher and swipe refresh.
     */
    int pageCount = 1;
    ProgressBar bottomProgressBar;
    /**
     * Parsed from the response's count; the scroll listener stops asking for pages once pageCount
     * is above it.
     */
    int totalPageCount;
    String currentDate;
    SimpleDateFormat simpleDateFormat;
    /**
     * The latest list request, kept so that a newer fetch can cancel it before the older one
     * answers.
     */
    private Call<OrderListResponse> orderListResponseCall;

    int visibleItemCount;

    int totalItemCount;

    int pastVisiblesItems;
    boolean isPreOrder;
    /**
     * Set only by the scroll listener before it loads a page and cleared in the list response, so
     * that repeated scroll events don't stack page requests.
     */
    private boolean isAPICalling;

    boolean isUnreadNotificationAvailable = false;
    public int unreadNotificationCount = 0;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        setListeners();
        bindData();
    }

    @Override
    public void initializeViews() {
        activityViewStub.setLayoutResource(R.layout.fragment_orders);
        rootView = activityViewStub.inflate();
        recyclerView = rootView.findViewById(R.id.recycler_deals);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        spinnerOrderType = rootView.findViewById(R.id.order_type_spinner);
        spinnerStatus = rootView.findViewById(R.id.status_spinner);
        ordersResponseModels = new ArrayList<>();
        editSearch = rootView.findViewById(R.id.edt_search);
        // The extras bundle must exist and carry these keys; a null orderType throws in bindData,
        // and currentDate is parsed later as dd/MM/yyyy.
        orderType = getIntent().getExtras().getString("conditional_param");
        pageTitle = getIntent().getExtras().getString("extra_param");
        currentDate = getIntent().getExtras().getString("current_date");
        txtNoRecord = rootView.findViewById(R.id.txt_no_record_found);
        btnRetry = rootView.findViewById(R.id.btnRetry);
        statusHashMap = new HashMap<>();
        //noinspection ConstantConditions
        bottomProgressBar = rootView.findViewById(R.id.bottom_progress_bar);
        simpleDateFormat = new SimpleDateFormat(getString(R.string.date_complete));
    }

    @Override
    public void bindData() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        txtToolBarTitle.setText(pageTitle + "");
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The order of these labels fixes the spinner positions used elsewhere: 0 means no filter,
        // and 1 is the status that order type "2" is locked to.
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.select_status));
        list.add(getString(R.string.pending));
        list.add(getString(R.string.in_preparation));
        list.add(getString(R.string.ready_for_delivery));
        list.add(getString(R.string.on_the_way));
        list.add(getString(R.string.delivered));
        list.add(getString(R.string.rady_for_pickup));
        list.add(getString(R.string.picked_up));
        list.add(getString(R.string.confirmed));
        list.add(getString(R.string.order_not_processed));

        // getSearchedOrders matches the selected spinner label against these keys ignoring case,
        // so each status label must equal one key, or the id stays null and parseInt throws.
        statusHashMap.put("Pending", "1");
        statusHashMap.put("In - Preparation", "2");
        statusHashMap.put("Ready For Delivery", "3");
        statusHashMap.put("On the way", "4");
        statusHashMap.put("Delivered", "5");
        statusHashMap.put("Ready for Pick up", "6");
        statusHashMap.put("Picked Up", "7");
        statusHashMap.put("Confirmed", "8");
        statusHashMap.put("Order not processed", "9");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(OrderListingActivity.this, R.layout.spinner_textview, R.id.text1, list);
        spinnerStatus.setAdapter(dataAdapter);


        ArrayList<String> orderTypeList = new ArrayList<>();
        orderTypeList.add(getString(R.string.select_order_type));
        orderTypeList.add(getString(R.string.pickup));
        orderTypeList.add(getString(R.string.delivery));

        ArrayAdapter<String> orderDataAdapter = new ArrayAdapter<>(OrderListingActivity.this, R.layout.spinner_textview, R.id.text1, orderTypeList);
        spinnerOrderType.setAdapter(orderDataAdapter);
        utility.closeKeyboard(rootView);

        // For order type "2" the status filter is fixed at position 1 and can't be changed; Clear,
        // refresh and resume restore that same position.
        if (orderType.equalsIgnoreCase("2")) {
            spinnerStatus.setSelection(1);
            spinnerStatus.setEnabled(false);

        }
        // isPreOrder only adds the preOrder flag to search requests; the daily list request sends
        // orderType unchanged.
        if (orderType.endsWith("3")) {
            isPreOrder = true;
        }


    }


    @Override
    public void setListeners() {
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility.closeKeyboard(rootView);

                if (!isSearched) {
                    fetchOrdersList();
                } else {
                    onSearchClick();
                }

            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger paging, so an upward fling that lands on the
                // last row doesn't load a page.
                if (dy > 0) //check for scroll down
                {
                    utility.closeKeyboard(rootView);

                    if (!isAPICalling) {
                        visibleItemCount = mLayoutManager.getChildCount();


                        totalItemCount = mLayoutManager.getItemCount();


                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        // True when the last row is on screen: for example 20 rows, 6 visible and
                        // the first visible at 14 give 6 + 14 = 20, which is not below 20, so the
                        // next page is requested.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            loading = false;

                            // With count "3", pages 2 and 3 are fetched; after page 3 pageCount
                            // becomes 4 and no more requests are made.
                            if (pageCount <= totalPageCount) {

                                // Search results arrive as one page of up to 10000 rows, so paging
                                // runs only for the daily list.
                                if (!isSearched) {
                                    bottomProgress = true;
                                    bottomProgressBar.setVisibility(View.VISIBLE);
                                    isAPICalling = true;

                                    fetchOrdersList();
                                }
                            }


                        }
                    }

                }
            }
        });

        rootView.findViewById(R.id.txt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility.closeKeyboard(rootView);
                dialog.show();
                onSearchClick();
            }
        });
        rootView.findViewById(R.id.txt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear acts only when there is a filter to clear; the order type counts only
                // after a search has run. For order type "2" the status is always at position 1,
                // so this is always true.
                if ((!editSearch.getText().toString().trim().isEmpty()) || spinnerStatus.getSelectedItemPosition() != 0 || (spinnerOrderType.getSelectedItemPosition() != 0 && isSearched)) {
                    // Paging, the search flag and the rows are reset before the fetch so that its
                    // page-1 response rebuilds the adapter. The widgets are reset afterwards, and
                    // the empty setText fires the text watcher once more.
                    pageCount = 1;
                    isSearched = false;
                    ordersResponseModels = null;
                    ordersResponseModels = new ArrayList<>();
                    recyclerView.setAdapter(null);
                    fetchOrdersList();
                    spinnerOrderType.setSelection(0);
                    spinnerStatus.setSelection(orderType.equalsIgnoreCase("2") ? 1 : 0);
                    editSearch.setText("");
                    utility.closeKeyboard(rootView);
                }
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box with no spinner filter returns to the daily list from page 1. Any
                // other text, or a status still at position 1, goes through onSearchClick, which
                // searches only when the adapter exists and some filter is set.
                if (s.length() == 0 && spinnerOrderType.getSelectedItemPosition() == 0 && spinnerStatus.getSelectedItemPosition() == 0) {
                    pageCount = 1;
                    fetchOrdersList();
                } else {
                    onSearchClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is requested on every resume, including the first, because onCreate itself never
        // fetches.
        pageCount = 1;

        // The adapter exists only after a list has been shown, so on a later resume the old rows
        // and filters are dropped before the reload.
        if (recyclerView.getAdapter() != null) {
            ordersResponseModels = null;
            ordersResponseModels = new ArrayList<>();
            recyclerView.setAdapter(null);
            spinnerOrderType.setSelection(0);
            spinnerStatus.setSelection(orderType.equalsIgnoreCase("2") ? 1 : 0);
            editSearch.setText("");
        }
        fetchOrdersList();
    }

    @Override
    public void onRefresh() {
        // The flag makes fetchOrdersList restart at page 1 without the modal dialog, and makes the
        // response replace the old rows.
        isSwipeRefresh = true;
        spinnerOrderType.setSelection(0);
        spinnerStatus.setSelection(orderType.equalsIgnoreCase("2") ? 1 : 0);
        editSearch.setText("");
        utility.closeKeyboard(rootView);


        fetchOrdersList();
    }

    /**
     * Swaps the empty-state layout with the swipe layout, which holds the list, and sets the
     * message in both cases, so a blank message clears the old text.
     */
    private void setEmptyView(boolean isEmpty, String message) {
        if (isEmpty) {
            rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }
        txtNoRecord.setText(message);
    }

    private void fetchOrdersList() {
        // The list replaces any search results, so paging and Retry follow the list again.
        isSearched = false;
        if (utility.isNetworkAvailable()) {
            // Only one progress indicator is shown: the swipe spinner during a refresh, the bottom
            // bar for a scroll page, and the modal dialog otherwise.
            if (isSwipeRefresh) {
                pageCount = 1;
            } else if (bottomProgress) {
                bottomProgressBar.setVisibility(View.VISIBLE);
            } else {
                dialog.show();
            }

            OrdersRequest ordersRequest = new OrdersRequest();
            try {
                // The day is parsed as midnight GMT and sent as epoch milliseconds for both start
                // and end, with 20 rows per page. A null or malformed currentDate is caught here,
                // and those three fields are then left as the new request holds them.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date currentDay = formatter.parse(currentDate);

                System.out.println("Today is " + currentDay.getTime());
                ordersRequest.start_date = String.valueOf(currentDay.getTime());
                ordersRequest.end_date = String.valueOf(currentDay.getTime());
                ordersRequest.limit = "20";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Page, store and order type are set outside the try so that they are sent even when
            // the date fails to parse.
            ordersRequest.page_number = pageCount + "";
            ordersRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
            ordersRequest.order_type = orderType;


            // Clearing the text (refresh, Clear, resume) also fetches: only the last request counts.
            if (orderListResponseCall != null) orderListResponseCall.cancel();
            orderListResponseCall = apiService.getOrdersList(ordersRequest.store_id, ordersRequest.start_date, ordersRequest.end_date, ordersRequest.limit, ordersRequest.order_type, ordersRequest.page_number, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            Log.e("Running", orderListResponseCall.isExecuted() + "");

            orderListResponseCall.enqueue(new Callback<OrderListResponse>() {
                @Override
                public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                    // isAPICalling is cleared before the null check so that scrolling can request
                    // pages again after an empty body.
                    OrderListResponse orderListResponse = response.body();
                    isAPICalling = false;

                    if (orderListResponse == null) {
                        setEmptyView(true, getString(R.string.something_went_wrong));
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    if (orderListResponse.response == 1) {
                        if (orderListResponse.orderListResponses != null && orderListResponse.orderListResponses.size() > 0) {
                            // A refresh or a page-1 response replaces everything, and dropping the
                            // adapter makes the code below create a new one for the new list.
                            if (isSwipeRefresh || pageCount == 1) {
                                ordersResponseModels = null;
                                ordersResponseModels = new ArrayList<>();
                                recyclerView.setAdapter(null);
                            }
                            // An empty list takes the response's list object itself; later pages
                            // are appended to that same object, skipping any order the list
                            // already contains.
                            if (ordersResponseModels.size() == 0) {
                                ordersResponseModels = orderListResponse.orderListResponses;
                            } else {
                                for (OrdersResponseModel ordersResponseModel : orderListResponse.orderListResponses) {
                                    if (!ordersResponseModels.contains(ordersResponseModel)) {
                                        ordersResponseModels.add(ordersResponseModel);
                                    }
                                }
                            }
                             // The count is rebuilt over all rows shown, not just the new page:
                             // each order whose is_read is "1" adds one, and any match swaps the
                             // toolbar title for the unread layout.
                             unreadNotificationCount = 0;
                             isUnreadNotificationAvailable = false;
                            for (OrdersResponseModel ordersResponseModel : ordersResponseModels) {
                                if (ordersResponseModel.is_read != null) {
                                    if (ordersResponseModel.is_read.equalsIgnoreCase("1")) {
                                        isUnreadNotificationAvailable = true;
                                        unreadNotificationCount = unreadNotificationCount + 1;
                                    }
                                }
                            }
                            Log.e("Morgan", "UnreadCount: " + unreadNotificationCount);

                            if (isUnreadNotificationAvailable) {
                                mUnreadNotificationLayout.setVisibility(View.VISIBLE);
                                mToolbarTitleLayout.setVisibility(View.GONE);
                            } else {
                                mUnreadNotificationLayout.setVisibility(View.GONE);
                                mToolbarTitleLayout.setVisibility(View.VISIBLE);

                            }
                            // A new adapter is made only after a reset; for a later page the
                            // appended rows are already in the list object passed to the existing
                            // adapter, so notifying it is enough.
                            if (recyclerView.getAdapter() == null) {
                                ordersListAdapter = new OrdersListAdapter(OrderListingActivity.this, ordersResponseModels, OrderListingActivity.this);
                                recyclerView.setAdapter(ordersListAdapter);
                            } else {
                                ordersListAdapter.notifyDataSetChanged();
                            }

                            setEmptyView(false, "");


                        } else {
                            // An empty page keeps the rows already shown; the empty view appears
                            // only when nothing is listed.
                            if (ordersResponseModels != null) {
                                if (ordersResponseModels.size() < 1) {
                                    setEmptyView(true, getString(R.string.no_orders));
                                }
                            } else {
                                setEmptyView(true, getString(R.string.no_orders));
                            }

                        }

                        // pageCount rises even when the page was empty, and count must be a
                        // numeric string or parseInt throws inside the callback.
                        pageCount++;
                        totalPageCount = Integer.parseInt(orderListResponse.count);

                        // The alarm preference is checked after every successful page, so setAlarm
                        // walks all rows listed so far.
                        boolean isAlarmSet = PreferenceManager.getDefaultSharedPreferences(OrderListingActivity.this).getBoolean("alarm", false);
                        if (isAlarmSet) {

                            setAlarm();
                        }


                    } else {
                        // When the server reports a failure, its message is shown only if no rows
                        // are on screen; existing rows stay visible.
                        if (ordersResponseModels != null) {
                            if (ordersResponseModels.size() < 1) {
                                setEmptyView(true, orderListResponse.message);
                            }
                        } else {
                            setEmptyView(true, orderListResponse.message);
                        }
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(Call<OrderListResponse> call, Throwable t) {
                    // A request cancelled by a newer fetch ends here and leaves the views to the
                    // newer request.
                    if (call.isCanceled()) return;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setEmptyView(true, getString(R.string.something_went_wrong));

                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                }
            });

        } else {
            setEmptyView(true, getString(R.string.internet_error));
        }
    }

    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object object) {
        if (utility.isNetworkAvailable()) {
            OrdersResponseModel ordersResponseModel = (OrdersResponseModel) object;
            Intent intent = new Intent(OrderListingActivity.this, OrderDetailsActivity.class);
            intent.putExtra("conditional_param", ordersResponseModel);
            Log.e("Morgan", "UnreadCount: " + unreadNotificationCount);
            // The flag passed on is true only with two or more unread orders: a count of 1 or 0
            // sends false, a count of 2 sends true.
            if (unreadNotificationCount != 1 && unreadNotificationCount != 0) {
                isUnreadNotificationAvailable = true;
            } else {
                isUnreadNotificationAvailable = false;
            }


            intent.putExtra("UNREAD_NOTIFICATION_KEY", isUnreadNotificationAvailable);
            startActivity(intent);
        } else {
            showSnackbar(getString(R.string.internet_error));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getSearchedOrders() {
        if (utility.isNetworkAvailable()) {
            String statusId = null;
            // Maps the selected status label to its id by a case-insensitive key match; for
            // position 0 no key matches and statusId stays null, which the branch below never
            // parses.
            for (String statusName : statusHashMap.keySet()) {
                if (statusName.equalsIgnoreCase((String) spinnerStatus.getSelectedItem())) {
                    statusId = statusHashMap.get(statusName);
                    break;
                }
            }
            // Set before the request is sent, so Retry repeats the search and the scroll listener
            // stops paging even if the request fails.
            isSearched = true;


            SearchOrderRequest searchOrderRequest = new SearchOrderRequest();

            searchOrderRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
            searchOrderRequest.keyword = editSearch.getText().toString().trim();
            // preOrder is assigned only for pre-order lists; otherwise it keeps the request's
            // default value.
            if (isPreOrder) {
                searchOrderRequest.preOrder = isPreOrder;
            }

            if (spinnerStatus.getSelectedItemPosition() != 0) {
                searchOrderRequest.orderStatusId = Integer.parseInt(statusId);
            } else {
                searchOrderRequest.orderStatusId = 0;
            }

            if (spinnerOrderType.getSelectedItemPosition() != 0) {
                // The order type is sent as the spinner's displayed label text, or an empty string
                // when no type is chosen.
                searchOrderRequest.orderType = ((String) spinnerOrderType.getSelectedItem());
            } else {
                searchOrderRequest.orderType = "";
            }

            // Both branches ask for page 1 with a limit of 10000, so search results come back as
            // one page and pageCount is not used.
            if (searchOrderRequest.orderType.equalsIgnoreCase("4")) {
                searchOrderRequest.start_date = "0";
                searchOrderRequest.end_date = "0";
                searchOrderRequest.page_number = "1";
                searchOrderRequest.limit = "10000";
            } else {
                searchOrderRequest.start_date = "0";
                searchOrderRequest.end_date = "1512000000";
                searchOrderRequest.page_number = "1";
                searchOrderRequest.limit = "10000";
            }
            Call<OrderListResponse> call = apiService.getSearchedOrders(searchOrderRequest.orderStatusId, searchOrderRequest.orderType, searchOrderRequest.storeId, searchOrderRequest.keyword, searchOrderRequest.start_date, searchOrderRequest.end_date, searchOrderRequest.page_number, searchOrderRequest.limit, searchOrderRequest.preOrder, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            call.enqueue(new Callback<OrderListResponse>() {
                @Override
                public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                    // The old rows and adapter are dropped before the body is checked, so a null
                    // body, an error or an empty result all leave an empty list behind the
                    // message.
                    ordersResponseModels = null;
                    ordersResponseModels = new ArrayList<>();
                    recyclerView.setAdapter(null);
                    OrderListResponse orderListResponse = response.body();

                    if (orderListResponse == null) {
                        setEmptyView(true, getString(R.string.something_went_wrong));
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    if (orderListResponse.response == 1) {
                        if (orderListResponse.orderListResponses != null && orderListResponse.orderListResponses.size() > 0) {
                            ordersResponseModels = orderListResponse.orderListResponses;
                            ordersListAdapter = new OrdersListAdapter(OrderListingActivity.this, ordersResponseModels, OrderListingActivity.this);
                            recyclerView.setAdapter(ordersListAdapter);
                            setEmptyView(false, "");

                        } else {
                            setEmptyView(true, getString(R.string.no_orders));
                        }

                    } else if (orderListResponse.response == 401) {
                        // A 401 response shows utility's alert dialog and leaves the empty list
                        // without an empty-view message.
                        utility.showAlertDialog(OrderListingActivity.this);
                    } else {
                        setEmptyView(true, orderListResponse.message);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }

                @Override
                public void onFailure(Call<OrderListResponse> call, Throwable t) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setEmptyView(true, getString(R.string.something_went_wrong));
                }
            });
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            showSnackbar(getString(R.string.internet_error));
        }
    }


    private void onSearchClick() {
        // Searching needs an adapter, meaning a list has loaded at least once, and at least one
        // filter; otherwise the dialog opened by the search button is closed and a prompt to pick
        // a filter is shown.
        if (ordersListAdapter != null && ((spinnerOrderType.getSelectedItemPosition() != 0 || spinnerStatus.getSelectedItemPosition() != 0 || !editSearch.getText().toString().trim().isEmpty()))) {
            getSearchedOrders();
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            showSnackbar(getString(R.string.select_filter));
        }
    }

    private void setAlarm() {
        // alarmId 2 selects the five-minute-earlier variant; any other value, including the
        // default 0, keeps each order's own time.
        int alarmRepeat = PreferenceManager.getDefaultSharedPreferences(OrderListingActivity.this).getInt("alarmId", 0);
        for (int i = 0; i < ordersResponseModels.size(); i++) {
            Calendar calendar = Calendar.getInstance();

            try {
                OrdersResponseModel ordersResponseModel = ordersResponseModels.get(i);
                // Each order's date and time are joined with a space and parsed with the
                // date_complete pattern; an order that fails to parse is skipped through the
                // catch.
                Date startDate = simpleDateFormat.parse(ordersResponseModel.date + " " + ordersResponseModel.time);
                calendar.setTime(startDate);


                // Calendar is lenient by default, so a negative minute borrows from the hour: an
                // order at 10:02 becomes minute -3, which is 09:57.
                if (alarmRepeat == 2) {
                    int minute = calendar.get(Calendar.MINUTE);
                    calendar.set(Calendar.MINUTE, minute - 5);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
