/*
 * Lists the reservations of one day for the current store, twenty per page, with a keyword, type
 * and status search over the same day. fetchReservationList loads pages and merges them into
 * reservationBookingsModels, while getSearchedReservations replaces that list with one page of
 * matches. Both store their request in listCall, so a newer request cancels the older one. The
 * flags isSearched, isSwipeRefresh, bottomProgress and isAPICalling decide which request runs,
 * which progress indicator shows and whether scrolling may load more. onCreate builds the views,
 * listeners and spinners, and the first load then runs from onResume.
 */
package com.ixrerio.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.ReservationListAdapter;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.ReservationBookingsModel;
import com.ixrerio.admin.model.ReservationListRequest;
import com.ixrerio.admin.model.ReservationResponse;
import com.ixrerio.admin.model.SearchReservationRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;
import com.ixrerio.admin.utils.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationListingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,RecyclerGesture {
    /** The last list or search request: a newer one cancels it, so a late reply never lands in a newer list. */
    private Call<ReservationResponse> listCall;
    RecyclerView recyclerView;
    CustomSwipeToRefresh swipeRefreshLayout;
    ReservationListAdapter reservationListAdapter;
    /**
     * Rows on screen. Whenever this is swapped for a new list, the RecyclerView adapter is
     * detached as well, so the next reply builds a fresh adapter over the new list instead of
     * notifying one still bound to the old object.
     */
    List<ReservationBookingsModel> reservationBookingsModels;

    Spinner spinnerOrderType;
    Spinner spinnerStatus;

    private LinearLayoutManager mLayoutManager;
    EditText editSearch;
    private View rootView;
    /**
     * reservationType comes from the conditional_param extra and is sent as the order type; when
     * it is "2" the status filter is locked on Pending.
     */
    String reservationType,pageTitle;
    /**
     * Map a spinner label to the id sent in a search. All and Select Status have no key, because
     * position 0 of either spinner means no filter.
     */
    HashMap<String,String> typeHashMap,statusTypeHashMap;
    TextView txtNoRecord;
    Button btnRetry;
    /**
     * totalPageCount holds the server's count field and is the highest page number the scroll
     * listener will still request.
     */
    int totalItemCount , visibleItemCount , pastVisiblesItems,totalPageCount;
    /**
     * Next page to request; after each reply that is not a refresh it is recomputed from the
     * number of rows listed.
     */
    int pageCount=1;
    private boolean loading = true;
    /**
     * Set by the scroll listener just before it loads a page, and cleared when a list reply or a
     * non-cancelled failure arrives.
     */
    private boolean isAPICalling;
    /**
     * Makes the next list load show the bottom bar instead of the dialog; cleared when that load
     * ends.
     */
    private boolean bottomProgress;
    private ProgressBar bottomProgressBar;
    /**
     * True while search results are shown; it stops paging and makes Retry repeat the search
     * instead of the list load.
     */
    private boolean isSearched;
    /**
     * Day to show, as dd/MM/yyyy, read as midnight GMT.
     */
    String currentDate;
    /**
     * Makes the next list load restart at page 1 and drop the old rows once rows arrive.
     */
    boolean isSwipeRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Views must be found before listeners are attached and before bindData fills the spinners
        // and the maps created here.
        initializeViews();
        setListeners();
        bindData();
    }

    @Override
    public void initializeViews() {
       // The screen's layout goes into the base activity's stub, and all later lookups search the
       // inflated root.
       activityViewStub.setLayoutResource(R.layout.fragment_orders);
       rootView= activityViewStub.inflate();
       recyclerView = rootView.findViewById(R.id.recycler_deals);
        swipeRefreshLayout=rootView.findViewById(R.id.swipe_refresh_layout);
        spinnerOrderType=rootView.findViewById(R.id.order_type_spinner);
        spinnerStatus=rootView.findViewById(R.id.status_spinner);
        reservationBookingsModels =new ArrayList<>();
        editSearch=rootView.findViewById(R.id.edt_search);
        //get reservation type from the intent
        reservationType=getIntent().getExtras().getString("conditional_param");
        pageTitle=getIntent().getExtras().getString("extra_param");
        // Both extras are used as non-null strings later: reservationType through
        // equalsIgnoreCase, currentDate by the date parser.
        currentDate=getIntent().getExtras().getString("current_date");
        txtNoRecord=rootView.findViewById(R.id.txt_no_record_found);
        TextView txtFilter=rootView.findViewById(R.id.txt_search_filter);
        txtFilter.setText("*Search by: Reservation ID, Customer Name");
        btnRetry=rootView.findViewById(R.id.btnRetry);
        typeHashMap=new HashMap<>();
        statusTypeHashMap=new HashMap<>();
        bottomProgressBar=rootView.findViewById(R.id.bottom_progress_bar);
    }

    @Override
    public void bindData() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false); // disable the button
            actionBar.setDisplayHomeAsUpEnabled(false); // remove the left caret
        }
        txtToolBarTitle.setText(""+pageTitle);
        // The toolbar image acts as back, because the home caret is turned off above.
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorAccent,R.color.colorAccent);
        mLayoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        ArrayList<String> orderType=new ArrayList<>();
        ArrayList<String> statusList =new ArrayList<>();
        orderType.add("All");
        orderType.add("Confirmed");
        orderType.add("Unconfirmed");

        // Labels map to the type id sent in a search, e.g. Unconfirmed sends "2".
        typeHashMap.put("Confirmed","1");
        typeHashMap.put("Unconfirmed","2");
        statusList.add("Select Status");
        statusList.add("Pending");
        statusList.add("Canceled");
        statusList.add("Booked");
        statusTypeHashMap.put("Pending","1");
        statusTypeHashMap.put("Available","2");
        statusTypeHashMap.put("Canceled","3");
        statusTypeHashMap.put("Booked","5");
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                android.R.id.text1,statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);
        ArrayAdapter<String> orderArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                android.R.id.text1,orderType);
        orderArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrderType.setAdapter(orderArrayAdapter);
        utility.closeKeyboard(rootView);
        // For type "2" the status is fixed to Pending and cannot be changed, so every search from
        // this screen sends status id 1.
        if (reservationType.equalsIgnoreCase("2")){
            spinnerStatus.setSelection(1);
            spinnerStatus.setEnabled(false);
        }
    }

    @Override
    public void setListeners() {
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats whichever request produced the current screen.
                if (!isSearched){
                    fetchReservationList();
                }else {
                    getSearchedReservations();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger the next page.
                if(dy > 0) //check for scroll down
                {
                    utility.closeKeyboard(rootView);
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The last row is on screen when the first visible position plus the visible
                    // count reaches the total, e.g. 12 + 8 >= 20 with 20 rows loaded.
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        loading = false;
                        //Do pagination.. i.e. fetch new data
                        // isAPICalling keeps repeated scroll events from asking for the same page
                        // again while one is in flight.
                        if (pageCount<=totalPageCount && !isSearched && !isAPICalling) {
                            bottomProgress = true;
                            isAPICalling = true;
                            fetchReservationList();
                        }
                    }
                }
            }
        });
        // The dialog shown here is closed either by onSearchClick, when there is nothing to
        // search, or by the search request.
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
                // Acts only when there is something to clear: a keyword, a chosen status (always
                // true for the locked Pending), or a type filter while results are shown.
                if (!editSearch.getText().toString().trim().isEmpty() || spinnerStatus.getSelectedItemPosition()!=0 ||
                        (spinnerOrderType.getSelectedItemPosition()!=0 && isSearched)){
                    // isSearched is cleared before the box is emptied, so the text watcher fired
                    // by setText("") does not start a second reload.
                    pageCount=1;
                    isSearched=false;
                    reservationBookingsModels =null;
                    reservationBookingsModels =new ArrayList<>();
                    recyclerView.setAdapter(null);
                    fetchReservationList();
                    spinnerOrderType.setSelection(0);
                    spinnerStatus.setSelection(reservationType.equalsIgnoreCase("2") ? 1 : 0);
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
                // Runs on every keystroke. Empty text with no filter (the locked Pending one
                // aside) leaves a search: its rows are dropped and page 1 reloads. A reset that
                // empties the box has left the search and reloaded already. Anything else tries a
                // search.
                if (s.length()==0 && spinnerOrderType.getSelectedItemPosition()==0 && (spinnerStatus.getSelectedItemPosition()==0 || reservationType.equalsIgnoreCase("2"))){
                    if (isSearched) {
                        pageCount=1;
                        isSearched=false;
                        reservationBookingsModels =new ArrayList<>();
                        recyclerView.setAdapter(null);
                        fetchReservationList();
                    }
                }else {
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
        // Runs after onCreate too, so the first load happens here. Each return to the screen drops
        // the old rows and starts again from page 1, out of any search.
        pageCount=1;
        isSearched=false;
        if (recyclerView.getAdapter()!=null) {
            reservationBookingsModels =null;
            reservationBookingsModels =new ArrayList<>();
            recyclerView.setAdapter(null);
        }
        fetchReservationList();
    }

    @Override
    public void onRefresh() {
        // Resets every filter and reloads page 1; the swipe layout's own spinner stands in for the
        // dialog.
        isSwipeRefresh=true;
        isSearched=false;
        spinnerOrderType.setSelection(0);
        spinnerStatus.setSelection(reservationType.equalsIgnoreCase("2") ? 1 : 0);
        editSearch.setText("");
        utility.closeKeyboard(rootView);
        fetchReservationList();
    }

    /**
     * Hides the whole refresh layout, list included, while the empty layout shows txt, and the
     * reverse when isVisible is false.
     */
    private void setEmptyView(boolean isVisible,String txt) {

        //toggle between the empty layout and the list
        if(isVisible){
            rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }
        txtNoRecord.setText(txt);
    }
    /**
     * Requests page pageCount of the day's list. An empty list is replaced by the reply, later
     * pages are merged without duplicates, and pageCount is then advanced from the row count.
     */
    private void fetchReservationList() {
        // With no network nothing is sent, and the previous request is left running.
        if (!utility.isNetworkAvailable()) {
            setEmptyView(true, getString(R.string.internet_error));
            return;
        }else {

            // Picks one progress indicator: a refresh uses the swipe spinner and restarts at page
            // 1, a paging load uses the bottom bar, and any other load uses the dialog.
            if (isSwipeRefresh){
                pageCount=1;
            }else if (bottomProgress){
                bottomProgressBar.setVisibility(View.VISIBLE);
            }else
                dialog.show();
        }


        ReservationListRequest ordersRequest=new ReservationListRequest();
        try
        {
            // The day is sent as epoch seconds for both start and end, e.g. "02/01/1970" parses to
            // 86400000 ms and is sent as "86400". If parsing fails, the stack trace is printed and
            // the request is still sent without the dates being set here.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateTime= formatter.parse(currentDate);
            System.out.println("Today is "  + dateTime.getTime());
            ordersRequest.start_date= String.valueOf(dateTime.getTime() / 1000L);
            ordersRequest.end_date= String.valueOf(dateTime.getTime() / 1000L);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Page size 20 is also assumed by the page arithmetic in the reply.
        ordersRequest.limit="20";
        ordersRequest.pageNumber=""+pageCount;
        ordersRequest.storeId= UserData.getInstance().getStoreResponseModel().id;
        ordersRequest.order_type=reservationType;
        Call<ReservationResponse> orderListResponseCall=apiService.reservationForSingleDate(ordersRequest.storeId,
                ordersRequest.start_date,ordersRequest.end_date,ordersRequest.limit,ordersRequest.order_type,ordersRequest.pageNumber,"1", UserData.getInstance().getUserDetail().token,UserData.getInstance().getUserDetail().AuthToken);
        if (listCall != null) listCall.cancel();
        listCall = orderListResponseCall;
        orderListResponseCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                ReservationResponse reservationResponse = response.body();
                isAPICalling=false;
                // A reply without a body shows an error, closes every indicator and keeps any rows
                // already listed behind the empty view.
                if (reservationResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing())
                        dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh=false;
                    bottomProgress=false;
                    bottomProgressBar.setVisibility(View.GONE);
                    return;
                }
                if (reservationResponse.response == 1) {
                    if (reservationResponse.mBookingses != null && reservationResponse.mBookingses.size() > 0) {
                        // A refresh drops the old rows only once new rows have arrived.
                        if (isSwipeRefresh){
                            reservationBookingsModels =null;
                            reservationBookingsModels =new ArrayList<>();
                            recyclerView.setAdapter(null);
                        }
                     // An empty list simply takes the reply's list object; otherwise each booking
                     // is added unless the list already contains an equal one, so a page requested
                     // twice adds nothing.
                     if (reservationBookingsModels.size()==0){
                         reservationBookingsModels = reservationResponse.mBookingses;
                     }else {
                         for (ReservationBookingsModel booking: reservationResponse.mBookingses){
                             if (!reservationBookingsModels.contains(booking))
                                 reservationBookingsModels.add(booking);
                         }
                     }
                        // A new adapter is needed whenever the list object was replaced, which is
                        // always done together with detaching the adapter.
                        if (recyclerView.getAdapter() == null) {
                            reservationListAdapter = new ReservationListAdapter(ReservationListingActivity.this, reservationBookingsModels);
                            recyclerView.setAdapter(reservationListAdapter);
                        } else {
                            reservationListAdapter.notifyDataSetChanged();
                        }
                        setEmptyView(false, "");
                    } else {
                        // An empty page shows the no-reservation text only when nothing is listed
                        // yet, so reaching the end of a longer list keeps its rows.
                        if (reservationBookingsModels !=null){
                            if (reservationBookingsModels.size()<1)
                            setEmptyView(true, getString(R.string.no_reservation));
                        }else
                            setEmptyView(true, getString(R.string.no_reservation));
                    }
                    // A refresh leaves pageCount unchanged, which the request above set to 1.
                    // The next page follows the rows listed, so a page answered twice is not skipped.
                    if (!isSwipeRefresh)
                    pageCount=(reservationBookingsModels.size()+19)/20+1;
                    // The server's count becomes the highest page the scroll listener may request.
                    totalPageCount= Integer.parseInt(reservationResponse.count);
                } else {
                    // Any other response code shows the server message, but only while nothing is
                    // listed.
                    if (reservationBookingsModels !=null){
                        if (reservationBookingsModels.size()<1)
                            setEmptyView(true, reservationResponse.message);
                    }else
                    setEmptyView(true, reservationResponse.message);
                }

                // Every handled response ends, as a null body does above, by clearing all three
                // progress indicators and the refresh and paging flags.
                if (dialog.isShowing())
                    dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh=false;
                bottomProgress=false;
                bottomProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                // A cancelled call reports through onFailure in Retrofit, so returning here keeps
                // a superseded request from showing an error or clearing flags that belong to the
                // request that replaced it.
                if (call.isCanceled()) return;

                isAPICalling=false;
                if (dialog.isShowing())
                    dialog.dismiss();
                setEmptyView(true, getString(R.string.something_went_wrong));
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh=false;
                bottomProgress=false;
                bottomProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /*Listener Method for Recycler Items*/
    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object item) {
        // Without a network, the tap only shows a snackbar and nothing opens.
        if (!utility.isNetworkAvailable()) {
           utility.showSnackBarToast(rootView, getString(R.string.internet_error));
            return;
        }

        // The tapped item is passed to the details screen under the same conditional_param key
        // this screen reads.
        OrdersResponseModel ordersResponseModel = (OrdersResponseModel) item;
        Intent intent=new Intent(this,OrderDetailsActivity.class);
        intent.putExtra("conditional_param",ordersResponseModel);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //catch click event of appbar back button
        switch (item.getItemId()) {
            // The caret is disabled in bindData, so this case only matters if the base activity
            // turns it back on; the event still goes on to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Requests page 1 of the matches for the keyword and both filters on the same day, and
     * replaces the listed rows with them; later pages are never requested while isSearched is set.
     */
    private void getSearchedReservations() {
        String keyStatus=null;
        String keyType=null;
        if (!utility.isNetworkAvailable()) {
            if (dialog.isShowing())
                dialog.dismiss();
            showSnackbar(getString(R.string.internet_error));
            return;
        }
        // Selected labels are matched to ids without regard to case; the unmapped first entries
        // leave the key null, and those positions are handled below.
        for (String key :statusTypeHashMap.keySet()){
            if (key.equalsIgnoreCase((String)spinnerStatus.getSelectedItem())){
                keyStatus=statusTypeHashMap.get(key);
                break;
            }
        }
        for (String key :typeHashMap.keySet()){
            if (key.equalsIgnoreCase((String)spinnerOrderType.getSelectedItem())){
                keyType=typeHashMap.get(key);
                break;
            }
        }
        // isSearched is set before the request, so paging stops and Retry repeats the search even
        // if the request fails.
        isSearched=true;
        SearchReservationRequest searchOrderRequest=new SearchReservationRequest();
        searchOrderRequest.storeId= UserData.getInstance().getStoreResponseModel().id;
        searchOrderRequest.keyword= editSearch.getText().toString().trim();
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateTime= formatter.parse(currentDate);
            System.out.println("Today is "  + dateTime.getTime());
            // Search dates are sent in seconds, like the list request. For example, 86400000 ms
            // becomes 86400.
            searchOrderRequest.start_date= String.valueOf(dateTime.getTime() / 1000L);
            searchOrderRequest.end_date= String.valueOf(dateTime.getTime() / 1000L);
            // page_number and limit are set inside the try, so a date that fails to parse also
            // leaves them unset here.
            searchOrderRequest.page_number="1";
            searchOrderRequest.limit="20";
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Position 0 (All) sends an empty type.
        if (spinnerOrderType.getSelectedItemPosition()!=0){
            searchOrderRequest.bookingType= keyType;
        }else
            searchOrderRequest.bookingType="";
        // Position 0 (Select Status) sends 0, so parseInt only ever sees a mapped status id.
        if (spinnerStatus.getSelectedItemPosition()!=0){
            searchOrderRequest.bookingStatusid= Integer.parseInt(keyStatus);
        }else
            searchOrderRequest.bookingStatusid= 0;
        Call<ReservationResponse> orderListResponseCall=apiService.getSearchedReservation(searchOrderRequest.bookingStatusid, searchOrderRequest.bookingType, searchOrderRequest.storeId, searchOrderRequest.keyword,
                searchOrderRequest.start_date, searchOrderRequest.end_date, searchOrderRequest.page_number, searchOrderRequest.limit,searchOrderRequest.isMonth, UserData.getInstance().getUserDetail().token,UserData.getInstance().getUserDetail().AuthToken);
        if (listCall != null) listCall.cancel();
        listCall = orderListResponseCall;
        orderListResponseCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                // The old rows and adapter are dropped before the body is checked, so an error or
                // an empty result leaves nothing listed.
                reservationBookingsModels =null;
                reservationBookingsModels =new ArrayList<>();
                recyclerView.setAdapter(null);
                ReservationResponse orderListResponse = response.body();
                if (orderListResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing())
                        dialog.dismiss();
                    return;
                }
                if (orderListResponse.response == 1) {
                    if (orderListResponse.mBookingses != null && orderListResponse.mBookingses.size() > 0) {


                        reservationBookingsModels = orderListResponse.mBookingses;
                            reservationListAdapter = new ReservationListAdapter(ReservationListingActivity.this, reservationBookingsModels);
                            recyclerView.setAdapter(reservationListAdapter);

                        setEmptyView(false, "");
                    } else {
                        setEmptyView(true, getString(R.string.no_reservation));
                    }
                }else if (orderListResponse.response==401){
                    utility.showAlertDialog(ReservationListingActivity.this);
                }else {

                        setEmptyView(true, orderListResponse.message);
                }
                if (dialog.isShowing())
                    dialog.dismiss();

            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                if (call.isCanceled()) return;

                if (dialog.isShowing())
                    dialog.dismiss();
                setEmptyView(true, getString(R.string.something_went_wrong));
            }
        });

    }
    /**
     * Searches only when the adapter field has been set, which first happens once a load has shown
     * rows, and at least one filter or keyword is given. Otherwise it closes the dialog and asks
     * for a filter.
     */
    private void onSearchClick() {
        if (reservationListAdapter!=null && (spinnerOrderType.getSelectedItemPosition()!=0 || spinnerStatus.getSelectedItemPosition()!=0 || !editSearch.getText().toString().trim().isEmpty())) {
            getSearchedReservations();

        } else {
            if (dialog.isShowing())
                dialog.dismiss();
            showSnackbar(getString(R.string.select_filter));
        }
    }
}
