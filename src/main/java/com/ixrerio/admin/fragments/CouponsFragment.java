/*
 * Shows a store's coupons in a paged list with pull-to-refresh, a retry button and scroll-to-end
 * loading, all of which call callApi. callApi asks for page pageCount of 20 coupons, and its
 * callback merges them into couponsModelList, creates or refreshes the CouponListAdapter, advances
 * pageCount and reads totalPageCount from the response. The isSwipeRefresh, bottomProgress and
 * isAPICalling flags, shared by the listeners and the callback, choose which progress indicator
 * shows and stop overlapping scroll loads. deleteItem and changeCouponStatus ask for confirmation,
 * call the API, then update the list or the coupon on success.
 */
package com.ixrerio.admin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.OrderDetailsActivity;
import com.ixrerio.admin.adapter.CouponListAdapter;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.CouponDeleteRequest;
import com.ixrerio.admin.model.CouponRequest;
import com.ixrerio.admin.model.CouponsModel;
import com.ixrerio.admin.model.DealsResponseModel;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.UpdateCouponStatusRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {

    RecyclerView recyclerView;
    CustomSwipeToRefresh swipeRefreshLayout;
    TextView txtNoRecord;
    Button btnRetry;
    private CouponListAdapter couponListAdapter;
    boolean isSearched;
    /**
     * Next page to request; reset to 1 on resume and refresh, and advanced after every response
     * whose code is 1.
     */
    int pageCount = 1;
    private View view;
    private LinearLayoutManager mLayoutManager;
    /**
     * isAPICalling is set by the scroll listener and cleared in both callbacks so only one
     * scroll-triggered load is in flight; bottomProgress tells callApi to show the bottom bar
     * instead of the blocking dialog.
     */
    private boolean isAPICalling, bottomProgress, loading = true;
    /**
     * totalPageCount is parsed from the response count and bounds scroll paging; the other three
     * are scroll metrics refreshed on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, totalPageCount;
    ProgressBar bottomProgressBar;

    BaseActivity baseActivity;
    private List<CouponsModel> couponsModelList;
    HashMap<String, String> statusHashMap;
    /**
     * Set by onRefresh and cleared at the end of each list callback; while true, a non-empty
     * response replaces the list instead of appending to it.
     */
    boolean isSwipeRefresh;

    public CouponsFragment() {
    }

    public static CouponsFragment newInstance() {
        return new CouponsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initData finds the views, setViewListeners attaches listeners to them,
        // and bindData creates mLayoutManager, which the scroll listener only reads later when
        // scrolling happens.
        view = inflater.inflate(R.layout.fragment_coupons, container, false);
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);
        // Assumes the host activity extends BaseActivity; any other host throws ClassCastException
        // here.
        baseActivity = (BaseActivity) getActivity();
        statusHashMap = new HashMap<String, String>();
        recyclerView = view.findViewById(R.id.recycler_deals);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        txtNoRecord = view.findViewById(R.id.txt_no_record_found);
        btnRetry = view.findViewById(R.id.btnRetry);
        bottomProgressBar = view.findViewById(R.id.bottom_progress_bar);

        HashSet<Date> events = new HashSet<>();
        events.add(new Date());

    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        swipeRefreshLayout.setOnRefreshListener(this);
        // Retry reuses the current pageCount, so it asks again for the page that failed.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callApi();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked for reaching the end.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // End reached when first visible position plus visible count covers all items;
                    // e.g. 5 visible from position 15 of 20 gives 20 >= 20.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        // pageCount already points past the last loaded page, so with
                        // totalPageCount 3, pages 1 through 3 load and scrolling stops requesting
                        // once pageCount is 4.
                        if (pageCount <= totalPageCount && !isSearched) {
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            // The bottom bar is shown before this check, but a new call starts
                            // only when none is running.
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
    public void bindData() {
        super.bindData();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);

        // mLayoutManager exists only from here on, so the scroll listener depends on bindData
        // having run.
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Starts empty so the first successful response can take its list directly.
        couponsModelList = new ArrayList<>();
    }

    /**
     * Each resume restarts at page 1; an existing adapter and list are dropped so the response
     * builds a fresh adapter rather than merging into old data.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageCount = 1;
        if (recyclerView.getAdapter() != null) {
            couponsModelList = null;
            couponsModelList = new ArrayList<>();
            recyclerView.setAdapter(null);
        }
        callApi();
    }

    /**
     * isSwipeRefresh makes callApi skip the blocking dialog, since the swipe spinner already
     * shows, and makes the response replace the list.
     */
    @Override
    public void onRefresh() {
        isSwipeRefresh = true;
        utility.closeKeyboard(view);
        pageCount = 1;
        callApi();
    }

    /**
     * The refresh layout stays visible in both cases, so the user can still pull to refresh over
     * the empty message.
     */
    private void setEmptyView(boolean isVisible, String txt) {
        if (isVisible) {
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }
        // Text is set even when hiding, so passing an empty string clears the old message.
        txtNoRecord.setText(txt);
    }

    /**
     * Builds the request for the current store and page, then picks one indicator: only the swipe
     * spinner for a refresh, the bottom bar for scroll loading, else the blocking dialog.
     */
    private void callApi() {
        CouponRequest couponRequest = new CouponRequest();
        couponRequest.isActive = "";
        couponRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        couponRequest.pageNumber = "" + pageCount;
        // The date range and limit are fixed constants; only pageNumber changes between calls.
        couponRequest.start_date = "0";
        couponRequest.end_date = "4102444800";
        couponRequest.limit = "20";
        // The call is built before the indicator branch, so the pageCount read here fixes the
        // requested page; resetting it in the refresh branch below does not alter this request.
        Call<DealsResponseModel> couponListCall = apiService.getCouponList(couponRequest.start_date, couponRequest.end_date, couponRequest.limit, couponRequest.storeId, couponRequest.pageNumber, couponRequest.isActive, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        if (isSwipeRefresh) {
            pageCount = 1;
        } else if (bottomProgress) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            dialog.show();
        }
        couponListCall.enqueue(new Callback<DealsResponseModel>() {
            @Override
            public void onResponse(Call<DealsResponseModel> call, Response<DealsResponseModel> response) {
                // Retrofit gives a null body when the HTTP status is not successful; that path
                // shows the error text, clears every indicator and flag, and returns with
                // pageCount unchanged.
                DealsResponseModel couponsResponse = response.body();
                // Cleared first so a later scroll can start another load whatever this response
                // holds.
                isAPICalling = false;
                if (couponsResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                    return;
                }
                if (couponsResponse.response == 1) {
                    if (couponsResponse.couponsModels != null && couponsResponse.couponsModels.size() > 0) {
                        // A swipe refresh discards the old list and adapter so page 1 replaces the
                        // data instead of merging into it.
                        if (isSwipeRefresh) {
                            couponsModelList = null;
                            couponsModelList = new ArrayList<>();
                            recyclerView.setAdapter(null);
                        }
                        // The first page becomes the list object itself; later pages append only
                        // items the list does not already contain by equals, e.g. a page-2 coupon
                        // repeated from page 1 is skipped.
                        if (couponsModelList.size() == 0) {
                            couponsModelList = couponsResponse.couponsModels;
                        } else {
                            for (CouponsModel couponsModel : couponsResponse.couponsModels) {
                                if (!couponsModelList.contains(couponsModel)) {
                                    couponsModelList.add(couponsModel);
                                }
                            }
                        }
                        // A null adapter means the list object was just replaced, so a new adapter
                        // is bound to the current list; otherwise the existing adapter already
                        // holds this list and only needs notifying.
                        if (recyclerView.getAdapter() == null) {
                            couponListAdapter = new CouponListAdapter((BaseActivity) getActivity(), CouponsFragment.this, couponsModelList);
                            recyclerView.setAdapter(couponListAdapter);
                            couponListAdapter.notifyDataSetChanged();
                        } else {
                            couponListAdapter.notifyDataSetChanged();
                        }
                        setEmptyView(false, "");
                    } else if (couponsModelList != null) {
                        if (isAdded()) {
                            if (couponsModelList.size() < 1) {
                                setEmptyView(true, getString(R.string.no_coupon));
                            } else {
                                setEmptyView(true, getString(R.string.no_coupon));
                            }
                        }
                    } else {
                        setEmptyView(true, getString(R.string.no_coupon));
                    }
                    // pageCount advances even after an empty page; a null or non-numeric count
                    // makes parseInt throw NumberFormatException.
                    pageCount = pageCount + 1;
                    totalPageCount = Integer.parseInt(couponsResponse.count);
                } else {
                    // Error codes replace the screen only when no coupons are loaded yet; code 401
                    // opens the utility alert dialog instead of the message.
                    if (couponsModelList != null) {
                        if (couponsModelList.size() < 1) {
                            if (couponsResponse.response == 401) {
                                utility.showAlertDialog(getActivity());
                            } else {
                                setEmptyView(true, couponsResponse.message);
                            }
                        }
                    } else if (couponsResponse.response == 401) {
                        utility.showAlertDialog(getActivity());
                    } else {
                        setEmptyView(true, couponsResponse.message);
                    }
                }
                // Shared cleanup after any non-null response: every indicator is hidden and the
                // swipe and bottom flags reset.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<DealsResponseModel> call, Throwable t) {
                // On network or conversion failure, the error text replaces the screen only when
                // the list is empty, so loaded coupons stay visible; pageCount is unchanged, so a
                // retry asks for the same page.
                isAPICalling = false;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (couponsModelList != null) {
                    if (couponsModelList.size() < 1) {
                        setEmptyView(true, getString(R.string.something_went_wrong));
                    }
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

    /**
     * When offline, an OK dialog shows and nothing opens; otherwise the clicked object must be an
     * OrdersResponseModel, or the cast throws ClassCastException.
     */
    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object obj) {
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
        OrdersResponseModel ordersResponseModel = (OrdersResponseModel) obj;
        Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
        intent.putExtra("conditional_param", ordersResponseModel);
        startActivity(intent);
    }

    /**
     * When offline, a snackbar shows and nothing is sent; otherwise the delete request goes out
     * only after the user confirms in the dialog.
     */
    public void deleteItem(final int couponId, final int position, String msg) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        utility.showDialogWithOkCancelButton(getContext(), "Delete", msg, new DialogClickInterface() {
            @Override
            public void onPositiveClick() {
                CouponDeleteRequest deleteRequest = new CouponDeleteRequest();
                deleteRequest.couponId = couponId;
                deleteRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                Call<BaseResult> deleteCall = apiService.getCouponDelete(deleteRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                deleteCall.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        BaseResult result = response.body();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A null body or a code other than 1 is ignored, leaving the list as it
                        // was.
                        if (result != null && result.response == 1) {
                            ((BaseActivity) getActivity()).showSnackbar(result.message);
                            // position must still equal the item's list index; removing shifts
                            // later items down, hence the range-changed notice from position to
                            // the new size.
                            couponsModelList.remove(position);
                            couponListAdapter.notifyItemRemoved(position);
                            couponListAdapter.notifyItemRangeChanged(position, couponsModelList.size());
                            couponListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A failed delete replaces the screen with the error text only when no
                        // coupons are loaded.
                        if (couponsModelList != null) {
                            if (couponsModelList.size() < 1) {
                                setEmptyView(true, getString(R.string.something_went_wrong));
                            }
                        } else {
                            setEmptyView(true, getString(R.string.something_went_wrong));
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick() {

            }
        }, "OK");
    }

    /**
     * Sends the inverse of the coupon's isActive after confirmation; the model and the button icon
     * flip only after a code-1 response, so a failed call leaves both unchanged.
     */
    public void changeCouponStatus(final CouponsModel couponsModel, final ImageButton statusButton, String msg) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        utility.showDialogWithOkCancelButton(getContext(), "Change Status", msg, new DialogClickInterface() {
            @Override
            public void onPositiveClick() {
                UpdateCouponStatusRequest updateCouponStatusRequest = new UpdateCouponStatusRequest();
                updateCouponStatusRequest.couponId = couponsModel.id;
                // e.g. an active coupon sends status false, an inactive one sends true.
                if (couponsModel.isActive) {
                    updateCouponStatusRequest.status = false;
                } else {
                    updateCouponStatusRequest.status = true;
                }

                updateCouponStatusRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                Call<BaseResult> statusCall = apiService.getUpdateCouponStatus(updateCouponStatusRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                statusCall.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        BaseResult result = response.body();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (result != null && result.response == 1) {
                            ((BaseActivity) getActivity()).showSnackbar(result.message);
                            // Updated in place instead of reloading the list: ic_clear marks
                            // inactive and ic_done_black_24dp marks active.
                            if (couponsModel.isActive) {
                                couponsModel.isActive = false;
                                statusButton.setImageResource(R.drawable.ic_clear);
                            } else {
                                couponsModel.isActive = true;
                                statusButton.setImageResource(R.drawable.ic_done_black_24dp);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A failed status change shows the error screen only when no coupons are
                        // loaded.
                        if (couponsModelList != null) {
                            if (couponsModelList.size() < 1) {
                                setEmptyView(true, getString(R.string.something_went_wrong));
                            }
                        } else {
                            setEmptyView(true, getString(R.string.something_went_wrong));
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick() {

            }
        }, "OK");
    }


}
