/*
 * Shows a forgot-password form that posts the entered email to apiService.forgotPassword and
 * closes itself on success. onCreateView runs initData, setViewListeners and bindData so the views
 * exist before listeners are attached, and onClick handles the back and submit buttons. Submit
 * checks for a network connection and a non-empty trimmed email, then sends a LoginRequest
 * carrying only that email. The dialog stays up until a reply arrives, and results are reported in
 * snackbars.
 */
package com.ixrerio.admin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.LoginRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    View view;

    public ForgotPasswordFragment() {

    }

    EditText edtEmail;
    Button btnSubmit;
    TextView txtTopBarTitle;
    ImageButton btnBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        this.initData(view);
        this.setViewListeners();
        this.bindData();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    BaseActivity baseActivity;

    @Override
    public void initData(View view) {
        super.initData(view);
        // The host activity must extend BaseActivity, because every message here goes through its
        // showSnackbar.
        baseActivity = (BaseActivity) getActivity();
        edtEmail = view.findViewById(R.id.email_edit);
        btnSubmit = view.findViewById(R.id.btn_submit);
        txtTopBarTitle = view.findViewById(R.id.toolbar_title);
        btnBack = view.findViewById(R.id.btn_back);
    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        super.bindData();
        btnBack.setVisibility(View.VISIBLE);
        txtTopBarTitle.setText(R.string.forgot_password);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_back) {
            finish();
        }

        if (view.getId() == R.id.btn_submit) {
            // The keyboard is closed before any snackbar so the message is not hidden behind it.
            utility.closeKeyboard(view);
            if (!utility.isNetworkAvailable()) {
                baseActivity.showSnackbar(getString(R.string.internet_error));
                return;
            }
            if (formValidation()) {
                hitForgotPasswordService(view, edtEmail.getText().toString().trim());
            }
        }

    }

    /**
     * Only checks that the field is not empty, not the address format. For example, "   " trims to
     * "" and fails, while " a@b " passes as "a@b".
     */
    private boolean formValidation() {
        String email = edtEmail.getText().toString().trim();
        if (email.isEmpty()) {
            baseActivity.showSnackbar(getString(R.string.enter_email));
            return false;
        }

        return true;
    }

    private void hitForgotPasswordService(View v, String emailAddress) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.email = emailAddress;
        Call<BaseResult> baseResultCall = apiService.forgotPassword(loginRequest);
        // The dialog is shown before enqueue, and both callbacks dismiss it.
        dialog.show();
        baseResultCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                BaseResult baseResult = response.body();
                // Retrofit gives a null body for a failed HTTP status or an unreadable reply. The
                // generic error is shown and the screen stays open.
                if (baseResult == null) {
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                    return;
                }
                // Any code other than 1 shows the server's message and keeps the form open for
                // another try. Code 1 shows the message and then closes the screen.
                if (!(baseResult.response == 1)) {
                    baseActivity.showSnackbar(response.body().message);

                } else if (baseResult.response == 1) {
                    baseActivity.showSnackbar(response.body().message);
                    finish();
                }

            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Transport failures show the throwable's own message rather than a string
                // resource.
                baseActivity.showSnackbar(t.getMessage());
            }
        });

    }
}
