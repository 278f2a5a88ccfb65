/*
 * Lists a store's extended offers in a paged RecyclerView and lets the admin delete, switch on or
 * off, or edit each one. onCreateView runs initData, setViewListeners and bindData in that order,
 * and each onResume reloads from page 1 through callApi. callApi requests page pageCount with a
 * limit of 20. Its callback puts rows into extendedOffersList, creates the adapter when there is
 * none, moves pageCount to the next page and stores totalPageCount from the response count. The
 * scroll listener, swipe refresh, retry button and onResume all go through callApi, sharing
 * pageCount, isSwipeRefresh, bottomProgress and isAPICalling. Those flags pick the progress
 * indicator and decide whether the list is replaced or extended. Delete and status changes are
 * confirmed in a dialog first, and the local list changes only when the server answers with
 * response 1.
 */
package com.ixrerio.admin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddExtendedOfferActivity;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.OrderDetailsActivity;
import com.ixrerio.admin.adapter.ExtendedOffersAdapter;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.CouponDeleteRequest;
import com.ixrerio.admin.model.CouponRequest;
import com.ixrerio.admin.model.DealsResponseModel;
import com.ixrerio.admin.model.ExtendedOffersModel;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.UpdateCouponStatusRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;
import com.ixrerio.admin.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the swipe-refresh listener and as the RecyclerGesture passed to ExtendedOffersAdapter,
 * so row clicks come back to onRecyclerItemClick.
 */
public class ExtendedOffersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {

    RecyclerView recyclerView;
    CustomSwipeToRefresh swipeRefreshLayout;
    TextView txtNoRecord;

    Button btnRetry;

    ProgressBar bottomProgressBar;

    /**
     * While true, reaching the end of the list by scrolling does not request another page.
     */
    boolean isSearched;

    public static ExtendedOffersFragment newInstance() {
        return new ExtendedOffersFragment();
    }

    /**
     * Root view kept after onCreateView returns, so setEmptyView can find layout_empty and
     * onRefresh can close the keyboard through it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_coupons, container, false);
        // initData must run first because the other two use the views it finds. bindData creates
        // mLayoutManager, which the scroll listener reads, before any scroll can happen.
        this.initData(view);
        this.setViewListeners();
        this.bindData();
        return view;
    }

    BaseActivity baseActivity;

    @Override
    public void initData(View view) {
        super.initData(view);
        // Assumes the host activity extends BaseActivity; deleteItem and changeOfferStatus show
        // their snackbars through it.
        baseActivity = (BaseActivity) getActivity();

        statusHashMap = new HashMap<>();


        recyclerView = view.findViewById(R.id.recycler_deals);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        txtNoRecord = view.findViewById(R.id.txt_no_record_found);
        btnRetry = view.findViewById(R.id.btnRetry);
        bottomProgressBar = view.findViewById(R.id.bottom_progress_bar);

        HashSet<Date> events = new HashSet<>();
        events.add(new Date());
    }

    /**
     * Layout snapshot taken on the latest downward scroll, used only to test whether the last row
     * is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        swipeRefreshLayout.setOnRefreshListener(this);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callApi();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll can bring the end of the list into view, so upward
                // scrolls are ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Example: 8 rows on screen, the first visible at position 12 and 20 items
                    // loaded gives 8 + 12 = 20 >= 20, so the last row is showing and the next page
                    // is considered.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        loading = false;
                        //Do pagination.. i.e. fetch new data
                        if (pageCount <= totalPageCount && !isSearched) {
                            // bottomProgress makes callApi show the bottom bar instead of the
                            // blocking dialog.
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            // Repeated scroll events while a page is in flight would otherwise
                            // enqueue the same page again. Both callbacks clear the flag.
                            if (!(isAPICalling)) {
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
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // Starting empty lets the response handler tell a first page (list replaced) from later
        // pages (rows appended).
        extendedOffersList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including the first, starts from page 1. If an adapter is already attached,
        // the old rows and adapter are dropped so the reply rebuilds them instead of appending to
        // stale data.
        pageCount = 1;
        if (recyclerView.getAdapter() != null) {
            extendedOffersList = null;
            extendedOffersList = new ArrayList<>();
            recyclerView.setAdapter(null);
        }
        // With neither isSwipeRefresh nor bottomProgress set, this call shows the modal dialog.
        callApi();
    }

    /**
     * pageCount is the 1-based page to request next. totalPageCount is taken from the count field
     * of the most recent successful reply.
     */
    int pageCount = 1, totalPageCount;
    private boolean isAPICalling, loading = true, bottomProgress;
    /**
     * Set only by onRefresh and cleared on every path through both callbacks.
     */
    boolean isSwipeRefresh;

    @Override
    public void onRefresh() {

        // The swipe layout already shows its own spinner, and this flag makes callApi skip the
        // dialog.
        isSwipeRefresh = true;
        utility.closeKeyboard(view);
        // isSwipeRefresh makes the response replace the list with page 1.
        pageCount = 1;
        callApi();
    }

