/*
 * Shows a store's promo offers in a paged, pull-to-refresh list, with a spinner that filters the
 * rows by offer item and actions to delete an offer or switch it on or off. onResume and onRefresh
 * reset pageCount to 1, and scrolling to the end asks for the next page while pageCount is within
 * totalPageCount. All three paths go through callApi, whose callback merges each page into
 * promoOfferModels. The flags isSwipeRefresh, bottomProgress and isAPICalling choose the progress
 * indicator and guard paging, and every response or failure clears them. Delete and status changes
 * first ask for confirmation, then call the server and update the shown row in place.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.AddExtendedOfferActivity;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.OrderDetailsActivity;
import com.ixrerio.admin.adapter.PromoOffersAdapter;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.CouponRequest;
import com.ixrerio.admin.model.DealsResponseModel;
import com.ixrerio.admin.model.ExtendedOffersModel;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.PromoDeleteRequest;
import com.ixrerio.admin.model.PromoItems;
import com.ixrerio.admin.model.PromoOfferModel;
import com.ixrerio.admin.model.UpdatePromoStatusRequest;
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
 * Registers itself as the swipe refresh listener in setViewListeners and passes itself to
 * PromoOffersAdapter as its RecyclerGesture.
 */
public class PromosFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerGesture {


    RecyclerView recyclerView;
    CustomSwipeToRefresh swipeRefreshLayout;
    TextView txtNoRecord;
    Button btnRetry;
    /**
     * pageCount is the next page to request. Each successful response adds one, and totalPageCount
     * comes from the response's count. With a count of "3", loading pages 1, 2 and 3 leaves
     * pageCount at 4, so 4 <= 3 fails and scrolling stops requesting.
     */
    int totalPageCount, pageCount = 1;

    /**
     * Set by onRefresh and cleared at the end of every response or failure. While it is set,
     * callApi shows no dialog or bottom bar, and a non-empty response replaces the list instead of
     * adding to it.
     */
    boolean isSwipeRefresh;
    /**
     * On the first page this becomes the response's own list. Later pages are added to that same
     * object, which is the list handed to the adapter.
     */
    ArrayList<PromoOfferModel> promoOfferModels;
    private View view;

    private PromoOffersAdapter promoOffersAdapter;
    /**
     * Refreshed from mLayoutManager on each downward scroll and used only for the end-of-list
     * test.
     */
    int  visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * bottomProgress tells callApi to show the bottom bar instead of the dialog. isAPICalling
     * stops repeated onScrolled events from queueing overlapping page requests. It is set only by
     * the scroll path and cleared when a response or a failure arrives.
     */
    private boolean loading, bottomProgress, isAPICalling;
    private LinearLayoutManager mLayoutManager;
    ProgressBar bottomProgressBar;
    /**
     * While true, reaching the end of the list does not request another page.
     */
    boolean isSearched;
    HashMap<String, String> statusHashMap;
    BaseActivity baseActivity;

    Spinner spinnerOfferItems;
    LinearLayout llOfferItems;

    public static PromosFragment newInstance() {
        return new PromosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData finds the views before setViewListeners attaches listeners to them. bindData
        // creates mLayoutManager, which the scroll listener reads only when a scroll event
        // arrives.
        view = inflater.inflate(R.layout.fragment_coupons, container, false);
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);

        // Kept for the snackbars shown by deleteItem and changePromoStatus when there is no
        // network.
        baseActivity = (BaseActivity) getActivity();
        statusHashMap = new HashMap<>();

        recyclerView = view.findViewById(R.id.recycler_deals);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        txtNoRecord = view.findViewById(R.id.txt_no_record_found);
        btnRetry = view.findViewById(R.id.btnRetry);
        bottomProgressBar = view.findViewById(R.id.bottom_progress_bar);

        spinnerOfferItems = view.findViewById(R.id.spinner_offer_items);
        llOfferItems = view.findViewById(R.id.layout_offer_item);

        HashSet<Date> events = new HashSet<>();
        events.add(new Date());

    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        swipeRefreshLayout.setOnRefreshListener(this);

        spinnerOfferItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(promoOffersAdapter!=null) {
                    // Passes the selected name to the adapter's filter, or "All" when the first
                    // entry is chosen. Before the first successful load there is no adapter, so
                    // nothing is filtered.
                    promoOffersAdapter.getFilter().filter((String) spinnerOfferItems.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current pageCount. If neither flag is set, the modal dialog
                // shows while it loads.
                callApi();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (dy > 0) can start a page load.
                if (dy > 0) {

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The end is reached when the first visible position plus the visible count
                    // reaches the total. With 10 items, first visible 6 and 4 on screen, 6 + 4 >=
                    // 10 and the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        loading = false;
                        if (pageCount <= totalPageCount && !isSearched) {
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            // Repeated scroll events while a request is in flight only show the
                            // bar again. The first event alone calls callApi.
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

        // Created here, so it must exist before any scroll event reaches the listener added in
        // setViewListeners.
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // Starts empty, so the first response takes the whole page as the list.
        this.promoOfferModels = new ArrayList<>();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1. If an adapter was attached, the list is
        // emptied and the adapter removed, so the next response builds a fresh adapter over a
        // fresh list.
        pageCount = 1;

        if (recyclerView.getAdapter() != null) {
            promoOfferModels = null;
            promoOfferModels = new ArrayList<>();
            recyclerView.setAdapter(null);
        }
        // Neither isSwipeRefresh nor bottomProgress is set here, so the modal dialog shows.
        callApi();

    }

    @Override
    public void onRefresh() {
        // A refresh asks for page 1 again and makes the response replace the list.
        isSwipeRefresh = true;
        pageCount = 1;
        utility.closeKeyboard(view);
        callApi();
    }


    /**
     * The swipe layout stays visible in both cases, and only layout_empty is toggled. The message
     * is set even when hiding, and callers pass "" in that case.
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

    /**
     * Requests the page in pageCount for the current store with the user's token and AuthToken,
     * then shows one progress indicator. A swipe refresh uses the layout's own spinner, a scroll
     * load uses the bottom bar, and any other call shows the modal dialog.
     */
    private void callApi() {
        CouponRequest couponRequest = new CouponRequest();
        couponRequest.isActive = "";
        couponRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        // Sent as text, so a pageCount of 2 becomes "2".
        couponRequest.pageNumber = pageCount + "";
        Call<DealsResponseModel> offersCall = apiService.getPromoOffersList(couponRequest.storeId,
                couponRequest.pageNumber,
                UserData.getInstance().getUserDetail().token,
                UserData.getInstance().getUserDetail().AuthToken);
        // The swipe layout's spinner is already running, so no other indicator is shown.
        if (isSwipeRefresh)
            pageCount = 1;

        else if (bottomProgress) {
            bottomProgressBar.setVisibility(View.VISIBLE);

        } else {
            dialog.show();
        }

        // Retrofit runs the request off the main thread and delivers these callbacks on it, so the
        // views can be touched directly.
        offersCall.enqueue(new Callback<DealsResponseModel>() {
            @Override
            public void onResponse(Call<DealsResponseModel> call, Response<DealsResponseModel> response) {
                // Retrofit gives a null body for non-2xx replies or a body it could not read.
                DealsResponseModel dealsResponse = response.body();
                // Cleared before the isAdded check so that paging can start again even when the
                // reply is dropped.
                isAPICalling = false;
                // A reply that comes after the user has left the screen has nothing left to show.
                if (!isAdded())
                    return;

                // A null body shows the error text and resets the flags. Control then falls
                // through to the shared reset below, which repeats these steps.
                if (dealsResponse == null) {
                    setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing())
                        dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                }

                else {
                    // A response of 1 marks success. Any other value takes the error branch.
                    if (dealsResponse.response == 1) {

                        // Only a non-empty page rebuilds the spinner and touches the list.
                        if (dealsResponse.promoOfferModels != null && dealsResponse.promoOfferModels.size() > 0) {

                            llOfferItems.setVisibility(View.VISIBLE);
                            ArrayList<String> offerItems = new ArrayList<>();
                            // "All" is always first, followed by each promo item's name from the
                            // response.
                            offerItems.add("All");

                            for(PromoItems promoItem: dealsResponse.promoItemses) {
                                offerItems.add(promoItem.itemName);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_item, android.R.id.text1, offerItems);

                            // Specify the layout to use when the list of choices appears
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Apply the adapter to the spinner
                            spinnerOfferItems.setAdapter(adapter);



                            // On refresh the old rows and adapter are dropped, so the empty-list
                            // branch below takes the new page as it is.
                            if (isSwipeRefresh) {
                                promoOfferModels = null;
                                promoOfferModels = new ArrayList<>();
                                recyclerView.setAdapter(null);
                            }
                            // An empty list simply adopts the response's list. Otherwise a row is
                            // added only if contains, through PromoOfferModel's equals, finds no
                            // match. This stops a repeated page from adding duplicates.
                            if (promoOfferModels.size() == 0)
                                promoOfferModels = dealsResponse.promoOfferModels;

                            else {
                                for (PromoOfferModel promoOfferModel : dealsResponse.promoOfferModels) {
                                    if (!promoOfferModels.contains(promoOfferModel))
                                        promoOfferModels.add(promoOfferModel);
                                }
                            }

                            // The adapter is missing after the first load, after onResume or after
                            // a refresh, and it is built then over the current list. In other
                            // cases only a redraw is needed.
                            if (recyclerView.getAdapter() == null) {
                                promoOffersAdapter = new PromoOffersAdapter(getContext(), promoOfferModels, PromosFragment.this);
                                recyclerView.setAdapter(promoOffersAdapter);
                                promoOffersAdapter.notifyDataSetChanged();
                            } else {
                                promoOffersAdapter.notifyDataSetChanged();
                            }

                            setEmptyView(false, "");
                        }

                        else {
                            // Each branch here shows the no_promo message, even when rows from
                            // earlier pages are still on screen.
                            if (promoOfferModels != null) {
                                if (isAdded()) {
                                    if (promoOfferModels.size() < 1)
                                        setEmptyView(true, getString(R.string.no_promo));
                                    else
                                        setEmptyView(true, getString(R.string.no_promo));
                                }
                            } else
                                setEmptyView(true, getString(R.string.no_promo));
                        }

                        // Every successful load, a refresh too, moves it to the next page.
                        pageCount++;

                        // count arrives as text, and a null or non-numeric value makes parseInt
                        // throw.
                        totalPageCount = Integer.parseInt(dealsResponse.count);
                    }

                    else {
                        // When rows are already shown, an error response keeps them and shows no
                        // message. An expired session (401) always asks to sign in again.
                        if (promoOfferModels != null && dealsResponse.response != 401) {
                            if (promoOfferModels.size() < 1)
                                setEmptyView(true, dealsResponse.message);


                        } else {
                            if (dealsResponse.response == 401) {
                                utility.showAlertDialog(getActivity());
                            } else {
                                setEmptyView(true, dealsResponse.message);
                            }
                        }

                    }
                }

                // Shared ending for every reply that reaches this point: dismiss the dialog, stop
                // the swipe spinner, clear both flags and hide the bottom bar.
                if (dialog.isShowing())
                    dialog.dismiss();

                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<DealsResponseModel> call, Throwable t) {
                // A transport or parsing failure shows the error text only when no rows are on
                // screen. Existing rows stay.
                isAPICalling = false;
                if (!isAdded())
                    return;

                if (dialog.isShowing())
                    dialog.dismiss();

                if (promoOfferModels != null) {
                    if (promoOfferModels.size() < 1)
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
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, Object item) {
        // When offline, an OK dialog reports it, and both of its buttons do nothing.
        if (!utility.isNetworkAvailable()) {
            utility.showDialogWithOkButton(getContext(), "", getString(R.string.internet_error), new DialogClickInterface() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {

                }
            });
        } else {
            // The clicked item is cast to OrdersResponseModel and passed to OrderDetailsActivity
            // under "conditional_param".
            OrdersResponseModel ordersResponseModel = (OrdersResponseModel) item;
            Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
            intent.putExtra("conditional_param", ordersResponseModel);
            startActivity(intent);
        }

    }


    /**
     * Asks for confirmation, then deletes the offer on the server. position must be the row's
     * index in promoOfferModels. A reply other than 1 only dismisses the dialog.
     */
    public void deleteItem(final int offerId, final int position) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(
                    getString(R.string.internet_error));
            return;
        }

        utility.showDialogWithOkCancelButton(getContext(), "Delete Offer", "Are you sure to delete this Offer?",
                new DialogClickInterface() {
                    @Override
                    public void onPositiveClick() {
                        dialog.show();
                        PromoDeleteRequest deleteRequest = new PromoDeleteRequest();
                        deleteRequest.offerId = offerId;
                        deleteRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                        Call<BaseResult> deleteCall = apiService.deletePromo(deleteRequest,
                                UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                        deleteCall.enqueue(new Callback<BaseResult>() {
                            @Override
                            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                                BaseResult baseResult = response.body();
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                if (baseResult != null && baseResult.response == 1) {
                                    ((BaseActivity) getActivity()).showSnackbar(baseResult.message);
                                    // position is an int, so this is ArrayList.remove(int) and
                                    // removes by index, not by object.
                                    promoOfferModels.remove(position);
                                    // Applies the spinner's current filter again so the filtered
                                    // rows no longer include the removed offer.
                                    promoOffersAdapter.getFilter().filter((String) spinnerOfferItems.getSelectedItem());
                                    promoOffersAdapter.notifyItemRemoved(position);
                                    promoOffersAdapter.notifyItemRangeChanged(position, promoOfferModels.size());
                                    promoOffersAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResult> call, Throwable t) {
                                if (dialog.isShowing())
                                    dialog.dismiss();

                                // Failure shows the error text only if the list is empty, and
                                // leaves the rows unchanged.
                                if (promoOfferModels != null) {
                                    if (promoOfferModels.size() < 1)
                                        setEmptyView(true, getString(R.string.something_went_wrong));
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
     * Asks for confirmation using msg, then sends the opposite of the offer's is_active. Only a
     * reply of 1 flips is_active locally and swaps the icon. If is_active is true, false is sent,
     * and on success the button shows ic_clear.
     */
    public void changePromoStatus(final PromoOfferModel promoOfferModel, final ImageButton statusButton, String msg) {

        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(
                    getString(R.string.internet_error));
            return;
        }
        utility.showDialogWithOkCancelButton(getContext(), "Update Offer", msg,
                new DialogClickInterface() {
                    @Override
                    public void onPositiveClick() {
                        dialog.show();
                        UpdatePromoStatusRequest updatePromoStatusRequest = new UpdatePromoStatusRequest();
                        updatePromoStatusRequest.offerId = promoOfferModel.id;
                        if(promoOfferModel.is_active)
                            updatePromoStatusRequest.status = false;
                        else
                            updatePromoStatusRequest.status = true;
                        // The store id comes from the signed-in store in UserData, as in callApi.
                        updatePromoStatusRequest.storeId = UserData.getInstance().getStoreResponseModel().id;

                        Call<BaseResult> statusCall = apiService.updatePromoStatus(updatePromoStatusRequest,
                                UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                        statusCall.enqueue(new Callback<BaseResult>() {
                            @Override
                            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                                BaseResult baseResult = response.body();
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                if (baseResult != null && baseResult.response == 1) {
                                    ((BaseActivity) getActivity()).showSnackbar(baseResult.message);
                                    // The model is changed only after the server confirms, so a
                                    // failed call leaves the icon and flag as they were.
                                    if (promoOfferModel.is_active) {
                                        promoOfferModel.is_active = false;
                                        statusButton.setImageResource(R.drawable.ic_clear);
                                    } else {
                                        promoOfferModel.is_active = true;
                                        statusButton.setImageResource(R.drawable.ic_done_black_24dp);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResult> call, Throwable t) {
                                if (dialog.isShowing())
                                    dialog.dismiss();

                                // As in the delete path, a failure shows the error text only when
                                // there are no rows.
                                if (promoOfferModels != null) {
                                    if (promoOfferModels.size() < 1)
                                        setEmptyView(true, getString(R.string.something_went_wrong));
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
     * Opens AddExtendedOfferActivity with the model under the "conditional_param" extra. putExtra
     * accepts it only as a Serializable or Parcelable.
     */
    public void updateOffer(ExtendedOffersModel extendedOffersModel) {
        Intent intent = new Intent(getActivity(), AddExtendedOfferActivity.class);
        intent.putExtra("conditional_param", extendedOffersModel);
        startActivity(intent);
    }
}
