/*
 * Shows a store's orders for the current day in a paged list, and lets the user filter them by
 * keyword, order type and status. fetchOrdersList requests 20 orders per page for today and
 * appends each page, then advances pageCount. The scroll listener asks for the next page while
 * pageCount has not passed the count from the server. getSearchedOrders instead sends the filters
 * with a limit of 10000, replaces the list and sets isSearched, which stops paging and sends Retry
 * to the search. Resume, swipe refresh and Clear reset the filters and reload page 1, and tapping
 * a row opens OrderDetailsActivity for that order.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.OrderDetailsActivity;
import com.ixrerio.admin.adapter.OrdersListAdapter;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.OrderListResponse;
import com.ixrerio.admin.model.OrdersRequest;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.SearchOrderRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own swipe-refresh listener, and as the RecyclerGesture the adapter calls when a row
 * is tapped.
 */
public class OrdersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {
    private LinearLayoutManager mLayoutManager;
    /**
     * pageCount is the next page to request and goes up after each successful list response;
     * totalPageCount comes from the response's count and caps scroll paging.
     */
    int pageCount = 1, totalPageCount;
    private boolean loading = true;
    /**
     * Filled from the layout manager on each downward scroll to detect that the last row is
     * visible.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    RecyclerView recyclerView;
    Spinner spinnerOrderType, spinnerStatus;
    TextView txtNoRecord;
    Button btnSearch, btnRetry;
    BaseActivity baseActivity;
    /**
     * isSwipeRefresh forces a page-1 reload that replaces the rows; isSearched is true while
     * search results are shown, and it blocks scroll paging.
     */
    boolean isSwipeRefresh, isSearched;
    /**
     * Holds only the latest day-list call so the next fetch can cancel it; getSearchedOrders uses
     * its own local call.
     */
    private Call<OrderListResponse> orderListResponseCall;
    OrdersListAdapter ordersListAdapter;
    /**
     * Backing list handed to the adapter; resets replace it with a new list and drop the adapter
     * with it, so the next response builds a fresh adapter.
     */
    ArrayList<OrdersResponseModel> ordersResponseModels;
    /**
     * Maps each status label to the status id sent to the search API; filled in bindData.
     */
    HashMap<String, String> statusHashMap;
    ProgressBar bottomProgressBar;
    EditText editSearch;
    CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Set by the scroll listener so fetchOrdersList shows the bottom bar instead of the blocking
     * dialog.
     */
    private boolean bottomProgress;
    /**
     * Root view kept for later lookups and for closing the keyboard in callbacks.
     */
    private View view;

    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        // initData must run first because the listeners and bindData use the views it finds;
        // mLayoutManager, which the scroll listener reads, is set in bindData before the view is
        // returned.
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);

        // The host activity must be a BaseActivity, since the fragment uses its showSnackbar.
        baseActivity = (BaseActivity) getActivity();

        statusHashMap = new HashMap<>();

        recyclerView = view.findViewById(R.id.recycler_deals);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        spinnerOrderType = view.findViewById(R.id.order_type_spinner);

        spinnerStatus = view.findViewById(R.id.status_spinner);

        ordersResponseModels = new ArrayList<>();

        editSearch = view.findViewById(R.id.edt_search);

        txtNoRecord = view.findViewById(R.id.txt_no_record_found);

        btnRetry = view.findViewById(R.id.btnRetry);

        bottomProgressBar = view.findViewById(R.id.bottom_progress_bar);
    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility.closeKeyboard(view);

                // Retry repeats whichever request produced the current screen: the search when
                // results are shown, otherwise the day list.
                if(!isSearched) {
                    fetchOrdersList();
                }else {
                    onSearchClick();
                }
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Each keystroke starts a request. Empty text with both spinners at their
                // placeholder reloads the day list from page 1; any other state runs the search.
                // Resets that clear the text with setText("") also pass through here.
                if(charSequence.length() == 0 && spinnerOrderType.getSelectedItemPosition() == 0 && spinnerStatus.getSelectedItemPosition() == 0){
                    pageCount = 1;

                    fetchOrdersList();
                }else {
                    onSearchClick();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls close the keyboard and may load more.
                if (dy > 0) {

                    utility.closeKeyboard(view);

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // With 20 rows, 6 visible and the first visible at index 14, 6 + 14 >= 20, so
                    // the end is reached.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        loading = false;
                        // Count is treated as the last page number: with count 3, pages 2 and 3
                        // load, and after page 3 pageCount is 4, so paging stops. No paging runs
                        // over search results or during a swipe refresh.
                        if (pageCount <= totalPageCount && !isSearched && !swipeRefreshLayout.isRefreshing()) {
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            fetchOrdersList();
                        }
                    }
                }
            }
        });

        view.findViewById(R.id.txt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility.closeKeyboard(view);
                // The dialog is shown first; onSearchClick dismisses it on every path that sends
                // no request, and the search callbacks dismiss it otherwise.
                dialog.show();
                onSearchClick();
            }
        });

        view.findViewById(R.id.txt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clear acts only when a filter is active: text entered, a status chosen, or an
                // order type chosen while results are shown.
                if (!editSearch.getText().toString().trim().isEmpty() || spinnerStatus.getSelectedItemPosition() != 0 || (spinnerOrderType.getSelectedItemPosition() != 0 && isSearched)) {
                    pageCount = 1;
                    isSearched = false;
                    // The rows and adapter are dropped before the fetch so its page-1 response
                    // builds a new adapter.
                    ordersResponseModels = null;
                    ordersResponseModels = new ArrayList<>();
                    recyclerView.setAdapter(null);
                    fetchOrdersList();
                    spinnerOrderType.setSelection(0);
                    spinnerStatus.setSelection(0);
                    // With both spinners already reset, the empty text fires the watcher, which
                    // starts a fresh fetch that cancels the one just started.
                    editSearch.setText("");
                    utility.closeKeyboard(view);
                }
            }
        });
    }

    /**
     * Searches only once a list adapter exists and at least one filter is set; otherwise it closes
     * the dialog and asks for a filter.
     */
    private void onSearchClick(){
        if (ordersListAdapter != null) {
            if (spinnerOrderType.getSelectedItemPosition() != 0 || spinnerStatus.getSelectedItemPosition() != 0 || !editSearch.getText().toString().trim().isEmpty()) {
                getSearchedOrders();
            } else {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                baseActivity.showSnackbar(getString(R.string.select_filter));
            }
        } else {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            baseActivity.showSnackbar(getString(R.string.select_filter));
        }

    }

    @Override
    public void bindData() {
        super.bindData();

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);

        // Kept in a field because the scroll listener reads its child count and positions.
        mLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Position 0 is the placeholder that means no status filter; every check on the status
        // spinner tests position 0.
        ArrayList<String> statusList = new ArrayList<>();
        statusList.add(getString(R.string.select_status));
        statusList.add(getString(R.string.pending));
        statusList.add(getString(R.string.in_preparation));
        statusList.add(getString(R.string.ready_for_delivery));
        statusList.add(getString(R.string.on_the_way));
        statusList.add(getString(R.string.delivered));
        statusList.add(getString(R.string.rady_for_pickup));
        statusList.add(getString(R.string.picked_up));
        statusList.add(getString(R.string.confirmed));
        statusList.add(getString(R.string.order_not_processed));

        // Matched case-insensitively against the selected label in getSearchedOrders; for example
        // "Delivered" sends status id 5.
        statusHashMap.put("Pending", "1");
        statusHashMap.put("In - Preparation", "2");
        statusHashMap.put("Ready For Delivery", "3");
        statusHashMap.put("On the way", "4");
        statusHashMap.put("Delivered", "5");
        statusHashMap.put("Ready for Pick up", "6");
        statusHashMap.put("Picked Up", "7");
        statusHashMap.put("Confirmed", "8");
        statusHashMap.put("Order not processed", "9");


        ArrayAdapter statusAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_textview, R.id.text1, statusList);
        spinnerStatus.setAdapter(statusAdapter);


        // Position 0 means no type filter; getSearchedOrders compares the other labels to "Pickup"
        // and "Delivery" to choose the API value.
        ArrayList<String> orderTypeList = new ArrayList<>();
        orderTypeList.add(getString(R.string.select_order_type));
        orderTypeList.add(getString(R.string.pickup));
        orderTypeList.add(getString(R.string.delivery));

        ArrayAdapter orderTypeAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_textview, R.id.text1, orderTypeList);
        spinnerOrderType.setAdapter(orderTypeAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paging restarts on every resume. If a list was shown, its rows and filters are cleared
        // so the day list reloads from page 1.
        pageCount = 1;

        if (recyclerView.getAdapter() != null) {
            ordersResponseModels = null;
            ordersResponseModels = new ArrayList<>();
            recyclerView.setAdapter(null);

            spinnerOrderType.setSelection(0);
            spinnerStatus.setSelection(0);
            editSearch.setText("");
        }

        fetchOrdersList();
    }

    @Override
    public void onRefresh() {
        // This flag makes fetchOrdersList restart at page 1 without the dialog, since the swipe
        // spinner is already showing, and it makes the response replace the rows.
        isSwipeRefresh = true;
        spinnerOrderType.setSelection(0);
        spinnerStatus.setSelection(0);
        editSearch.setText("");
        utility.closeKeyboard(view);

        fetchOrdersList();
    }

    /**
     * Swaps the empty layout and the list container; the message is set in both cases, and an
     * empty string is passed when the list is shown.
     */
    private void setEmptyView(boolean isVisible, String message) {
        if (isVisible) {
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }

        txtNoRecord.setText(message);
    }

    private void getSearchedOrders() {

        // When offline only the dialog and a snackbar change; the current list and isSearched stay
        // as they are.
        if (!utility.isNetworkAvailable()) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }

        // statusId stays null if no key matches the selected label. It is parsed only when the
        // position is not 0, but each label at positions 1 to 9 must match a key, or parseInt
        // receives null and throws.
        String statusId = null;
        for (String key : statusHashMap.keySet()) {
            if (key.equalsIgnoreCase((String) spinnerStatus.getSelectedItem())) {
                statusId = statusHashMap.get(key);
                break;
            }
        }

        // Set before the request, so paging stays off even if the search fails.
        isSearched = true;

        SearchOrderRequest searchOrderRequest = new SearchOrderRequest();
        searchOrderRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        searchOrderRequest.keyword = editSearch.getText().toString().trim();

        if (spinnerStatus.getSelectedItemPosition() != 0) {
            searchOrderRequest.orderStatusId =  Integer.parseInt(statusId);
        } else {
            searchOrderRequest.orderStatusId = 0;
        }

        if (spinnerOrderType.getSelectedItemPosition() != 0) {
            // The label "Pickup" is sent as "Take away" and "Delivery" as "Home Delivery"; with no
            // type chosen an empty string is sent.
            if (spinnerOrderType.getSelectedItem().equals("Pickup")) {
                searchOrderRequest.orderType = "Take away";
            }
            if (spinnerOrderType.getSelectedItem().equals("Delivery")) {
                searchOrderRequest.orderType = "Home Delivery";
            }
        } else {
            searchOrderRequest.orderType = "";
        }

        // Both branches send the same window: dates "0", page 1 and limit 10000, so all matching
        // orders arrive as one page.
        if(searchOrderRequest.orderType.equalsIgnoreCase("4")) {
            searchOrderRequest.start_date = "0";
            searchOrderRequest.end_date = "0";
            searchOrderRequest.page_number = "1";
            searchOrderRequest.limit = "10000";
        }else {
            searchOrderRequest.start_date = "0";
            searchOrderRequest.end_date = "0";
            searchOrderRequest.page_number = "1";
            searchOrderRequest.limit = "10000";
        }

        Call<OrderListResponse> orderListResponseCall = apiService.getSearchedOrders(searchOrderRequest.orderStatusId,
                searchOrderRequest.orderType, searchOrderRequest.storeId, searchOrderRequest.keyword, searchOrderRequest.start_date,searchOrderRequest.end_date, searchOrderRequest.page_number, searchOrderRequest.limit, searchOrderRequest.preOrder, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);

        orderListResponseCall.enqueue(new Callback<OrderListResponse>() {
            @Override
            public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                // The rows and adapter are dropped before the body is checked, so an error leaves
                // no list behind the empty view.
                ordersResponseModels = null;
                ordersResponseModels = new ArrayList<>();
                recyclerView.setAdapter(null);

                OrderListResponse orderListResponse = response.body();

                if (orderListResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    return;
                }

                // A response of 1 means success and 401 goes to the utility's alert dialog; any
                // other code shows the server's message.
                if (orderListResponse.response == 1) {
                    if(orderListResponse.orderListResponses != null && orderListResponse.orderListResponses.size() > 0) {
                        ordersResponseModels = orderListResponse.orderListResponses;
                        ordersListAdapter = new OrdersListAdapter(getContext(), ordersResponseModels, OrdersFragment.this);
                        recyclerView.setAdapter(ordersListAdapter);
                        setEmptyView(false, "");
                    }else {
                        setEmptyView(true, getString(R.string.no_orders));
                    }
                } else if (orderListResponse.response == 401) {
                    utility.showAlertDialog(getActivity());
                } else {
                    setEmptyView(true, orderListResponse.message);
                }

                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<OrderListResponse> call, Throwable t) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                setEmptyView(true, getString(R.string.something_went_wrong));
            }
        });

    }

    private void fetchOrdersList() {

        // The day's list replaces any search results, so paging and Retry follow the list again.
        isSearched = false;
        // When offline the empty view shows the error and no request or progress indicator starts.
        if (!utility.isNetworkAvailable()) {
            setEmptyView(true, getString(R.string.internet_error));
            return;
        }

        // A swipe refresh restarts at page 1 and relies on its own spinner; otherwise scroll
        // paging shows the bottom bar and every other fetch shows the dialog.
        if (isSwipeRefresh) {
            pageCount = 1;
        }else {
            if(bottomProgress) {
                bottomProgressBar.setVisibility(View.VISIBLE);
            }else {
                dialog.show();
            }
        }

        // Clearing the text (refresh, Clear, resume) and scrolling also fetch: only the last
        // request counts, so each page is counted once.
        if (orderListResponseCall != null) orderListResponseCall.cancel();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.dd_mm_yyyy));

        OrdersRequest ordersRequest = new OrdersRequest();
        ordersRequest.page_number = "" + pageCount;
        ordersRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
        Log.e("Current Page",""+pageCount);
        // The day list always sends order type "4".
        ordersRequest.order_type = "4";

        try {
            // Formatting the current instant as dd/MM/yyyy in GMT and parsing it back gives that
            // day's 00:00 GMT in milliseconds, a multiple of 86400000, used as both start and end.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateString = formatter.format(date);
            Date dateTime = formatter.parse(dateString);
            System.out.println("Today is " + dateTime.getTime());
            ordersRequest.start_date = String.valueOf(dateTime.getTime());
            ordersRequest.end_date = String.valueOf(dateTime.getTime());
            // Set inside the try, so if parsing fails the limit and both dates stay unset.
            ordersRequest.limit = "20";
        } catch (Exception e) {
            e.printStackTrace();
        }

        orderListResponseCall = apiService.getOrdersList(ordersRequest.store_id, ordersRequest.start_date, ordersRequest.end_date, ordersRequest.limit, ordersRequest.order_type, ordersRequest.page_number, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);

        orderListResponseCall.enqueue(new Callback<OrderListResponse>() {
            @Override
            public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {

                OrderListResponse orderListResponse = response.body();

                if (orderListResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    return;
                }

                if (orderListResponse.response == 1) {
                    if (orderListResponse.orderListResponses != null && orderListResponse.orderListResponses.size() > 0) {
                        // On refresh or any page 1 (after search results, say), the old rows are
                        // dropped only when the page has rows.
                        if (isSwipeRefresh || pageCount == 1) {
                            ordersResponseModels = null;
                            ordersResponseModels = new ArrayList<>();
                            recyclerView.setAdapter(null);
                        }

                        // After a reset the response's own list becomes the backing list;
                        // otherwise each incoming row is appended unless contains already finds
                        // it.
                        if (ordersResponseModels.size() == 0) {
                            ordersResponseModels = orderListResponse.orderListResponses;
                        } else {
                            for (OrdersResponseModel ordersResponseModel : orderListResponse.orderListResponses) {
                                if(!ordersResponseModels.contains(ordersResponseModel)) {
                                    ordersResponseModels.add(ordersResponseModel);
                                }
                            }
                        }

                        // The first page creates the adapter; later pages only notify it, because
                        // it holds the same list object that was just appended to.
                        if(recyclerView.getAdapter() == null) {
                            ordersListAdapter = new OrdersListAdapter(getContext(), ordersResponseModels, OrdersFragment.this);
                            recyclerView.setAdapter(ordersListAdapter);
                        }else {
                            ordersListAdapter.notifyDataSetChanged();
                        }

                        setEmptyView(false, "");
                    } else {
                        setEmptyView(true, getString(R.string.no_orders));
                    }

                    // The page number goes up even when the page has no rows.
                    pageCount++;
                    Log.e("Next Page",""+pageCount);
                    totalPageCount = Integer.parseInt(orderListResponse.count);

                } else {
                    setEmptyView(true, orderListResponse.message);
                }

                // Reached for every response with a body: it clears all three progress states so
                // the next scroll or refresh starts clean.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }

                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OrderListResponse> call, Throwable t) {
                // A call cancelled by a newer fetch is ignored, so it neither shows an error nor
                // clears flags the newer request relies on.
                if (call.isCanceled()) return;
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                setEmptyView(true, getString(R.string.something_went_wrong));
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }
        });

        Log.e("Running", "" + orderListResponseCall.isExecuted());
    }

    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object obj) {

        // When offline, an OK dialog with no-op handlers is shown and no screen opens.
        if(!utility.isNetworkAvailable()){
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

        OrdersResponseModel ordersResponseModel = (OrdersResponseModel) obj;
        Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
        // putExtra accepting the model means it is Serializable or Parcelable; the details screen
        // receives the whole order under "conditional_param".
        intent.putExtra("conditional_param", ordersResponseModel);
        startActivity(intent);
    }
}
