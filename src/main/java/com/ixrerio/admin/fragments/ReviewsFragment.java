/*
 * Lists one store's reviews in a RecyclerView, loading them 20 rows at a time, with
 * swipe-to-refresh, loading more on scroll, a keyword and star-rating search, an images dialog and
 * review deletion. Android calls onCreateView, which runs initData, setViewListeners and bindData
 * in that order; bindData then starts the first listing fetch. The list, adapter, page counters
 * and the flags isSwipeRefresh, bottomProgress and isSearched are shared by every network
 * callback. These decide which loading indicator shows, which page is asked for next, and whether
 * scrolling may load more. A search replaces the list with one full result set and blocks scroll
 * loading until a listing fetch runs again.
 */
package com.ixrerio.admin.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.adapter.AllReviewAdapter;
import com.ixrerio.admin.dialogs.ReviewImagesDialog;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.model.AllReviewsResponseModel;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.DeleteReviewRequest;
import com.ixrerio.admin.model.OrdersRequest;
import com.ixrerio.admin.model.ReviewResponseModel;
import com.ixrerio.admin.model.ReviewSearchRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;
import com.ixrerio.admin.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * utility, dialog and apiService are not declared in this class, so they come from BaseFragment or
 * its ancestors; implementing OnRefreshListener lets the swipe layout call onRefresh directly.
 */
