/*
 * Shows the current store's contact and address details in editable fields and sends edits back to
 * the server. On creation it finds the fields, wires the update button, then fetches the store
 * from the API. A successful fetch is stored in the UserData singleton, and setValuesOnViews
 * copies that cached model into the fields. The update button builds a new StoreResponseModel from
 * the trimmed field text and posts it, but only when the cached store allows configuration, the
 * network is up and isFormValid passes. Each network call shows the shared dialog before
 * enqueueing and dismisses it in both callbacks.
 */
package com.ixrerio.admin.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.model.OrderDetailRequest;
import com.ixrerio.admin.model.StoreResponse;
import com.ixrerio.admin.model.StoreResponseModel;
import com.ixrerio.admin.model.UserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreInfoFragment extends BaseFragment {

    BaseActivity baseActivity;
    /**
     * Found once in initData. The update listener, the validator and setValuesOnViews all read
     * these, so they must be set before bindData starts the fetch.
     */
    EditText edtAddress, edtPhone, edtEmail, edtDBA, edtFax;
    EditText txt_city, txt_state, txt_zipcode;
    /**
     * Root layout kept so setViewListeners can find the update button and setValuesOnViews can
     * close the keyboard from it.
     */
    private View view;

    public static StoreInfoFragment newInstance() {
        return new StoreInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_store_info, container, false);
        // Order matters: initData fills the field references that both the button listener and the
        // fetch started by bindData rely on.
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);
        // Cast assumes the host activity is a BaseActivity; every snackbar in this class goes
        // through it.
        baseActivity = (BaseActivity) getActivity();
        edtAddress = view.findViewById(R.id.edt_address);
        edtPhone = view.findViewById(R.id.edt_phone_number);
        edtEmail = view.findViewById(R.id.edt_email);
        edtDBA = view.findViewById(R.id.edt_dba);
        edtFax = view.findViewById(R.id.edt_fax);

        txt_city = view.findViewById(R.id.txt_city);
        txt_state = view.findViewById(R.id.txt_state);
        txt_zipcode = view.findViewById(R.id.txt_zipcode);


    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Permission is read from the store model cached in UserData, so it reflects the
                // last stored fetch. When the flag is false, only a snackbar is shown.
                if (UserData.getInstance().getStoreResponseModel().isConfigurationAllow) {
                    if (utility.isNetworkAvailable()) {

                        // On failure isFormValid has already shown a snackbar for the first bad
                        // field, so nothing more is done here.
                        if (isFormValid()) {
                            // A fresh model is built rather than editing the cached one, so
                            // UserData keeps the old values even after the server accepts the
                            // update.
                            StoreResponseModel storeResponseModel = new StoreResponseModel();

                            storeResponseModel.address = edtAddress.getText().toString().trim();
                            storeResponseModel.notificationEmail = edtEmail.getText().toString().trim();
                            storeResponseModel.phone = edtPhone.getText().toString().trim();
                            storeResponseModel.storeName = edtDBA.getText().toString().trim();
                            // The store id comes from the cached store, not from any field on
                            // screen.
                            storeResponseModel.store_id = UserData.getInstance().getStoreResponseModel().id;
                            storeResponseModel.displayFax = edtFax.getText().toString().trim();

                            storeResponseModel.city = txt_city.getText().toString().trim();
                            storeResponseModel.state = txt_state.getText().toString().trim();
                            storeResponseModel.zipcode = txt_zipcode.getText().toString().trim();

                            // Both the user token and the AuthToken from UserData are sent along
                            // with the request body.
                            Call<StoreResponse> updateStoreCall = apiService.updateStoreInfo(storeResponseModel, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                            dialog.show();
                            updateStoreCall.enqueue(new Callback<StoreResponse>() {
                                @Override
                                public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                                    // The reply can arrive after the fragment has been detached,
                                    // and getString needs an attached context, so the callback
                                    // returns early.
                                    if (getContext() == null) {
                                        return;
                                    }
                                    StoreResponse baseResult = response.body();

                                    if (baseResult == null) {
                                        baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                                    } else {
                                        // Whatever message the server sends is shown, whether or
                                        // not its response code signals success. The fields are
                                        // not reloaded afterwards.
                                        baseActivity.showSnackbar(baseResult.message);
                                    }
                                    // Dismisses only if the dialog is still showing.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(Call<StoreResponse> call, Throwable t) {
                                    if (getContext() == null) {
                                        return;
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                                    Log.e(StoreInfoFragment.class.getName(), t.toString());
                                }
                            });
                        }
                    } else {
                        baseActivity.showSnackbar(getString(R.string.internet_error));
                    }
                }else {
                    baseActivity.showSnackbar(getString(R.string.not_authorised));
                }
            }
        });
    }

    @Override
    public void bindData() {
        super.bindData();

        getStoreInfo();
    }


    private void setValuesOnViews() {

        StoreResponseModel storeResponseModel = UserData.getInstance().getStoreResponseModel();
        if (storeResponseModel != null) {

            edtPhone.setText(storeResponseModel.phone);
            edtDBA.setText(storeResponseModel.storeName);
            edtAddress.setText(storeResponseModel.address);
            edtEmail.setText(storeResponseModel.notificationEmail);

            edtFax.setText(storeResponseModel.displayFax);

            txt_city.setText(storeResponseModel.city);
            txt_state.setText(storeResponseModel.state);
            txt_zipcode.setText(storeResponseModel.zipcode);

            // Moves each cursor to the end of its loaded text so typing appends rather than
            // inserting at the start. For example, a 10-character phone gets selection 10.
            edtDBA.setSelection(edtDBA.getText().length());
            edtPhone.setSelection(edtPhone.getText().length());
            edtAddress.setSelection(edtAddress.getText().length());
            edtEmail.setSelection(edtEmail.getText().length());
            edtFax.setSelection(edtFax.getText().length());
            txt_city.setSelection(txt_city.getText().length());
            txt_state.setSelection(txt_state.getText().length());
            txt_zipcode.setSelection(txt_zipcode.getText().length());

        }

        // Runs even when no store is cached, hiding the keyboard after every load attempt.
        utility.closeKeyboard(view);
    }

    private void getStoreInfo() {
        if (utility.isNetworkAvailable()) {
            OrderDetailRequest ordersRequest = new OrderDetailRequest();
            // Reads the id from the cached store, so UserData must already hold a store model
            // before this fragment binds.
            ordersRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
            Call<StoreResponse> storeResponseCall = apiService.getStoreInfo(ordersRequest.store_id, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            dialog.show();
            storeResponseCall.enqueue(new Callback<StoreResponse>() {
                @Override
                public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                    if (getContext() == null) {
                        return;
                    }
                    StoreResponse baseResult = response.body();

                    // A null body, as Retrofit gives for a non-2xx reply, shows a generic error
                    // and leaves the fields untouched.
                    if (baseResult == null) {
                        baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                    } else {
                        // Only response code 1 replaces the cached store. Any other code shows the
                        // server message, and the fields are then filled from the previously
                        // cached store.
                        if (baseResult.response == 1) {
                            UserData.getInstance().setStoreResponseModel(baseResult.storeResponseModel);
                        } else {
                            baseActivity.showSnackbar(baseResult.message);
                        }
                        // Reads back from UserData, so after a successful fetch the views show the
                        // newly cached model.
                        setValuesOnViews();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<StoreResponse> call, Throwable t) {
                    if (getContext() == null) {
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                    // On a transport failure the fields are still filled from whatever store is
                    // cached.
                    setValuesOnViews();
                }
            });
        } else {
            // Offline, both dialog buttons do nothing. The fields are filled from the cache
            // straight away, without waiting for the dialog to close.
            utility.showDialogWithOkButton(getContext(), "", getString(R.string.internet_error), new DialogClickInterface() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
            setValuesOnViews();
        }
    }

    /**
     * Checks fields in a fixed order and returns at the first failure, so each tap shows at most
     * one snackbar.
     */
    private boolean isFormValid() {
        if (edtDBA.getText().toString().trim().isEmpty()) {
            baseActivity.showSnackbar(getString(R.string.enter_store_info));
            return false;
        } else if (edtEmail.getText().toString().trim().isEmpty()) {
            baseActivity.showSnackbar(getString(R.string.enter_email));
            return false;
        } else if (!utility.checkEmail(edtEmail.getText().toString().trim())) {
            baseActivity.showSnackbar(getString(R.string.enter_valid_email));
            return false;
        } else if (edtPhone.getText().toString().trim().isEmpty()) {
            baseActivity.showSnackbar(getString(R.string.enter_phone_number));
            return false;
        } else if (edtPhone.getText().toString().trim().length() < 8) {
            baseActivity.showSnackbar(getString(R.string.enter_valid_phone));
            return false;
        } else if (edtAddress.getText().toString().trim().isEmpty()) {
            baseActivity.showSnackbar(getString(R.string.enter_address));
            return false;
        } else if (edtFax.getText().toString().trim().isEmpty()) {
            baseActivity.showSnackbar(getString(R.string.enter_fax));
            return false;
        } else if (edtFax.getText().toString().length() < 6) {
            baseActivity.showSnackbar(getString(R.string.valid_fax_number));
            return false;
        }
        else if(txt_city.getText().toString().trim().isEmpty()){
            baseActivity.showSnackbar(getString(R.string.enter_city));
            return false;
        }else  if(txt_state.getText().toString().trim().isEmpty()){
            baseActivity.showSnackbar(getString(R.string.enter_state));
            return false;
        }else  if(txt_zipcode.getText().toString().trim().isEmpty()){
            baseActivity.showSnackbar(getString(R.string.enter_zipcode));
            return false;
        }

        return true;
    }

}