    /**
     * The list given to ExtendedOffersAdapter when it is created. Later pages are added to it
     * before notifyDataSetChanged is called.
     */
    ArrayList<ExtendedOffersModel> extendedOffersList;
    private LinearLayoutManager mLayoutManager;
    private ExtendedOffersAdapter extendedOffersAdapter;

    /**
     * True shows layout_empty with txt as its message, and false hides it. The refresh layout
     * stays visible either way, so a pull can still reload.
     */
    private void setEmptyView(boolean isVisible, String txt) {
        if (isVisible) {
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }
        txtNoRecord.setText(txt);
    }

    HashMap<String, String> statusHashMap;

    private void callApi() {
        // The request object only gathers values; getExtendedOffersList receives them as separate
        // arguments.
        CouponRequest listRequest = new CouponRequest();
        listRequest.isActive = "";
        listRequest.storeId = UserData.getInstance().getStoreResponseModel().id;

        // Sent as text, so page 2 goes out as "2".
        listRequest.pageNumber = "" + pageCount;
        // Date range wide enough to include every offer
        listRequest.start_date = "0";
        listRequest.end_date = "4102444800";
        listRequest.limit = "20";

        // Retrofit sends nothing until enqueue, so the indicator chosen below appears before the
        // request starts. The user token and AuthToken travel as the last two arguments.
        Call<DealsResponseModel> offersCall = apiService.getExtendedOffersList(listRequest.start_date, listRequest.end_date, listRequest.limit, listRequest.storeId, listRequest.pageNumber,
                listRequest.isActive, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        // Exactly one indicator is shown: the swipe spinner for a refresh, bottomProgressBar for
        // pagination, and the modal dialog for a first load, resume or retry.
        if (isSwipeRefresh) {
            pageCount = 1;
        } else if (bottomProgress) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            dialog.show();
        }
        offersCall.enqueue(new Callback<DealsResponseModel>() {
            @Override
            public void onResponse(Call<DealsResponseModel> call, Response<DealsResponseModel> response) {
                // Retrofit gives a null body when the HTTP status is not a success or no body
                // could be read.
                DealsResponseModel dealsResponse = response.body();
                // Cleared before the isAdded check so that a late reply never leaves pagination
                // blocked.
                isAPICalling = false;
                // A reply that comes after the user has left the screen has nothing left to show.
                if (!isAdded())
                    return;
                // A missing body shows the generic error and resets every indicator and flag, as
                // the shared cleanup at the end does.
                if (dealsResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing())
                        dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                    return;
                }

                // Response code 1 means success. Any other code falls through to the branches
                // below.
                if (dealsResponse.response == 1) {
                    if (dealsResponse.extendedOffersModels != null && dealsResponse.extendedOffersModels.size() > 0) {


                        // A swipe refresh drops the old rows and adapter so the first page is
                        // shown fresh.
                        if (isSwipeRefresh) {
                            extendedOffersList = null;
                            extendedOffersList = new ArrayList<>();
                            recyclerView.setAdapter(null);

                        }

                        // An empty list, whether first page or just reset, is swapped for the
                        // reply's own list object. The adapter created below then uses that
                        // object.
                        if (extendedOffersList.size() == 0) {
                            extendedOffersList = dealsResponse.extendedOffersModels;
                        } else {
                            for (ExtendedOffersModel extendedOffersModel : dealsResponse.extendedOffersModels) {
                                // Rows already present (the same objects) are skipped.
                                if (!extendedOffersList.contains(extendedOffersModel))
                                    extendedOffersList.add(extendedOffersModel);
                            }
                        }


                        // The adapter is null after the first page, after a reset in onResume, or
                        // after a swipe refresh, so a new one is made here.
                        if (recyclerView.getAdapter() == null) {
                            extendedOffersAdapter = new ExtendedOffersAdapter(getActivity(), extendedOffersList, ExtendedOffersFragment.this);
                            recyclerView.setAdapter(extendedOffersAdapter);
                            extendedOffersAdapter.notifyDataSetChanged();
                        } else {
                            extendedOffersAdapter.notifyDataSetChanged();
                        }
                        setEmptyView(false, "");
                    } else if (extendedOffersList != null) {
                        if (isAdded() && !(extendedOffersList.size() >= 1)) {
                            setEmptyView(true, getString(R.string.no_extended));
                        }
                    } else {
                        setEmptyView(true, getString(R.string.no_extended));
                    }

                    // pageCount advances even when the page came back empty. A count that is not
                    // an integer makes parseInt throw here.
                    pageCount++;
                    totalPageCount = Integer.parseInt(dealsResponse.count);
                } else if (extendedOffersList != null && dealsResponse.response != 401) {
                    if (!(extendedOffersList.size() >= 1)) {
                        setEmptyView(true, dealsResponse.message);
                    }
                } else if (dealsResponse.response == 401) {
                    utility.showAlertDialog(getActivity());
                } else {
                    setEmptyView(true, dealsResponse.message);
                }

                // Cleanup shared by every branch that passed the isAdded check: hide all three
                // indicators and reset both mode flags.
                if (dialog.isShowing())
                    dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<DealsResponseModel> call, Throwable t) {
                // Called on transport errors such as no connection or a timeout. As in onResponse,
                // the lock is released before the isAdded check.
                isAPICalling = false;
                if (!isAdded())
                    return;
                if (dialog.isShowing())
                    dialog.dismiss();
                // Rows already on screen stay visible after a failed page load; the error text
                // appears only when there are none.
                if (extendedOffersList != null) {
                    if (!(extendedOffersList.size() >= 1)) {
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

    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object item) {

        if (!utility.isNetworkAvailable()) {
            // The dialog only informs; both buttons do nothing and the click goes no further.
            utility.showDialogWithOkButton(getContext(), "",
                    getString(R.string.internet_error), new DialogClickInterface() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            return;
        }
        // The adapter must pass an OrdersResponseModel as item, or this cast throws
        // ClassCastException.
        OrdersResponseModel ordersResponseModel = (OrdersResponseModel) item;
        Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
        // The clicked item is passed to OrderDetailsActivity under the key conditional_param.
        intent.putExtra("conditional_param", ordersResponseModel);
        startActivity(intent);
    }

    /**
     * offerId identifies the offer on the server, and position is its index in extendedOffersList,
     * removed locally only after a success.
     */
    public void deleteItem(final int offerId, final int position) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        // Nothing is sent until the user confirms; cancelling does nothing.
        utility.showDialogWithOkCancelButton(getContext(), "Delete Offer", "Are you sure to delete this Offer?", new DialogClickInterface() {
            @Override
            public void onPositiveClick() {
                dialog.show();
                CouponDeleteRequest deleteRequest = new CouponDeleteRequest();
                deleteRequest.itemofferId = offerId;
                deleteRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                Call<BaseResult> deleteCall = apiService.deleteExtendedOffer(deleteRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                deleteCall.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

                        BaseResult baseResult = response.body();

                        if (dialog.isShowing())
                            dialog.dismiss();

                        // A null body or any code other than 1 leaves the list as it is, with only
                        // the dialog dismissed.
                        if (baseResult != null && baseResult.response == 1) {

                            ((BaseActivity) getActivity()).showSnackbar(baseResult.message);
                            // Example: removing position 2 from 5 rows leaves 4, so
                            // notifyItemRangeChanged(2, 4) asks for a rebind from position 2
                            // onward.
                            extendedOffersList.remove(position);
                            extendedOffersAdapter.notifyItemRemoved(position);
                            extendedOffersAdapter.notifyItemRangeChanged(position, extendedOffersList.size());
                            extendedOffersAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // A failed delete shows the error screen only when the list holds no rows.
                        if (extendedOffersList != null) {
                            if (!(extendedOffersList.size() >= 1)) {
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
        }, "DELETE");
    }

    /**
     * msg is the confirmation text. The request asks for the opposite of the model's current
     * isActive, and the model is flipped locally only after response 1.
     */
    public void changeOfferStatus(final ExtendedOffersModel extendedOffersModel, String msg, final int position) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        utility.showDialogWithOkCancelButton(getContext(), "Update Offer", msg, new DialogClickInterface() {
            @Override
            public void onPositiveClick() {
                dialog.show();
                UpdateCouponStatusRequest updateCouponStatusRequest = new UpdateCouponStatusRequest();
                updateCouponStatusRequest.itemOfferId = extendedOffersModel.id;
                // Example: an active offer sends status false, and an inactive one sends true.
                if (extendedOffersModel.isActive) {
                    updateCouponStatusRequest.status = false;
                } else {
                    updateCouponStatusRequest.status = true;
                }
                updateCouponStatusRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                Call<BaseResult> statusCall = apiService.updateStatusExtednedOffer(updateCouponStatusRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                statusCall.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

                        BaseResult baseResult = response.body();

                        if (dialog.isShowing())
                            dialog.dismiss();

                        if (baseResult != null && baseResult.response == 1) {

                            ((BaseActivity) getActivity()).showSnackbar(baseResult.message);
                            // Flipping only after success keeps the local flag equal to the value
                            // the server accepted.
                            extendedOffersModel.isActive = !extendedOffersModel.isActive;
                            extendedOffersList.set(position, extendedOffersModel);
                            extendedOffersAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // As with delete, an error screen appears only when no rows are listed.
                        if (extendedOffersList != null) {
                            if (!(extendedOffersList.size() >= 1)) {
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
        }, "YES");
    }

    /**
     * Opens AddExtendedOfferActivity with the model under conditional_param. When this fragment
     * resumes afterwards, onResume reloads the list from page 1.
     */
    public void updateOffer(ExtendedOffersModel extendedOffersModel) {
        Intent intent = new Intent(getActivity(), AddExtendedOfferActivity.class);
        intent.putExtra("conditional_param", extendedOffersModel);
        startActivity(intent);
    }
}