public class ReviewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root view inflated in onCreateView, used to close the keyboard and to find the empty-state
     * layout.
     */
    private View view;

    private RecyclerView recyclerView;
    /**
     * Spinner items: position 0 is the prompt text and positions 1 to 5 hold the strings "1" to
     * "5", so position 0 always means no rating filter.
     */
    private ArrayList<Object> ratingsList;

    /**
     * Rows currently shown. A page 1 or a search assigns a new list instead of clearing this one,
     * so the adapter holding the old list must be rebuilt.
     */
    public ArrayList<ReviewResponseModel> reviewResponseModels;
    private AllReviewAdapter reviewAdapter;
    private CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Set by onRefresh so the next listing fetch restarts at page 1 and relies on the swipe
     * spinner; every listing outcome clears it again.
     */
    boolean isSwipeRefresh;

    private Spinner spinnerRating;
    EditText editSearch;
    /**
     * Layout-manager figures read on each downward scroll to detect when the last row is reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    TextView txtNoRecord;

    /**
     * True while a scroll-triggered page is in flight; the scroll check tests it so only one such
     * request runs at a time.
     */
    private boolean bottomProgress;
    ProgressBar bottomProgressBar;
    /**
     * pageCount is the next listing page to request and starts at 1; totalPageCount is the count
     * from the last successful listing response.
     */
    int totalPageCount, pageCount = 1;
    private LinearLayoutManager mLayoutManager;
    Button btnRetry;
    /**
     * True once a search request starts; it stops scroll loading and makes Retry rerun the search.
     * Only fetchReviewListing sets it back to false.
     */
    boolean isSearched;
    /** The last listing request: a newer one cancels it, so a late page 1 never replaces a newer page's rows. */
    private Call<AllReviewsResponseModel> listCall;
    /**
     * Host activity cast once in initData and used for snackbars; the cast throws
     * ClassCastException if the host is not a BaseActivity.
     */
    BaseActivity baseActivity;

    public ReviewsFragment() {

    }

    public static ReviewsFragment newInstance() {
        return new ReviewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run first because setViewListeners and bindData use the views it finds;
        // bindData comes last because it starts the first request.
        view = inflater.inflate(R.layout.fragment_reviews, container, false);
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View v) {
        super.initData(v);
        reviewResponseModels = new ArrayList<>();
        recyclerView = v.findViewById(R.id.recycler_deals);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        spinnerRating = v.findViewById(R.id.rating_spinner);
        ratingsList = new ArrayList<>();
        editSearch = v.findViewById(R.id.edt_search);
        txtNoRecord = v.findViewById(R.id.txt_no_record_found);
        btnRetry = v.findViewById(R.id.btnRetry);
        bottomProgressBar = v.findViewById(R.id.bottom_progress_bar);
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        swipeRefreshLayout.setOnRefreshListener(this);
        // Loads the next listing page when a downward scroll reaches the end of the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {
                    utility.closeKeyboard(view);
                    // Example: 20 items, first visible position 14 and 6 children on screen give
                    // 14 + 6 = 20 >= 20, so the end is reached.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Scrolling stops loading once pageCount passes the count from the last
                    // response. With count 3, pages 1, 2 and 3 load, pageCount becomes 4, and no
                    // further page is requested. No page is asked for while one is on its way.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && pageCount <= totalPageCount && !isSearched && !bottomProgress) {
                        bottomProgress = true;
                        bottomProgressBar.setVisibility(View.VISIBLE);
                        fetchReviewListing();
                    }
                }
            }
        });
        // Retry repeats whichever mode was active last: the plain listing, or the search with the
        // current box text and spinner choice.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSearched)
                    fetchReviewListing();
                else
                    onSearchClick();
            }
        });

        // The modal dialog is shown before onSearchClick, which dismisses it itself when no filter
        // is set or there is no network.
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
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty box with the prompt selected returns to the plain listing from page 1.
                // Any other text change runs the search path, so typing searches on each
                // keystroke.
                if (charSequence.length() == 0 && spinnerRating.getSelectedItemPosition() == 0) {
                    pageCount = 1;
                    fetchReviewListing();
                } else {
                    onSearchClick();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void bindData() {
        super.bindData();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);

        // The prompt goes in first so that it sits at position 0, which the filter checks compare
        // against.
        ratingsList.add(getString(R.string.select_rate));
        for (int i = 1; i < 6; i++) {
            ratingsList.add(String.valueOf(i));
        }

        spinnerRating.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_textview, R.id.text1, ratingsList));

        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Neither isSwipeRefresh nor bottomProgress is set yet, so this first fetch shows the
        // modal dialog.
        fetchReviewListing();
    }

    @Override
    public void onRefresh() {
        // The flag is set before the spinner and box are reset, so a listing fetch started by
        // clearing the box also counts as a refresh: it starts at page 1 and uses the swipe
        // spinner.
        isSwipeRefresh = true;
        spinnerRating.setSelection(0);
        editSearch.setText("");
        utility.closeKeyboard(view);
        fetchReviewListing();
    }

    /**
     * Swaps between the empty-state layout and the swipe container, so the list is hidden whenever
     * a message shows; the text is set in both cases, with an empty string when hiding.
     */
    private void setEmptyView(boolean visible, String text) {
        if (visible) {
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }

        txtNoRecord.setText(text);
    }

    /**
     * Shows one loading indicator: the swipe spinner on refresh, the bottom bar on a scroll load,
     * otherwise the modal dialog. The flags that choose it are cleared when the call ends, however
     * it ends, or at once without a network.
     */
    private void fetchReviewListing() {
        // Without a network no callback will run, so every indicator and flag is reset here.
        if (!utility.isNetworkAvailable()) {
            setEmptyView(true, getString(R.string.internet_error));
            swipeRefreshLayout.setRefreshing(false);
            isSwipeRefresh = false;
            bottomProgress = false;
            bottomProgressBar.setVisibility(View.GONE);
            return;
        }
        // Cleared at the start of every listing fetch, so scroll loading resumes after a search
        // once the plain listing is requested again.
        isSearched = false;

        // A refresh forces page 1 and keeps the swipe spinner; a scroll load shows the bottom bar;
        // any other fetch blocks the screen with the dialog.
        if (isSwipeRefresh) {
            pageCount = 1;
        } else if (bottomProgress) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            dialog.show();
        }
        OrdersRequest ordersRequest = new OrdersRequest();
        ordersRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
        // The limit of 20 sent here matches the divisor of 20 in the next-page formula in
        // onResponse.
        ordersRequest.page_number = "" + pageCount;
        ordersRequest.start_date = "0";
        ordersRequest.end_date = "4102444800";
        ordersRequest.limit = "20";
        Call<AllReviewsResponseModel> allReviewsResponseModelCall = apiService.getReviewsList(ordersRequest.store_id, ordersRequest.page_number,
                ordersRequest.start_date, ordersRequest.end_date, ordersRequest.limit, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        // Cancelling the older call makes its onFailure return early, so only the newest listing
        // call updates the screen.
        if (listCall != null) listCall.cancel();
        listCall = allReviewsResponseModelCall;
        allReviewsResponseModelCall.enqueue(new Callback<AllReviewsResponseModel>() {
            @Override
            public void onResponse(Call<AllReviewsResponseModel> call, Response<AllReviewsResponseModel> response) {
                if (getContext() == null)
                    return; // the screen was left while the call ran
                AllReviewsResponseModel allReviewsResponseModel = response.body();
                Utility.printLogs("fetchReviewListing", String.valueOf(allReviewsResponseModel));
                // Retrofit's body() is null for a non-2xx response or an empty body; the error is
                // shown and every indicator is reset before returning.
                if (allReviewsResponseModel == null) {
                    ReviewsFragment.this.setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing())
                        dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                    return;
                }

                // A response code of 1 means success, 401 shows the app's alert dialog, and any
                // other code shows the server's message in the empty view.
                if (allReviewsResponseModel.response == 1) {
                    if (allReviewsResponseModel.reviewResponseModels != null && allReviewsResponseModel.reviewResponseModels.size() > 0) {

                        // On refresh, or on any page 1 (the cleared search box asks for one after
                        // a search), the old list and adapter are dropped, so a fresh adapter is
                        // built below from page 1.
                        if (isSwipeRefresh || "1".equals(ordersRequest.page_number)) {
                            reviewResponseModels = null;
                            reviewResponseModels = new ArrayList<>();
                            recyclerView.setAdapter(null);
                        }
                        // An empty list takes the response list itself, which the adapter will
                        // then hold. Otherwise new rows are appended, skipping any that contains()
                        // finds by equals, so a page that overlaps the previous one adds no
                        // duplicates.
                        if (reviewResponseModels.size() == 0) {
                            reviewResponseModels = allReviewsResponseModel.reviewResponseModels;
                        } else {
                            for (ReviewResponseModel reviewResponseModel : allReviewsResponseModel.reviewResponseModels
                                    ) {
                                if (!reviewResponseModels.contains(reviewResponseModel))
                                    reviewResponseModels.add(reviewResponseModel);
                            }
                        }

                        // The adapter is null right after the page-1 reset above, so a new one is
                        // built around the new list; on later pages the existing adapter already
                        // holds this list and only needs notifying.
                        if (recyclerView.getAdapter() == null) {
                            reviewAdapter = new AllReviewAdapter(reviewResponseModels, getContext(), ReviewsFragment.this);
                            recyclerView.setAdapter(reviewAdapter);
                        } else {
                            reviewAdapter.notifyDataSetChanged();
                        }

                        ReviewsFragment.this.setEmptyView(false, "");
                    } else {
                        // A success with no rows shows the no-reviews message and leaves the
                        // current list untouched.
                        ReviewsFragment.this.setEmptyView(true, getString(R.string.no_reviews_here));
                    }
                    // The next page follows the rows listed, so a page 1 that a refresh asks for
                    // twice (the cleared search box asks too) neither repeats nor skips a page.
                    pageCount = (reviewResponseModels.size() + 19) / 20 + 1;
                    // Example: with 45 rows listed, pageCount above becomes (45 + 19) / 20 + 1 =
                    // 4. The server's count then bounds how far scrolling may go.
                    totalPageCount = allReviewsResponseModel.count;
                } else if (allReviewsResponseModel.response == 401) {
                    utility.showAlertDialog(getActivity());
                } else {
                    ReviewsFragment.this.setEmptyView(true, allReviewsResponseModel.message);
                }

                // Shared cleanup for every outcome that got past the null-body check, including
                // 401 and error codes.
                if (dialog.isShowing())
                    dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AllReviewsResponseModel> call, Throwable t) {
                // A cancelled call returns without touching the indicators, because the newer call
                // that replaced it now owns them.
                if (getContext() == null || call.isCanceled())
                    return;
                if (dialog.isShowing())
                    dialog.dismiss();
                ReviewsFragment.this.setEmptyView(true, getString(R.string.something_went_wrong));
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The images go to the dialog as a string list in its arguments bundle. The dialog has the
     * normal style with the app dialog theme.
     */
    public void showImagesDialog(ArrayList<String> reviewImages) {
        ReviewImagesDialog reviewImagesDialog = new ReviewImagesDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("conditional_param", reviewImages);
        reviewImagesDialog.setArguments(bundle);
        reviewImagesDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
        // The class name is used as the fragment tag.
        reviewImagesDialog.show(getFragmentManager(), reviewImagesDialog.getClass().getName());
    }

    /**
     * Checks for a network before asking for confirmation, then deletes the review on the server
     * and removes the row locally without refetching the list.
     */
    public void deleteReview(final ReviewResponseModel reviewResponseModel) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        utility.showDialogWithOkCancelButton(getContext(), getString(R.string.remove_review), getString(R.string.remove_review_msg), new DialogClickInterface() {
            @Override
            public void onPositiveClick() {
                final DeleteReviewRequest deleteReviewRequest = new DeleteReviewRequest();
                // Integer.parseInt throws NumberFormatException if reviewId is not a decimal
                // integer.
                deleteReviewRequest.reviewId = Integer.parseInt(reviewResponseModel.reviewId);
                deleteReviewRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                dialog.show();
                Call<BaseResult> baseResultCall = apiService.deleteReview(deleteReviewRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                baseResultCall.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        if (getContext() == null)
                            return;
                        BaseResult baseResult = response.body();
                        if (baseResult == null) {
                            baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                        } else {
                            if (baseResult.response == 1) {
                                // The row object passed in is removed by equals. pageCount is not
                                // recalculated, so it stays as set by the last listing response.
                                reviewResponseModels.remove(reviewResponseModel);
                                reviewAdapter.notifyDataSetChanged();
                                if (reviewResponseModels.size() == 0)
                                    ReviewsFragment.this.setEmptyView(true, getString(R.string.no_review_found));
                            }
                            // The server message is shown both on success and on a non-success
                            // response code.
                            baseActivity.showSnackbar(baseResult.message);
                        }

                        if (dialog.isShowing())
                            dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        if (getContext() == null)
                            return;
                        if (dialog.isShowing())
                            dialog.dismiss();
                        baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                    }
                });
            }

            @Override
            public void onNegativeClick() {
            }
        }, getString(R.string.remove));
    }

    private void onSearchClick() {
        // && binds tighter than ||, so the search is refused when no adapter exists yet (no
        // listing has loaded rows), or when the rating is the prompt and the trimmed keyword is
        // empty.
        if (reviewAdapter == null || spinnerRating.getSelectedItemPosition() == 0 && editSearch.getText().toString().trim().isEmpty()) {
            if (dialog.isShowing())
                dialog.dismiss();
            baseActivity.showSnackbar(getString(R.string.select_filter));
        } else {
            getSearchedReviews();
        }
    }

    private void getSearchedReviews() {
        // Dismisses the dialog that the search button may have shown, because no callback will run
        // to do it.
        if (!utility.isNetworkAvailable()) {
            if (dialog.isShowing())
                dialog.dismiss();
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        // Set before the request is sent, so scroll loading stops at once even while the search is
        // in flight.
        isSearched = true;
        ReviewSearchRequest searchReviewRequest = new ReviewSearchRequest();
        searchReviewRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
        searchReviewRequest.keyword = editSearch.getText().toString().trim();

        // The selected item is one of the strings "1" to "5" from ratingsList; an empty string
        // means no rating filter.
        if (spinnerRating.getSelectedItemPosition() != 0) {
            searchReviewRequest.review_rating = (String) spinnerRating.getSelectedItem();
        } else {
            searchReviewRequest.review_rating = "";
        }

        // One page with a limit of 10000 asks for every match at once, which is why search results
        // never page on scroll.
        searchReviewRequest.page_number = "1";
        searchReviewRequest.start_date = "0";
        searchReviewRequest.end_date = "4102444800";
        searchReviewRequest.limit = "10000";

        Call<AllReviewsResponseModel> allReviewsResponseModelCall = apiService.getSearchedReviewsList(searchReviewRequest.page_number, searchReviewRequest.start_date, searchReviewRequest.end_date,
                searchReviewRequest.limit, searchReviewRequest.store_id, searchReviewRequest.keyword, searchReviewRequest.review_rating, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        allReviewsResponseModelCall.enqueue(new Callback<AllReviewsResponseModel>() {
            @Override
            public void onResponse(Call<AllReviewsResponseModel> call, Response<AllReviewsResponseModel> response) {
                if (getContext() == null)
                    return;
                // The old list and adapter are dropped before the body is checked, so a null body
                // or error code leaves the list empty behind the message.
                reviewResponseModels = null;
                reviewResponseModels = new ArrayList<>();
                recyclerView.setAdapter(null);
                AllReviewsResponseModel allReviewsResponseModel = response.body();
                if (allReviewsResponseModel == null) {
                    ReviewsFragment.this.setEmptyView(true, getString(R.string.something_went_wrong));
                    if (dialog.isShowing())
                        dialog.dismiss();
                    return;
                }

                if (allReviewsResponseModel.response == 1) {
                    if (allReviewsResponseModel.reviewResponseModels != null && allReviewsResponseModel.reviewResponseModels.size() > 0) {

                        // Each search result gets a fresh adapter around the response list, which
                        // later listing pages or deletions then change.
                        ReviewsFragment.this.reviewResponseModels = allReviewsResponseModel.reviewResponseModels;
                        reviewAdapter = new AllReviewAdapter(reviewResponseModels, getContext(), ReviewsFragment.this);
                        recyclerView.setAdapter(reviewAdapter);
                        setEmptyView(false, "");
                    } else {
                        ReviewsFragment.this.setEmptyView(true, getString(R.string.no_review_found));
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefresh = false;
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                } else {
                    ReviewsFragment.this.setEmptyView(true, allReviewsResponseModel.message);
                    if (allReviewsResponseModel.response == 401)
                        utility.showAlertDialog(getActivity());
                    dialog.dismiss();
                }


            }

            @Override
            public void onFailure(Call<AllReviewsResponseModel> call, Throwable t) {
                if (getContext() == null)
                    return;
                // On a network failure the empty view shows the error and every indicator and flag
                // is reset.
                ReviewsFragment.this.setEmptyView(true, getString(R.string.something_went_wrong));
                if (dialog.isShowing())
                    dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                isSwipeRefresh = false;
                bottomProgress = false;
                bottomProgressBar.setVisibility(View.GONE);
            }
        });


    }
}
