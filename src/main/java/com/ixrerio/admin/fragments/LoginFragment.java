/*
 * Sign-in screen for the admin app: it reads a store address, email and password, checks them, and
 * sends a login request to that store's service. onCreateView runs initData, setViewListeners and
 * bindData in that order, so views are found before listeners are attached and before the saved
 * email and store are put back into the form. A successful reply is saved to preferences and
 * UserData, then ChooseLocationActivity is opened and this activity finishes. The remember-me box
 * decides whether the email is kept for the next visit.
 */
package com.ixrerio.admin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.ChooseLocationActivity;
import com.ixrerio.admin.activity.LoginActivity;
import com.ixrerio.admin.model.LoginRequest;
import com.ixrerio.admin.model.LoginResult;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.network.ApiInterface;
import com.ixrerio.admin.utils.AsteriskPasswordTransformation;
import com.ixrerio.admin.utils.Constant;
import com.ixrerio.admin.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * utility, apiService and dialog are used here but not declared in this class, so they are
 * inherited from BaseFragment.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener{

    View view;
    /**
     * edt_store_url holds only the host; pointServiceAtTypedStore adds the scheme and the service
     * path.
     */
    EditText edtEmail, edtPassword,edt_store_url;
    Button btnLogin;

    //Toolbar Objects
    TextView txtTopBarTitle;

    private ImageView btnBack;
    BaseActivity baseActivity;
    /**
     * baseActivity and loginActivity are the same activity cast two ways, so this fragment must be
     * hosted by a LoginActivity or initData throws ClassCastException.
     */
    LoginActivity loginActivity;
    TextView txtForgotPassword;
    CheckBox checkboxRememberMe;

    private Utility mUtility;

    /**
     * Our Shared Preference
     */
    private SharedPreferences sharedPreferences;


    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);

        baseActivity = (BaseActivity) getActivity();
        mUtility = new Utility(getContext());
        loginActivity = (LoginActivity) getActivity();
        edt_store_url = view.findViewById(R.id.store_url);
        edtEmail = view.findViewById(R.id.email_edit);
        edtPassword = view.findViewById(R.id.password_edit);
        // Masks the password with asterisks instead of the platform's default dots.
        edtPassword.setTransformationMethod(new AsteriskPasswordTransformation());
        txtTopBarTitle =  view.findViewById(R.id.toolbar_title);
        txtTopBarTitle.setAllCaps(false);
        btnBack =  view.findViewById(R.id.btn_back);
        // INVISIBLE hides the back button but keeps its space in the toolbar, unlike GONE.
        btnBack.setVisibility(View.INVISIBLE);

        btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Semibold_0.ttf"));

        txtForgotPassword =  view.findViewById(R.id.txt_forgot_password);


        checkboxRememberMe =  view.findViewById(R.id.checkbox_remember_me);
        checkboxRememberMe.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular_0.ttf"));
        checkboxRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // darken the label when checked, grey it out when unchecked
                if(isChecked ){

                    // Checked boxes get the dark label colour and unchecked ones the grey, so the
                    // label shows the box's state.
                    buttonView.setTextColor (ContextCompat.getColor(getActivity(), R.color.color_1A1A1A));
                }
                if(!isChecked){
                    buttonView.setTextColor (ContextCompat.getColor(getActivity(), R.color.color_7c7c7c));
                }
            }
        });

        // The default preferences hold store_url, email_id_remember, login_response and the other
        // saved login values; the push token is read from a separate file in hitLoginWebService.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());


    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();
        btnLogin.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        super.bindData();

        txtTopBarTitle.setText(getString(R.string.sign_in));
        txtTopBarTitle.setText(getString(R.string.sign_in));

        if(sharedPreferences.getString("email_id_remember","").equals("")){
            checkboxRememberMe.setChecked(false);
        }else {
            checkboxRememberMe.setChecked(true);
        }
        // When nothing is stored, both fields are set to an empty string.
        edtEmail.setText(sharedPreferences.getString("email_id_remember",""));
        edt_store_url.setText(sharedPreferences.getString("store_url",""));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                // The keyboard is closed before validation runs, whether or not the form passes.
                utility.closeKeyboard(view);
                if (validateForm() ) {
                    hitLoginWebService();
                }
                break;
            case R.id.txt_forgot_password:
                // A typed store is where the reset request goes, as for a sign-in.
                if (!edt_store_url.getText().toString().trim().isEmpty()) {
                    pointServiceAtTypedStore();
                }
                ((LoginActivity)getActivity()).replaceFragmentAddBackStack(ForgotPasswordFragment.newInstance() ,R.id.container);
                break;

        }
    }

    private boolean validateForm() {

        // Fields are checked in the order email, store, password, and only the first empty one is
        // reported. Text made only of spaces counts as empty.
        if (edtEmail.getText().toString().trim().isEmpty()) {
            baseActivity.showSnackbar(getString(R.string.enter_email));
            return false;
        }else if (edt_store_url.getText().toString().trim().isEmpty()) {

            baseActivity.showSnackbar("Please enter store url");
            return false;
        }

        else if (edtPassword.getText().toString().trim().isEmpty()) {

            baseActivity.showSnackbar(getString(R.string.enter_password));
            return false;
        }
        return true;
    }


    /** Points ApiClient, and so every service created after it, at the store typed in the form. */
    private void pointServiceAtTypedStore() {
        Utility.store_url="https://"+edt_store_url.getText().toString().trim() +"/AppAdminServices/";
        // initService must run before createService so that the new apiService uses the updated
        // base address.
        ApiClient.initService();
        apiService = ApiClient.createService(ApiInterface.class);
    }

    private void hitLoginWebService() {
        // When offline, nothing is sent and no preference is changed.
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        }
        // The service is pointed at the store again on every attempt, so an edited store field
        // takes effect.
        pointServiceAtTypedStore();
        LoginRequest request = new LoginRequest();
        request.email = edtEmail.getText().toString().trim();
        request.password = edtPassword.getText().toString().trim();
        request.storeurl = edt_store_url.getText().toString().trim();

        SharedPreferences prefs = getContext().getSharedPreferences("food_order_firebase", Context.MODE_PRIVATE);

        // The token is null if no push id has been stored yet.
        request.deviceToken = prefs.getString(Constant.PUSH_NOTIFICATION_ID, null);
        request.deviceType = "ANDROID";
        Utility.printLogs("PUSH_NOTIFICATION_ID", request.toString());
        // Creating the Call sends nothing; the request goes out only at enqueue below.
        Call<LoginResult> loginResultCall = apiService.login(request);
        dialog.show();

        // The store address is saved before any reply arrives, so it is kept even if the login
        // fails.
        sharedPreferences.edit().putString("store_url",
                edt_store_url.getText().toString().trim()).commit();

        // The email is remembered or cleared according to the box, again before the reply.
        if(checkboxRememberMe.isChecked()){

            sharedPreferences.edit().putString("email_id_remember",
                    edtEmail.getText().toString().trim()).commit();
        }else {

            sharedPreferences.edit().putString("email_id_remember",
                    "").commit();
        }
        // Retrofit runs the call on a background thread and, on Android, delivers these callbacks
        // on the main thread, so they can touch views.
        loginResultCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // The form may have gone (a turned phone makes a new one) while the request was on
                // its way.
                if (!isAdded()) return;
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                LoginResult result = response.body();

                Log.e("TAG", "Login Response " + new Gson().toJson(response.body()));
                // Retrofit gives a null body for a non-2xx reply or an empty one, and that case
                // gets the generic error.
                if (result == null) {
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                    return;
                }
                // A response code of 1 means success; any other value shows the server's own
                // message.
                if (result.response != 1) {    //failure
                    baseActivity.showSnackbar(response.body().message);
                } else if (result.response == 1) {    //Success


                    baseActivity.showSnackbar("Welcome " + result.name+" "+result.lname);
                    // The whole result is saved as JSON under login_response, next to the
                    // in-memory copy held by UserData.
                    sharedPreferences.edit().putString("login_response",
                            new Gson().toJson(result)).commit();




                    UserData.getInstance().setUserDetail(result);
                    UserData.getInstance().setStoreResponseModel(result.storeResponseModel);
                    // The merchant id is kept both in the static Utility field and, below, under
                    // mid_remember.
                    Utility.merchant_id_st=result.storeResponseModel.merchantId.toString().trim();

                    // useradd_storeurl is written only after a successful login, unlike store_url,
                    // which is written on every attempt.
                    sharedPreferences.edit().putString("useradd_storeurl",
                            edt_store_url.getText().toString().trim()).commit();
                    sharedPreferences.edit().putString("mid_remember",
                            result.storeResponseModel.merchantId.toString().trim()).commit();


                    // The store is chosen first; that screen opens the dashboard, not from the floating widget.
                    getActivity().startActivity(new Intent(getActivity(), ChooseLocationActivity.class).putExtra(Constant.IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET, false));
                    // Finishing the activity removes the login screen from the back stack, so Back
                    // from the next screen does not return here.
                    getActivity().finish();


                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // onFailure covers network errors and replies that could not be parsed, and it
                // checks that the fragment is still attached, as onResponse does.
                if (!isAdded()) return;
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                baseActivity.showSnackbar(getString(R.string.something_went_wrong));
            }

        });
    }

}
