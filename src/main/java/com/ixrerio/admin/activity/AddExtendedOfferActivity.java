/*
 * Lets the user create a new extended offer or edit one passed in the intent: a category and menu
 * item, a unit count and a start and end date, sent through apiService. onCreate calls
 * initializeViews, which reads the optional ExtendedOffersModel and inflates the layout, then
 * bindData, which wires the category spinner and starts the category fetch, then setListeners.
 * Dates are shown in one SimpleDateFormat and sent in another, and the flags isStartClicked and
 * isEndClicked tell onTimeSet which field a picked date belongs to. Saving runs validateForm and
 * then addExtendedOffer, which fills the model from the form and calls the add or edit endpoint
 * depending on isEdit.
 */
package com.ixrerio.admin.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.dialogs.DatePickerFragment;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.interfaces.TimeSetListener;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.CategoryListResponse;
import com.ixrerio.admin.model.CategoryModel;
import com.ixrerio.admin.model.ExtendedOffersModel;
import com.ixrerio.admin.model.UpdateCouponStatusRequest;
import com.ixrerio.admin.model.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddExtendedOfferActivity extends BaseActivity implements TimeSetListener {

    private View rootView;
    TextView txtStartDate, txtEndDate;
    /**
     * Set just before a date picker opens and cleared in onTimeSet, so that the single
     * TimeSetListener callback knows which field to fill.
     */
    boolean isStartClicked, isEndClicked;
    /**
     * simpleDateFormat is used for the on-screen text, and simpleDateFormatServer for the strings
     * in ExtendedOffersModel; every date is converted between the two.
     */
    SimpleDateFormat simpleDateFormat, simpleDateFormatServer;
    private CategoryListResponse categoryListResponse;
    private ArrayAdapter adapter;
    Spinner categorySpinner, itemSpinner;
    private ArrayAdapter arrayAdapter;
    EditText editUnits;
    /**
     * Holds the offer being edited, or null in add mode until addExtendedOffer creates it; the
     * spinner preselection and the save both read it.
     */
    ExtendedOffersModel extendedOffersModel;
    /**
     * Decided once in initializeViews and never changed afterwards, so it alone chooses between
     * the add and edit endpoints.
     */
    boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and extendedOffersModel must exist before bindData, which reads both;
        // BaseActivity.onCreate has already inflated the shell, so activityViewStub is ready.
        initializeViews();
        bindData();
        setListeners();
    }

    @Override
    public void initializeViews() {

        // isEdit becomes true only when the extra is present and deserialises to a non-null model;
        // a present but null extra leaves it false.
        if (getIntent().hasExtra("conditional_param")) {
            extendedOffersModel = (ExtendedOffersModel) getIntent().getSerializableExtra("conditional_param");
            if (extendedOffersModel != null)
                isEdit = true;
        } else
            isEdit = false;


        activityViewStub.setLayoutResource(R.layout.activity_add_extended);
        rootView = activityViewStub.inflate();
        txtStartDate = rootView.findViewById(R.id.txt_start_date);
        txtEndDate = rootView.findViewById(R.id.txt_end_date);
        simpleDateFormat = new SimpleDateFormat(getString(R.string.mm_dd_yyyy));
        simpleDateFormatServer = new SimpleDateFormat(getString(R.string.dd_mm_yyyy));
        categorySpinner = rootView.findViewById(R.id.spinner_category);
        itemSpinner = rootView.findViewById(R.id.spinner_item);
        editUnits = rootView.findViewById(R.id.edt_offer_unit);


    }

    @Override
    public void bindData() {

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        txtToolBarTitle.setText(R.string.add_extended);
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each category choice rebuilds the item spinner from that category's menuItems, so the
        // item list always matches the selected category.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                arrayAdapter = new ArrayAdapter(AddExtendedOfferActivity.this,
                        android.R.layout.simple_spinner_item, android.R.id.text1, categoryListResponse.categoryList.get(position).menuItems);
                arrayAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                itemSpinner.setAdapter(arrayAdapter);
                // In edit mode this selects the item whose itemId matches the saved offer; if no
                // item matches, the spinner keeps its default first entry.
                if (extendedOffersModel != null) {

                    for (int i = 0; i < categoryListResponse.categoryList.get(position).menuItems.size(); i++) {
                        if (extendedOffersModel.itemId == categoryListResponse.categoryList.get(position).menuItems.get(i).itemId) {
                            itemSpinner.setSelection(i);
                            break;
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The request is asynchronous; the spinners stay empty until onResponse sets the category
        // adapter, and that in turn fires onItemSelected to fill the items.
        getCategoryList();

        // Edit mode: the saved unit count and dates are loaded into the form, with each server
        // date reformatted into the display format.
        if (extendedOffersModel != null) {

            editUnits.setText(String.valueOf(extendedOffersModel.unitCounter));

            try {
                Date date = simpleDateFormatServer.parse(extendedOffersModel.startDate);
                txtStartDate.setText(simpleDateFormat.format(date));
                date = simpleDateFormatServer.parse(extendedOffersModel.endDate);
                txtEndDate.setText(simpleDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            txtToolBarTitle.setText(R.string.edit_extended);


        }
    }

    @Override
    public void setListeners() {
        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same network check is repeated in addExtendedOffer, so the save path is
                // covered even if addExtendedOffer is called from somewhere else.
                if (!utility.isNetworkAvailable()) {
                    showSnackbar(getString(R.string.internet_error));
                    return;
                }

                if (validateForm()) {

                    addExtendedOffer();

                }
            }
        });

        rootView.findViewById(R.id.layout_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showDatePickerDialog(false);
                isStartClicked = true;
            }
        });
        rootView.findViewById(R.id.layout_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end picker needs a start date as its lower bound, so an end date cannot be
                // chosen before a start date.
                if (txtStartDate.getText().toString().isEmpty()) {
                    showSnackbar(getString(R.string.select_start_date));
                    return;
                }
                showDatePickerDialog(true);
                isEndClicked = true;
            }
        });
    }

    /**
     * For isMinDate the text of txtStartDate is parsed back into a Date and passed to
     * DatePickerFragment; otherwise null is passed.
     */
    public void showDatePickerDialog(boolean isMinDate) {

        DialogFragment newFragment = null;
        if (!isMinDate) {
            newFragment = new DatePickerFragment(this, null);
        } else {
            Date date;

            try {
                date = simpleDateFormat.parse(txtStartDate.getText().toString().trim());
                newFragment = new DatePickerFragment(this, date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onTimeSet(Calendar calendar) {
        // The picked calendar is formatted in the display format; addExtendedOffer later parses
        // this same text back into a Date.
        String dateTime = simpleDateFormat.format(calendar.getTime());
        if (isStartClicked) {
            txtStartDate.setText(dateTime);
            // A new start date clears the end date, so any end date shown was picked after the
            // current start date.
            txtEndDate.setText("");
            isStartClicked = false;
            return;
        }
        if (isEndClicked) {
            txtEndDate.setText(dateTime);
            isEndClicked = false;
            return;
        }
    }

    /**
     * Builds the request from the form and the session, then enqueues it; the shared progress
     * dialog stays up until onResponse or onFailure dismisses it.
     */
    private void addExtendedOffer() {
        if (!utility.isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_error));
            return;
        }

        dialog.show();
        // In edit mode the intent's model is updated in place, so fields that the form does not
        // touch, such as id and isActive, are sent back unchanged.
        if(extendedOffersModel==null)
            extendedOffersModel = new ExtendedOffersModel();
        // New offers start active; edits keep whatever isActive value the server returned.
        if (!isEdit) extendedOffersModel.isActive = true;
        extendedOffersModel.storeId = UserData.getInstance().getStoreResponseModel().id;
        // validateForm has already checked that this text is non-empty and above 1 before this
        // point is reached.
        extendedOffersModel.unitCounter = Integer.parseInt(editUnits.getText().toString().trim());

        // These casts rely on the spinner adapters holding CategoryModel and
        // CategoryModel.MenuItem objects, which getCategoryList and the category listener set.
        CategoryModel categoryModel = (CategoryModel) categorySpinner.getSelectedItem();
        CategoryModel.MenuItem menuItem = (CategoryModel.MenuItem) itemSpinner.getSelectedItem();

        extendedOffersModel.categoryId = categoryModel.catgoryId;
        extendedOffersModel.itemId = menuItem.itemId;


        try {
            // The text was written by onTimeSet or bindData in the display format, parsed here and
            // reformatted into the server format.
            Date startDate = simpleDateFormat.parse(txtStartDate.getText().toString().trim());
            Date endDate = simpleDateFormat.parse(txtEndDate.getText().toString().trim());
            extendedOffersModel.startDate = simpleDateFormatServer.format(startDate);
            extendedOffersModel.endDate = simpleDateFormatServer.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Call<BaseResult> call = null;

        if (!isEdit)
            call = apiService.addExtendedOffer(extendedOffersModel, UserData.getInstance().getUserDetail().token,
                UserData.getInstance().getUserDetail().AuthToken);
        else {
            // The edit endpoint reads the offer's key from itemOfferId, so it is copied from id
            // before the call.
            extendedOffersModel.itemOfferId = extendedOffersModel.id;
            call = apiService.editExtended(extendedOffersModel, UserData.getInstance().getUserDetail().token,
                    UserData.getInstance().getUserDetail().AuthToken);
        }

        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult baseResult = response.body();
                // A null body, for example from a non-2xx HTTP status, gets the generic error
                // message.
                if (baseResult == null) {
                    showSnackbar(getString(R.string.something_went_wrong));
                } else if (baseResult.response == 1) {

                    utility.showDialogWithOkButton(AddExtendedOfferActivity.this, "", baseResult.message, new DialogClickInterface() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                } else if (baseResult.response == 401 && !isEdit) {
                    // Only the add request handles an expired session here
                    utility.showAlertDialog(AddExtendedOfferActivity.this);
                } else {
                    showSnackbar(baseResult.message);
                }
                // Every branch falls through to this line, so the dialog is dismissed whatever the
                // result.
                if (dialog.isShowing()) dialog.dismiss();

            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if (dialog.isShowing()) dialog.dismiss();
                showSnackbar(getString(R.string.something_went_wrong));
                Log.e(getString(R.string.exception), t.toString());
            }
        });
    }

    /**
     * Loads the store's categories with their menu items into the category spinner and, when
     * editing, preselects the saved category.
     */
    private void getCategoryList() {

        if (!utility.isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_error));
            return;
        }
        dialog.show();
        UpdateCouponStatusRequest updateCouponStatusRequest = new UpdateCouponStatusRequest();
        // Only storeId is set on this request object, and only that value is used as the call's
        // argument.
        updateCouponStatusRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        Call<CategoryListResponse> call = apiService.getCategoryList(updateCouponStatusRequest.storeId, UserData.getInstance().getUserDetail().token,
                UserData.getInstance().getUserDetail().AuthToken);
        call.enqueue(new Callback<CategoryListResponse>() {
            @Override
            public void onResponse(Call<CategoryListResponse> call, Response<CategoryListResponse> response) {
                categoryListResponse = response.body();
                if (categoryListResponse == null) {
                    showSnackbar(getString(R.string.something_went_wrong));
                } else if (categoryListResponse.response == 1) {

                    // An empty or missing list leaves the spinner without an adapter, so
                    // validateForm later fails on its first check.
                    if (categoryListResponse.categoryList != null && categoryListResponse.categoryList.size() > 0) {
                        adapter = new ArrayAdapter(AddExtendedOfferActivity.this,
                                android.R.layout.simple_spinner_item, android.R.id.text1, categoryListResponse.categoryList);
                        adapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);
                        categorySpinner.setAdapter(adapter);

                        if (extendedOffersModel != null) {

                            for (int i = 0; i < categoryListResponse.categoryList.size(); i++) {
                                if (extendedOffersModel.categoryId == categoryListResponse.categoryList.get(i).catgoryId) {
                                    // Changing the selection fires onItemSelected, which then
                                    // rebuilds and preselects the item spinner for this category.
                                    categorySpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    } else
                        showSnackbar(getString(R.string.no_category));
                } else {
                    showSnackbar(categoryListResponse.message);
                }
                if (dialog.isShowing()) dialog.dismiss();

            }

            @Override
            public void onFailure(Call<CategoryListResponse> call, Throwable t) {
                if (dialog.isShowing()) dialog.dismiss();
                showSnackbar(getString(R.string.something_went_wrong));
                Log.e(getString(R.string.exception), t.toString());
            }
        });
    }

    /**
     * Checks run in order: item, units, start date, end date. The first failure shows its message
     * and stops the save.
     */
    private boolean validateForm() {

        // No categories, or a category without items, leaves no item to offer.
        if (itemSpinner.getSelectedItem() == null) {
            showSnackbar(getString(R.string.no_menu_items));
            return false;
        }

        if (editUnits.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.enter_units));
            editUnits.requestFocus();
            return false;
        }

        // Values of 1 and below are rejected: "0" and "1" fail and "2" passes; the emptiness check
        // above runs first.
        if (Integer.parseInt(editUnits.getText().toString().trim()) <= 1) {
            showSnackbar(getString(R.string.mimum_limit_offer_unit));
            editUnits.requestFocus();
            return false;
        }

        if (txtStartDate.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.select_start_date));
            return false;
        }
        if (txtEndDate.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.end_date_select));
            return false;
        }

        return true;
    }
}
