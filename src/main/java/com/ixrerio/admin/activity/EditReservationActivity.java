/*
 * Edits one reservation that arrives as the Serializable extra "obj": the guest email, the admin
 * comment and the booking status. onCreate calls initializeViews, bindData and setListeners in
 * that order, because bindData writes into the views found by the first call. The Update button
 * validates the input, reloads the session from stored preferences, and posts a
 * ReservationUpdateRequest. On success it copies the new email and status back into the in-memory
 * model.
 */
package com.ixrerio.admin.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrerio.admin.R;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.LoginResult;
import com.ixrerio.admin.model.ReservationBookingsModel;
import com.ixrerio.admin.model.ReservationUpdateRequest;
import com.ixrerio.admin.model.UserData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditReservationActivity extends BaseActivity {
    // view to show the user detail.
    private TextView mNameTextView,mEmailTextView,mDateTextView;
    TextView txtNumberOfPersons, txtSpecialRequest;
    // take the description for reservation
    private EditText mDescreptionEditText;

    // user's email address
    private EditText mToEditText;

    // Show and select status like pending, cancel and booked.
    private Spinner mBookingStatus;
    private ReservationBookingsModel bookingsModel;
    ArrayList<String> statusList;
    /**
     * Root of the inflated content. Every snackbar in this screen is anchored to it.
     */
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        bindData();
        setListeners();
    }

    @Override
    public void initializeViews() {
        // The layout must be set before inflate, and a ViewStub can be inflated only once.
        activityViewStub.setLayoutResource(R.layout.activity_edit_reservation);
        rootView = activityViewStub.inflate();

        mNameTextView = findViewById(R.id.txt_user_name);
        mEmailTextView = findViewById(R.id.txt_email);
        mDateTextView = findViewById(R.id.txt_date);
        mDescreptionEditText = findViewById(R.id.edt_search);
        mToEditText = findViewById(R.id.edt_to);
        mBookingStatus = findViewById(R.id.spinner_change_status);
        txtNumberOfPersons = findViewById(R.id.txt_number_of_person_);
        txtSpecialRequest = findViewById(R.id.txt_special_request_);
    }

    @Override
    public void bindData() {
       // The extra is required. A missing or null "obj" makes the name line below throw.
       bookingsModel = (ReservationBookingsModel) getIntent().getSerializableExtra("obj");

       // The up arrow is turned off. The toolbar title image below finishes the screen instead.
       if (actionBar != null) {
           actionBar.setHomeButtonEnabled(false);
           actionBar.setDisplayHomeAsUpEnabled(false);
       }

       txtToolBarTitle.setText(R.string.reservation_details);
       toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

       mNameTextView.setText("Name : "+bookingsModel.name);
       mEmailTextView.setText(bookingsModel.email);
       txtSpecialRequest.setText(bookingsModel.specialRequest);
       txtNumberOfPersons.setText(bookingsModel.numberPerson);

        try {
            // Parses the date and time joined by a space with one pattern from string resources,
            // then reformats them with a second pattern. If a field is null or parsing fails, the
            // date text keeps its layout value.
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dd_mm_yyyy_hh_mm_ss));
            Date resultdate = null;
            resultdate = sdf.parse(bookingsModel.date+" "+bookingsModel.time);
            sdf = new SimpleDateFormat(getString(R.string.mm_dd_yyyy_hh_mm_a));
            mDateTextView.setText("Date : "+sdf.format(resultdate));

        } catch (NullPointerException e) {

        } catch (Exception exp) {

        }

        mToEditText.setText(bookingsModel.email);

        statusList = new ArrayList<>();
        // Index 0 is a placeholder that validation rejects. Positions 1 to 3 map to server status
        // ids 1, 3 and 5.
        statusList.add("Select Status");
        statusList.add("Pending");
        statusList.add("Canceled");
        statusList.add("Booked");

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, android.R.id.text1, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBookingStatus.setAdapter(statusAdapter);

        // Compares the stored status text with each label, ignoring case. If nothing matches, the
        // spinner stays on the placeholder, so the user must choose a status before updating.
        for (int i = 0;i<statusList.size();i++) {
            if(statusList.get(i).equalsIgnoreCase(bookingsModel.bookingStatus)) {
                mBookingStatus.setSelection(i);
            }
        }
        mDescreptionEditText.setText(bookingsModel.adminComment);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateReservationStatus();
            }
        });
    }

    private void updateReservationStatus() {
        // check validation
        if(!utility.isNetworkAvailable()) {
            utility.showSnackBarToast(rootView,getString(R.string.internet_error));
            return;
        }else if(mToEditText.getText().toString().trim().equalsIgnoreCase("")){
            utility.showSnackBarToast(rootView,getString(R.string.enter_email));
            return;
        }else if(!utility.checkEmail(mToEditText.getText().toString())){
            utility.showSnackBarToast(rootView,getString(R.string.enter_valid_email));
            return;
        }else if(mBookingStatus.getSelectedItem().toString().equalsIgnoreCase("Select Status")){
            utility.showSnackBarToast(rootView,getString(R.string.select_booking_status));
            return;
        }

        final ReservationUpdateRequest reservationUpdateRequest = new ReservationUpdateRequest();
        // Integer.parseInt throws NumberFormatException if bookingId is null or not numeric.
        reservationUpdateRequest.bookingId = Integer.parseInt(bookingsModel.bookingId);
        reservationUpdateRequest.adminComment = mDescreptionEditText.getText().toString().trim();
        reservationUpdateRequest.email = mToEditText.getText().toString().trim();

        // UserData is reloaded from the stored login (and the login store if no store is chosen)
        // before storeId is read. If parsing gives null, the existing UserData is kept.
        String response = PreferenceManager.getDefaultSharedPreferences(this).getString("login_response", "");
        LoginResult userDetail = new Gson().fromJson(response, LoginResult.class);
        if (userDetail != null) {
            UserData.getInstance().setUserDetail(userDetail);
            if (UserData.getInstance().getStoreResponseModel() == null) UserData.getInstance().setStoreResponseModel(userDetail.storeResponseModel);
        }

        // Read only after the reload above, so a store restored from the login result is used when
        // none was set.
        reservationUpdateRequest.storeId = UserData.getInstance().getStoreResponseModel().id;

        // Position 0 is rejected during validation, so one of the three ids is always set. For
        // example, choosing "Canceled" at position 2 sends status id 3.
        if (mBookingStatus.getSelectedItemPosition() == 1) {
            reservationUpdateRequest.bookingStatusId = 1;
        }else if (mBookingStatus.getSelectedItemPosition() == 2) {
            reservationUpdateRequest.bookingStatusId = 3;
        }
        if (mBookingStatus.getSelectedItemPosition() == 3) {
            reservationUpdateRequest.bookingStatusId = 5;
        }
        Call<BaseResult> updateStatusCall = apiService.updateReservation(reservationUpdateRequest,UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        // The dialog appears after the call is built and before it is queued. Both callbacks
        // dismiss it.
        dialog.show();
        updateStatusCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult baseResult = response.body();
                if(baseResult == null) {
                   utility.showSnackBarToast(rootView,getString(R.string.something_went_wrong));
                }else {
                    // Success here means the message contains "Success", compared
                    // case-sensitively. The status label is restored by reversing the id mapping,
                    // so id 5 gives "Booked".
                    if (baseResult.message.contains("Success")){
                        bookingsModel.email = mToEditText.getText().toString().trim();
                        if (reservationUpdateRequest.bookingStatusId == 1) {
                            bookingsModel.bookingStatus = "Pending";
                        }else if (reservationUpdateRequest.bookingStatusId == 3)
                            bookingsModel.bookingStatus = "Canceled";
                        else if (reservationUpdateRequest.bookingStatusId == 5)
                            bookingsModel.bookingStatus = "Booked";

                    }
                    // The server's message is shown whether or not the update succeeded.
                    utility.showSnackBarToast(rootView,baseResult.message);
                }

                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                utility.showSnackBarToast(rootView,getString(R.string.something_went_wrong));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item closes this screen before the call passes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
