/*
 * Lists the stores the signed-in user can work in, fetched from the server, and passes the chosen
 * one to the dashboard through UserData. onCreate runs initializeViews, setListeners and bindData
 * in that order, and bindData starts the request only when a network is available. The reply
 * decides the path: no stores shows the empty view with a retry button, exactly one is stored and
 * the dashboard opens at once, and several fill the list. Tapping a row records selectedPosition,
 * which the select button then reads. The pending call and the progress dialog are kept in fields
 * so onDestroy can cancel and close them.
 */
package com.ixrerio.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.ChooseLocationAdapter;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.LocationResponseModel;
import com.ixrerio.admin.model.StoreResponseModel;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.network.ApiInterface;
import com.ixrerio.admin.utils.Constant;
import com.ixrerio.admin.utils.DividerItemDecoration;
import com.ixrerio.admin.utils.Utility;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseLocationActivity extends BaseActivity implements View.OnClickListener, RecyclerGesture {
    public static final String TAG = ChooseLocationActivity.class.getName();
    RecyclerView mRecyclerView;
    TextView txtNoData;
    Button btnRetry, btnSelectLocation;
    ArrayList<StoreResponseModel> storeResponseModel;
    TextView title;
    ChooseLocationAdapter mChooseLocationAdapter;
    /**
     * Index into storeResponseModel, set only by onRecyclerItemClick and read by the select button
     * once the adapter reports a selected holder; it starts at 0.
     */
    int selectedPosition;
    ApiInterface apiService;
    /**
     * Replaced on each fetchLocations call (first load and every retry), so onDestroy cancels only
     * the latest request.
     */
    Call<LocationResponseModel> locationResponseModelCall;

    private View rootView;
    private SpotsDialog dialog;
    Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setListeners and bindData use the views that initializeViews looks up,
        // and bindData may start the network request.
        initializeViews();
        setListeners();
        bindData();
    }

    @Override
    public void initializeViews() {

        // The layout must be set before inflate. The inflated root is later used as the anchor for
        // the offline snackbar.
        activityViewStub.setLayoutResource(R.layout.fragment_chosse_location);
        rootView = activityViewStub.inflate();
        utility = new Utility(this);
        title = rootView.findViewById(R.id.toolbar_title);
        mRecyclerView = rootView.findViewById(R.id.location_recycler_view);
        txtNoData = rootView.findViewById(R.id.txt_no_record_found);
        btnRetry = rootView.findViewById(R.id.btnRetry);
        btnSelectLocation = rootView.findViewById(R.id.btn_select_location);

    }

    @Override
    public void bindData() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false); // disable the button
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        title.setText(R.string.choos_a_location);
        // Draws the main background layout at 0.3 alpha.
        utility.setLayoutTransparency(findViewById(R.id.layout_main_bg), 0.3f);
        if (utility.isNetworkAvailable()) {
            fetchLocations();
        } else {
            utility.showSnackBarToast(rootView, getString(R.string.internet_error));
            setEnableEmptyView(true);
            txtNoData.setText(getString(R.string.internet_error));
        }
        // The shared toolbar is hidden, and the layout's own toolbar_title view, set above, is
        // used instead.
        toolbar.setVisibility(View.GONE);

    }

    private void fetchLocations() {
        apiService =
                ApiClient.createService(ApiInterface.class);
        locationResponseModelCall = apiService.getLocations(UserData.getInstance().getUserDetail().token, UserData.getInstance()
                .getUserDetail().AuthToken);
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.show();
        // Cannot be cancelled, so the user cannot dismiss it and act while the request is still
        // running.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        locationResponseModelCall.enqueue(new Callback<LocationResponseModel>() {
            @Override
            public void onResponse(Call<LocationResponseModel> call, Response<LocationResponseModel> response) {

                // Dismissed only if still showing, since onDestroy may already have closed it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                LocationResponseModel locationResponseModel = response.body();
                // A body with response 1 counts as success; 401 gets its own alert; any other
                // body, or a null one, falls to the error branch.
                if (locationResponseModel != null && locationResponseModel.response == 1) {

                    if (locationResponseModel.storeResponseModels.size() == 0) {
                        setEnableEmptyView(true);
                    } else {
                        // For example, 3 stores fill the list and show the select button, while 1
                        // store skips the list.
                        if (locationResponseModel.storeResponseModels.size() > 1) {
                            setEnableEmptyView(false);
                            storeResponseModel = locationResponseModel.storeResponseModels;
                            mChooseLocationAdapter = new ChooseLocationAdapter(ChooseLocationActivity
                                    .this, storeResponseModel, ChooseLocationActivity
                                    .this);
                            mRecyclerView.setAdapter(mChooseLocationAdapter);
                        } else if (locationResponseModel.storeResponseModels.size() == 1){
                            setEnableEmptyView(false);
                            // The only store becomes the current one without the user choosing it.
                            UserData.getInstance().setStoreResponseModel(locationResponseModel.storeResponseModels.get(0));
                            startActivity(new Intent(ChooseLocationActivity.this, DashboardActivity.class)
                                    .putExtra(Constant.IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET, false));
                            // Finishing removes this screen, so back from the dashboard does not
                            // return here.
                            finish();
                        }

                    }

                } else if (locationResponseModel != null && locationResponseModel.response == 401) {
                    // A 401 response shows the utility's alert dialog and leaves the views as they
                    // are.
                    utility.showAlertDialog(ChooseLocationActivity.this);
                } else {
                    // Retrofit gives a null body for non-2xx replies, so those show the generic
                    // message. A body with another code shows the server's message.
                    setEnableEmptyView(true);
                    if (locationResponseModel != null) {
                        utility.showSnackBarToast(mRecyclerView, locationResponseModel.message);
                    } else {
                        utility.showSnackBarToast(mRecyclerView, getString(R.string.something_went_wrong));
                    }

                }
            }

            @Override
            public void onFailure(Call<LocationResponseModel> call, Throwable t) {
                // Cancelled by onDestroy: the screen is gone.
                if (call.isCanceled()) return;
                // Reached only for real failures, since cancelled calls return above.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(TAG, t.getMessage() + ":" + t.toString());
                // The empty view shows the retry button, which calls fetchLocations again.
                setEnableEmptyView(true);
            }
        });
    }

    /**
     * A request still on its way (a turned phone makes a new screen that asks again) is cancelled,
     * and its dialog closed, with the screen.
     */
    @Override
    protected void onDestroy() {
        if (locationResponseModelCall != null) {
            locationResponseModelCall.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void setListeners() {
        btnRetry.setOnClickListener(this);
        btnSelectLocation.setOnClickListener(this);
    }

    /**
     * true shows the no-data text and retry button and hides the select button and list; false
     * does the reverse.
     */
    private void setEnableEmptyView(boolean isVisble) {
        if (isVisble) {
            setViewVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        } else {
            setViewVisibility(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_location) {
            // The adapter exists only after a reply with more than one store, and a selected
            // holder means onRecyclerItemClick has set selectedPosition.
            if (mChooseLocationAdapter != null && mChooseLocationAdapter.getSelectedViewHolder() != null) {

                UserData.getInstance().setStoreResponseModel(storeResponseModel.get(selectedPosition));
                // Unlike the single-store path, no IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET extra is
                // added here.
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
            } else {
                utility.showSnackBarToast(v, getString(R.string.select_any_location));
            }
        } else if (v.getId() == R.id.btnRetry) {
            // When offline, retry does nothing and gives no message.
            if (utility.isNetworkAvailable())
                fetchLocations();
        }
    }

    @Override
    public void onRecyclerItemClick(RecyclerView.ViewHolder viewholder, int position, Object obj) {
        // The adapter keeps the highlighted row and its index for drawing, and the activity keeps
        // its own copy of the index for the select button.
        mChooseLocationAdapter.setSelected(viewholder);
        mChooseLocationAdapter.setSelectedIndex(position);
        selectedPosition = position;
    }

    /**
     * Each argument is a View visibility constant such as VISIBLE or GONE, applied in the order
     * no-data text, retry button, select button, list.
     */
    private void setViewVisibility(int noData, int retry, int btnSelectLocation, int recyclerView) {
        txtNoData.setVisibility(noData);
        btnRetry.setVisibility(retry);
        this.btnSelectLocation.setVisibility(btnSelectLocation);
        mRecyclerView.setVisibility(recyclerView);

    }

}
