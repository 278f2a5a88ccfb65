/*
 * Shows a paged, pull-to-refresh list of a store's users so an admin can tick some or all of them
 * and share the coupon passed in the launching intent with them. onCreate builds the views and
 * listeners. onResume, a pull refresh, the retry button and scrolling to the bottom all go through
 * callApi, which fetches one page and merges it into usersList, the list the adapter draws. Shared
 * flags (isSwipeRefresh, bottomProgress, isAPICalling) tell callApi which loading indicator to
 * show and stop scrolling from starting overlapping requests, and every callback path clears them.
 * The save button gathers the checked users and posts one share request.
 */
package com.ixrerio.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.ShareCouponListAdapter;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.CouponShareRequest;
import com.ixrerio.admin.model.CouponsModel;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.ShareCouponListRequest;
import com.ixrerio.admin.model.ShareCouponListResponse;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.model.Users;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;
import com.ixrerio.admin.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareCouponListAcivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {
    RecyclerView recyclerView;
    CustomSwipeToRefresh swipeRefreshLayout;
    TextView txtNoRecord;
    /**
     * pageCount is the next page to request, starting at 1. totalPageCount is parsed from the
     * response's count field and caps scroll-triggered loading. The other three are scratch values
     * read from the layout manager on each downward scroll.
     */
    int pageCount = 1, totalItemCount, visibleItemCount, pastVisiblesItems, totalPageCount;
    List<Users> usersList;
    ShareCouponListAdapter shareCouponListAdapter;
    private Button saveButton;
    private View rootView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar bottomProgressBar;
    /**
     * True from a scroll-triggered request until its callback runs, so further scroll events while
     * a page is in flight start no second request.
     */
    private boolean isAPICalling;
    private boolean loading = true;
    /**
     * Set when the pending request came from scrolling to the end, so callApi shows the bottom
     * progress bar rather than the modal dialog.
     */
    private boolean bottomProgress;
    private CouponsModel couponsModel;
    /**
     * Select-all state toggled by the toolbar checkbox and cleared on pull refresh.
     */
    private boolean isCheckAll;
    /**
     * Toolbar checkbox menu item, only set once onCreateOptionsMenu has run.
     */
    private MenuItem item;
    Button btnRetry;
    /**
     * Set by onRefresh so that callApi relies on the pull spinner and the response replaces the
     * loaded list rather than extending it.
     */
    boolean isSwipeRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initializeViews inflates the layout and looks up the views that
        // setListeners and bindData then use. The first fetch is not started here but in onResume,
        // which follows onCreate.
        super.onCreate(savedInstanceState);
        initializeViews();
        setListeners();
        bindData();
    }

    @Override
    public void initializeViews() {
        // The layout goes into the base activity's view stub, so every view must be looked up from
        // rootView.
        activityViewStub.setLayoutResource(R.layout.fragment_coupons);
        rootView = activityViewStub.inflate();
        recyclerView = rootView.findViewById(R.id.recycler_deals);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        usersList = new ArrayList<>();
        txtNoRecord = rootView.findViewById(R.id.txt_no_record_found);
        saveButton = rootView.findViewById(R.id.btn_save);
        btnRetry = rootView.findViewById(R.id.btnRetry);
        // The coupon to share. callShareAPI reads its id, so the launching intent must supply this
        // extra.
        couponsModel = (CouponsModel) getIntent().getSerializableExtra("add_coupon");
        bottomProgressBar = rootView.findViewById(R.id.bottom_progress_bar);
    }

    @Override
    public void bindData() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        txtToolBarTitle.setText("Share Coupon");
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setPadding(0, 0, 65, 0);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The shared layout's save button is made visible here because it acts as the share action
        // on this screen.
        saveButton.setVisibility(View.VISIBLE);
        utility.closeKeyboard(rootView);
    }


    @Override
    public void setListeners() {
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callApi();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callShareAPI();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Fires when the last item is on screen. With 20 items, the first visible at
                    // position 12 and 8 children, 12 + 8 >= 20 asks for the next page.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        // With a count of 3, pages 1 to 3 load. pageCount then reaches 4 and stops
                        // further requests.
                        if (pageCount <= totalPageCount) {
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            if (!isAPICalling) {
                                isAPICalling = true;
                                callApi();
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen restarts from page 1. Dropping the adapter and the list makes
        // the next response adopt its page as the whole list and build a fresh adapter.
        pageCount = 1;
        if (recyclerView.getAdapter() != null) {
            usersList = null;
            usersList = new ArrayList<>();
            recyclerView.setAdapter(null);
        }
        //Call API to get the user list
        callApi();
    }

    @Override
    public void onRefresh() {
        // Only pageCount is reset here. The list itself is replaced once a non-empty response
        // arrives, so a failed refresh leaves the old rows in usersList.
        isSwipeRefresh = true;
        pageCount = 1;
        utility.closeKeyboard(rootView);
        //call recyclerview api after refreshing the layout
        callApi();
    }

    /**
     * Switches between the empty/error layout and the list's refresh layout. The message is set in
     * both cases, so callers pass an empty string when showing the list.
     */
    private void setEmptyView(boolean isVisible, String txt) {
        if (isVisible) {
            rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }
        txtNoRecord.setText(txt);
    }

    //call api to get the list of users to share the coupon with
    private void callApi() {
        // Without a network no request is made and the error view replaces the list.
        if (!utility.isNetworkAvailable()) {
            setEmptyView(true, getString(R.string.internet_error));
            return;
        }
        ShareCouponListRequest usersRequest = new ShareCouponListRequest();
        // Query values are sent as strings: 20 users per page, with fixed start and end dates.
        usersRequest.pageNumber = "" + pageCount;
        usersRequest.start_date = "0";
        usersRequest.end_date = "4102444800";
        usersRequest.limit = "20";
        usersRequest.storeId = UserData.getInstance().getStoreResponseModel().id;

        Call<ShareCouponListResponse> usersCall = apiService.getShareCouponList(usersRequest.storeId, usersRequest.pageNumber, usersRequest.start_date, usersRequest.end_date, usersRequest.limit, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);

        // Chooses one indicator per request. A pull refresh already shows its spinner and also
        // clears the select-all state. Scroll loading uses the bottom bar. Any other load shows
        // the modal dialog.
        if (isSwipeRefresh) {
            pageCount = 1;
            ((CheckBox) item.getActionView()).setChecked(false);
            isCheckAll = false;
        } else if (bottomProgress) {
            bottomProgressBar.setVisibility(View.VISIBLE);

        } else {
            dialog.show();
        }

        usersCall.enqueue(new Callback<ShareCouponListResponse>() {
            @Override
            public void onResponse(Call<ShareCouponListResponse> call, Response<ShareCouponListResponse> response) {
                // A null body, as Retrofit gives for a non-2xx status, shows the generic error and
                // clears every loading flag before returning.
                ShareCouponListResponse usersResponse = response.body();
                isAPICalling = false;
                if (usersResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing())
                        dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                    return;
                }
                // A response code of 1 means success. Any other code carries a message to display.
                if (usersResponse.response == 1) {

                    if (usersResponse.mUsersList != null && usersResponse.mUsersList.size() > 0) {

                        // Refreshed results replace the old list, and dropping the adapter forces
                        // a new one to be built below.
                        if (isSwipeRefresh) {
                            usersList = null;
                            usersList = new ArrayList<>();
                            recyclerView.setAdapter(null);
                        }
                        // An empty list adopts the response's list object itself. Otherwise new
                        // users are appended, skipping any that Users.equals reports as already
                        // present, so an overlapping page adds no duplicate rows.
                        if (usersList.size() == 0) {
                            usersList = usersResponse.mUsersList;
                        } else {
                            for (Users user : usersResponse.mUsersList) {
                                if (!(usersList.contains(user))) {
                                    usersList.add(user);
                                }
                            }
                        }

                        // The adapter keeps a reference to usersList, so appending in place only
                        // needs a notify. A replaced list needs a new adapter.
                        if (recyclerView.getAdapter() == null) {
                            shareCouponListAdapter = new ShareCouponListAdapter(ShareCouponListAcivity.this, usersList);
                            recyclerView.setAdapter(shareCouponListAdapter);
                        } else
                            shareCouponListAdapter.notifyDataSetChanged();

                        setEmptyView(false, "");
                    } else {
                        // An empty page shows the no-records view only when nothing is loaded yet,
                        // so an empty later page leaves the current rows visible.
                        if (usersList != null) {
                            if (usersList.size() < 1) {
                                setEmptyView(true, getString(R.string.no_orders));
                            }
                        } else {
                            setEmptyView(true, getString(R.string.no_orders));
                        }
                    }

                    // The page number advances after every load, a refresh's page 1 included.
                    pageCount++;
                    // count must be a numeric string, since parseInt throws otherwise.
                    totalPageCount = Integer.parseInt(usersResponse.count);
                } else {
                    // On a server-side error the message replaces the list only if nothing is
                    // loaded. A 401 code goes to the utility's alert dialog only when usersList is
                    // null.
                    if (usersList != null) {
                        if (usersList.size() < 1) {
                            setEmptyView(true, usersResponse.message);
                        }
                    } else {
                        if (usersResponse.response == 401) {
                            utility.showAlertDialog(ShareCouponListAcivity.this);
                        } else {
                            setEmptyView(true, usersResponse.message);
                        }
                    }
                }

                // Shared cleanup for success and server errors alike, so the next pull, scroll or
                // dialog load starts from clean flags.
                if (dialog.isShowing())
                    dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ShareCouponListResponse> call, Throwable t) {
                // A transport failure hides the list behind the generic error view even if pages
                // are loaded. Retry asks for the same pageCount, since it only advances on
                // success.
                isAPICalling = false;
                if (dialog.isShowing())
                    dialog.dismiss();
                setEmptyView(true, getString(R.string.something_went_wrong));
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder holder, int position, Object o) {
        // Requires a network before opening details. The clicked object is passed on as an extra
        // to OrderDetailsActivity.
        if (!utility.isNetworkAvailable()) {
            utility.showSnackBarToast(rootView, getString(R.string.internet_error));
            return;
        }
        OrdersResponseModel ordersResponseModel = (OrdersResponseModel) o;
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("conditional_param", ordersResponseModel);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, but the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkable_menu_item, menu);

        item = menu.findItem(R.id.action_checkbox);
        // A click on the checkbox flips its own check mark and also toggles isCheckAll. checkAll
        // then writes that state to every loaded user.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCheckAll) {
                    isCheckAll = true;
                    checkAll();
                } else {
                    isCheckAll = false;
                    checkAll();
                }

            }
        });

        // Returning true makes the menu show.
        return true;
    }

    /**
     * Applies the select-all state to every loaded user. Pages not loaded yet are unaffected.
     */
    private void checkAll() {
        for (Users users : usersList) {
            if (isCheckAll)
                users.isChecked = true;
            else
                users.isChecked = false;

        }
        // The adapter does not exist until the first non-empty page has loaded.
        if (shareCouponListAdapter != null)
            shareCouponListAdapter.notifyDataSetChanged();

    }

    public void callShareAPI() {
        // Only users checked in the loaded list are sent. If none are checked, no request is made
        // and a prompt is shown instead.
        boolean isCall = false;
        CouponShareRequest shareRequest = new CouponShareRequest();
        shareRequest.couponId = couponsModel.id;
        for (Users users : usersList) {
            if (users.isChecked) {
                shareRequest.userIdList.add(users.id);
                isCall = true;
            }
        }
        if (isCall) {
            dialog.show();


            // The store id is filled in only once a request will actually be sent.
            shareRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
            Call<BaseResult> shareCall = apiService.shareCoupon(shareRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            shareCall.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                    BaseResult result = response.body();

                    if (dialog.isShowing())
                        dialog.dismiss();
                    // Both success and server errors show the returned message. Only a missing
                    // body falls back to the generic text.
                    if (result == null) {
                        showSnackbar(getString(R.string.something_went_wrong));
                        return;
                    }
                    showSnackbar(result.message);

                }

                @Override
                public void onFailure(Call<BaseResult> call, Throwable t) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // A failed share shows the error view in place of the user list, the same view
                    // callApi uses.
                    setEmptyView(true, getString(R.string.something_went_wrong));
                }
            });
        } else {
            showSnackbar("Please select user");
        }

    }

}
