/*
 * Lets an admin create a store coupon or edit an existing one, and sends it to the server.
 * onCreate runs initializeViews, bindData and setListeners in that order. bindData fills the form
 * when the intent carries a CouponsModel. Date pickers report back through onTimeSet. The time
 * pickers, the discount watcher and the camera or gallery results each write into the form's
 * views. addCoupon reads the form, validates it, builds an AddCouponRequest and enqueues an add or
 * update call through Retrofit, closing the screen after a confirmed success. Several members
 * share state across these calls: path, the two date-click flags and couponsModel.
 */
package com.ixrerio.admin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixrerio.admin.R;
import com.ixrerio.admin.dialogs.DatePickerFragment;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.interfaces.TimeSetListener;
import com.ixrerio.admin.model.AddCouponRequest;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.CouponsModel;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.permission.PermissionCallback;
import com.ixrerio.admin.permission.PermissionManager;
import com.ixrerio.admin.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the form inside the base activity's view stub, handles its own clicks by view id, and
 * receives the picked calendar date through onTimeSet.
 */
public class AddCouponActivity extends BaseActivity implements View.OnClickListener, TimeSetListener {

    /**
     * Set only when bindData inflates the stub, so every view lookup and setListeners must come
     * after that.
     */
    private View rootView;
    private Spinner spinnerType;
    private Spinner spinnerStatus;
    private EditText mTitle;
    private EditText mCouponCode;
    private EditText mDiscount;
    private EditText mNumberOfItems;
    private EditText mPromotionMessage;
    private TextView mStartDate;
    private TextView mEndDate;
    private TextView mUploadImage;
    private ImageView mImageView;
    private ImageView mClearImageView;
    /**
     * One box per weekday; bindData and addCoupon map them to day codes with Monday as 1 through
     * Saturday as 6 and Sunday as 7.
     */
    CheckBox sunCheck, monCheck, tueCheck, wedCheck, thurCheck, friCheck, satCheck, timeRestrictionCheck;
    LinearLayout llTimeRestriction, llStartTime, llEndTime;
    TextView txtStartTime, txtEndTime;
    SimpleDateFormat simpleDateFormat;
    SimpleDateFormat serverDateFormat;

    /**
     * Saved and restored across instance state under "cameraImageUri"; the camera flow shown here
     * finds its file through path instead.
     */
    Uri mImageUri;
    /**
     * Holds one of three things: nothing, the bare timestamp name of a pending camera shot, or an
     * absolute image file path; getBase64 sends an image only when it is longer than one
     * character.
     */
    private String path = "";
    /**
     * Mark which date label opened the shared date picker, so onTimeSet knows which field gets the
     * date; each is cleared once used.
     */
    boolean isStartClicked;
    boolean isEndClicked;
    /**
     * Non-null only when editing: it fills the form and makes addCoupon call update with its id
     * instead of add.
     */
    private CouponsModel couponsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initializeViews sets the stub layout, bindData inflates it and finds
        // the views, and setListeners attaches to them. A discount loaded for editing is therefore
        // set before the discount watcher exists, so it is shown as received.
        initializeViews();
        bindData();
        setListeners();
    }


    @Override
    public void initializeViews() {
        if (utility == null)
            utility = new Utility(this);
        PermissionManager.init(this);

        // Only sets the layout; the stub is inflated later in bindData.
        activityViewStub.setLayoutResource(R.layout.activity_add_coupon);
        // simpleDateFormat is the on-screen date format; the date pickers parse and write with it.
        // serverDateFormat is the other side of the conversion applied when loading and saving
        // dates.
        simpleDateFormat = new SimpleDateFormat(getString(R.string.mm_dd_yyyy));
        serverDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    }

    @Override
    public void setListeners() {
        // The save button, both date labels and both time rows share this activity's onClick,
        // which switches on the view id.
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);
        mStartDate.setOnClickListener(this);
        mEndDate.setOnClickListener(this);

        mClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying path makes getBase64 send no image on the next save.
                path = "";
                mImageView.setImageBitmap(null);
                mClearImageView.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
            }
        });
        mUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialog();
            }
        });

        timeRestrictionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    llTimeRestriction.setVisibility(View.VISIBLE);
                } else {
                    llTimeRestriction.setVisibility(View.GONE);
                }
            }
        });

        llStartTime.setOnClickListener(this);
        llEndTime.setOnClickListener(this);

        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the discount text at six characters, for example "123.45".
        FilterArray[0] = new InputFilter.LengthFilter(6);
        mDiscount.setFilters(FilterArray);
        // Keeps the last formatted value between callbacks; a one-slot array so the anonymous
        // watcher can change it. It starts at "0" whatever the field holds, including a discount
        // loaded for editing.
        final String lastDiscountText[] = {"0"};
        mDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Entry works like a till: each keystroke is reformatted to two decimals with the
                // digits shifted. Typing 5 into an empty field gives "0.05"; typing 3 then gives
                // "0.053", which becomes "0.53"; deleting the last digit of "0.53" gives "0.5",
                // which becomes "0.05". An empty field is left alone and keeps the previous stored
                // value.
                if (!charSequence.toString().isEmpty()) {
                    double newScaled = Double.parseDouble(charSequence.toString()) * 1000;
                    double lastScaled = Double.parseDouble(lastDiscountText[0]) * 1000;
                    int newThousandths = (int) newScaled;
                    int lastThousandths = (int) lastScaled;
                    // The setText below fires this callback again with exactly lastDiscountText[0].
                    // This check stops that second call, and without it the watcher would recurse.
                    if (!(newThousandths == lastThousandths && charSequence.toString().equals(lastDiscountText[0]))) {

                        double newDiscount;
                        // A smaller value in thousandths, as after a deletion, shifts the digits
                        // right by dividing by ten.
                        if (newThousandths < lastThousandths) {
                            newDiscount = Double.parseDouble(charSequence.toString()) / 10;
                        } else if (charSequence.toString().equals(lastDiscountText[0])) {
                            newDiscount = Double.parseDouble(charSequence.toString()) * 10;
                        } else if (!charSequence.toString().equals(lastDiscountText[0])
                                && Double.parseDouble(charSequence.toString()) < Double.parseDouble(lastDiscountText[0])) {
                            newDiscount = Double.parseDouble(charSequence.toString()) / 10;
                        } else if (charSequence.length() < lastDiscountText[0].length()) {
                            newDiscount = Double.parseDouble(charSequence.toString()) / 10;
                        } else {
                            // Otherwise the text grew: with a positive last value the digits shift
                            // left by multiplying by ten, as when "0.053" becomes "0.53".
                            if (Double.parseDouble(lastDiscountText[0]) > 0) {
                                newDiscount = Double.parseDouble(charSequence.toString()) * 10;
                            } else {
                                // From a zero last value, a field value between 0.001 and 0.009
                                // shifts left; any other first entry is divided by a hundred, so
                                // typing 5 gives 0.05.
                                if ((0.001 <= Double.parseDouble(mDiscount.getText().toString()) && Double.parseDouble(mDiscount.getText().toString()) <= 0.009)) {
                                    newDiscount = Double.parseDouble(charSequence.toString()) * 10;
                                } else {
                                    newDiscount = Double.parseDouble(charSequence.toString()) / 100;
                                }
                            }

                        }
                        // Formatting with Locale.US keeps a dot as the decimal separator, so
                        // parseDouble can read the value back on the next keystroke.
                        lastDiscountText[0] = String.format(Locale.US, "%.2f", newDiscount);
                        Log.e("coupon test ", String.format(Locale.US, "%.2f", newDiscount));
                        mDiscount.setText(String.format(Locale.US, "%.2f", newDiscount));
                        // Puts the cursor at the end so the next digit is appended, which the
                        // shift rules above depend on.
                        mDiscount.setSelection(mDiscount.length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void bindData() {
        // Up navigation is turned off; tapping the toolbar title image closes the screen instead.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        txtToolBarTitle.setText(R.string.add_coupon);
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Inflating here yields the layout set in initializeViews; every lookup below depends on
        // it.
        rootView = activityViewStub.inflate();
        spinnerType = rootView.findViewById(R.id.spinner_type);
        spinnerStatus = rootView.findViewById(R.id.spinner_status);
        mTitle = rootView.findViewById(R.id.edt_title);

        mCouponCode = rootView.findViewById(R.id.edt_coupon_code);
        mDiscount = rootView.findViewById(R.id.edt_discount_amount);
        mNumberOfItems = rootView.findViewById(R.id.edt_number_of_use);
        mPromotionMessage = rootView.findViewById(R.id.edt_promotional_message);
        mStartDate = rootView.findViewById(R.id.tv_start_date);
        mEndDate = rootView.findViewById(R.id.tv_end_date);
        mUploadImage = rootView.findViewById(R.id.txt_add_photos);
        mImageView = rootView.findViewById(R.id.uploadimage);
        mClearImageView = rootView.findViewById(R.id.clear);

        sunCheck = rootView.findViewById(R.id.check_sun);
        monCheck = rootView.findViewById(R.id.check_mon);
        tueCheck = rootView.findViewById(R.id.check_tue);
        wedCheck = rootView.findViewById(R.id.check_wed);
        thurCheck = rootView.findViewById(R.id.check_thus);
        friCheck = rootView.findViewById(R.id.check_fri);
        satCheck = rootView.findViewById(R.id.check_sat);
        timeRestrictionCheck = rootView.findViewById(R.id.check_time_restriction);
        llTimeRestriction = rootView.findViewById(R.id.ll_time_restriction);
        // Matches the time-restriction section to the box's initial state; the listener keeps them
        // in step afterwards.
        if(timeRestrictionCheck.isChecked()){
            llTimeRestriction.setVisibility(View.VISIBLE);
        } else {
            llTimeRestriction.setVisibility(View.GONE);
        }
        llStartTime = rootView.findViewById(R.id.ll_start_time_restriction);
        llEndTime = rootView.findViewById(R.id.ll_end_time_restriction);
        txtStartTime = rootView.findViewById(R.id.tv_start_time_restriction);
        txtEndTime = rootView.findViewById(R.id.tv_end_time_restriction);


        final ArrayList<String> typeList = new ArrayList<>();
        final ArrayList<String> statusList = new ArrayList<>();

        // addCoupon sends the position plus one as discountType, so Price is 1 and Percentage is
        // 2.
        typeList.add("Price");
        typeList.add("Percentage");

        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, android.R.id.text1, typeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapter);

        // Position 0 means active, as addCoupon reads it back.
        statusList.add("Active");
        statusList.add("Inactive");
        final ArrayAdapter statusAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, android.R.id.text1, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);


        // When this extra is present the screen switches to edit mode and every field is filled
        // from it.
        if ((couponsModel = (CouponsModel) getIntent().getSerializableExtra("add_coupon")) != null) {

            txtToolBarTitle.setText(R.string.edit_coupon);
            mTitle.setText(couponsModel.name);
            mCouponCode.setText(couponsModel.couponCode);
            // The code cannot be changed when editing; the update is keyed on couponsModel.id
            // instead.
            mCouponCode.setEnabled(false);
            mDiscount.setText(couponsModel.discount);
            mNumberOfItems.setText(couponsModel.numberCanUse);
            mPromotionMessage.setText(couponsModel.couponDetail);
            // Server dates are converted to the display format here; addCoupon swaps the two
            // formats to convert them back.
            mStartDate.setText(utility.parseAndChangeDate(simpleDateFormat, serverDateFormat, couponsModel.startDate));
            mEndDate.setText(utility.parseAndChangeDate(simpleDateFormat, serverDateFormat, couponsModel.endDate));

            // A type of "2" selects Percentage; any other value keeps the default Price.
            if (couponsModel.discountType.equalsIgnoreCase("2")) {
                spinnerType.setSelection(1);
            }

            if (!couponsModel.isActive) {
                spinnerStatus.setSelection(1);
            }

            // The image and its clear button become visible only after a successful download,
            // inside ImageLoader.
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.showImage(couponsModel.image, mImageView);

            // days is matched by substring, so any text that contains a day's digit ticks that
            // day.
            if (couponsModel.days.contains("7")) sunCheck.setChecked(true);
            if (couponsModel.days.contains("1")) monCheck.setChecked(true);
            if (couponsModel.days.contains("2")) tueCheck.setChecked(true);
            if (couponsModel.days.contains("3")) wedCheck.setChecked(true);
            if (couponsModel.days.contains("4")) thurCheck.setChecked(true);
            if (couponsModel.days.contains("5")) friCheck.setChecked(true);
            if (couponsModel.days.contains("6")) satCheck.setChecked(true);

            // An allowTime of "1" turns on the time restriction and shows its section.
            if (couponsModel.allowTime.equalsIgnoreCase("1")) {
                timeRestrictionCheck.setChecked(true);
                llTimeRestriction.setVisibility(View.VISIBLE);
                if (!couponsModel.startDate.isEmpty()) {
                    // At most the first five characters are shown, so a value such as "14:30:00"
                    // appears as "14:30", and an empty or shorter one as it is.
                    txtStartTime.setText(couponsModel.startTime.substring(0, Math.min(5, couponsModel.startTime.length())));
                    txtEndTime.setText(couponsModel.endTime.substring(0, Math.min(5, couponsModel.endTime.length())));
                }
            } else {
                timeRestrictionCheck.setChecked(false);
                llTimeRestriction.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_save:
                addCoupon();
                break;
            case R.id.tv_start_date:
                // The flag is set after the picker is shown; the chosen date arrives later through
                // onTimeSet, which reads it.
                showDatePickerDialog(false);
                isStartClicked = true;
                break;
            case R.id.tv_end_date:
                // The end picker needs a start date because it uses that date as its minimum.
                if (mStartDate.getText().toString().trim().isEmpty()) {
                    showSnackbar(getString(R.string.select_start_date));
                } else {
                    showDatePickerDialog(true);
                    isEndClicked = true;
                }
                break;

            case R.id.ll_start_time_restriction:
                showTimePickerDialog(txtStartTime, Calendar.getInstance());
                break;
            case R.id.ll_end_time_restriction:
                // The end time picker opens at the chosen start time, so a start time is needed
                // first.
                if (txtStartTime.getText().toString().trim().isEmpty()) {
                    utility.showSnackBarToast(llTimeRestriction, getString(R.string.select_start_time_first));
                } else {
                    // This local format shadows the field. Text that fails to parse only logs the
                    // trace, and no picker opens.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
                    try {
                        Date date = simpleDateFormat.parse(txtStartTime.getText().toString());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        showTimePickerDialog(txtEndTime, calendar);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Shows a 24-hour picker that starts at initialTime and writes the choice into txtView.
     */
    private void showTimePickerDialog(final TextView txtView, Calendar initialTime) {
        // These values are the picker's starting point; callers pass either the current time or
        // the parsed start time.
        int hour = initialTime.get(Calendar.HOUR_OF_DAY);
        int minute = initialTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(AddCouponActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String hours;
                String mins;
                // Pads both parts to two digits, so 9 hours and 5 minutes is written "09:05", the
                // same shape bindData trims stored times to.
                if (selectedHour < 10) {
                    hours = "0" + selectedHour;
                } else {
                    hours = String.valueOf(selectedHour);
                }
                if (selectedMinute < 10) {
                    mins = "0" + selectedMinute;
                } else {
                    mins = String.valueOf(selectedMinute);
                }
                txtView.setText(hours + ":" + mins);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    private void addCoupon() {
        // Fields are trimmed, then checked in order; the first empty one shows its own message and
        // nothing is sent.
        String title = mTitle.getText().toString().trim();
        String code = mCouponCode.getText().toString().trim();
        String discountAmout = mDiscount.getText().toString().trim();
        String numberOfUses = mNumberOfItems.getText().toString().trim();
        String startDate = mStartDate.getText().toString().trim();
        String enddate = mEndDate.getText().toString().trim();
        String promotionMessage = mPromotionMessage.getText().toString().trim();
        if (title.equalsIgnoreCase("")) {
            showSnackbar(getString(R.string.enter_coupon_title));
        } else if (code.equalsIgnoreCase("")) {
            showSnackbar(getString(R.string.enter_coupon_code));
        } else if (discountAmout.equalsIgnoreCase("")) {
            showSnackbar(getString(R.string.enter_discount_amount));
        } else if (numberOfUses.equalsIgnoreCase("")) {
            showSnackbar(getString(R.string.enter_number_of_time));
        } else if (startDate.equalsIgnoreCase("")) {
            showSnackbar(getString(R.string.start_date));
        } else if (enddate.equalsIgnoreCase("")) {
            showSnackbar(getString(R.string.end_date));
        } else {

            AddCouponRequest addCouponRequest = new AddCouponRequest();
            addCouponRequest.name = title;
            addCouponRequest.couponCode = code;
            // The text is parsed as displayed, so "0.53" becomes 0.53.
            addCouponRequest.discount = Double.parseDouble(discountAmout);
            addCouponRequest.discountType = spinnerType.getSelectedItemPosition()+1;
            addCouponRequest.numberCanUse = Integer.parseInt(numberOfUses);
            addCouponRequest.promotionalMessage = promotionMessage;
            // Display dates go back to the server format, the reverse of the conversion in
            // bindData.
            addCouponRequest.startDate = utility.parseAndChangeDate(serverDateFormat, simpleDateFormat, startDate);
            addCouponRequest.endDate = utility.parseAndChangeDate(serverDateFormat, simpleDateFormat, enddate);
            addCouponRequest.image = getBase64();

            // With no box ticked, days is set empty. Sunday is appended without a comma and every
            // other day with one, so Sunday plus Wednesday adds "7,3".
            if (!sunCheck.isChecked() && !monCheck.isChecked() && !tueCheck.isChecked() && !wedCheck.isChecked() && !thurCheck.isChecked() && !friCheck.isChecked() && !satCheck.isChecked()) {
                addCouponRequest.days = "";
            }
            if (sunCheck.isChecked()) addCouponRequest.days += "7";
            if (monCheck.isChecked()) addCouponRequest.days += ",1";
            if (tueCheck.isChecked()) addCouponRequest.days += ",2";
            if (wedCheck.isChecked()) addCouponRequest.days += ",3";
            if (thurCheck.isChecked()) addCouponRequest.days += ",4";
            if (friCheck.isChecked()) addCouponRequest.days += ",5";
            if (satCheck.isChecked()) addCouponRequest.days += ",6";

            // Times are sent only when the restriction box is ticked; otherwise allowTime "0" is
            // sent alone.
            if (timeRestrictionCheck.isChecked()) {
                addCouponRequest.allowTime = "1";
                addCouponRequest.startTime = txtStartTime.getText().toString().trim();
                addCouponRequest.endTime = txtEndTime.getText().toString();
            } else {
                addCouponRequest.allowTime = "0";
            }

            if (spinnerStatus.getSelectedItemPosition() == 0) {
                addCouponRequest.isActive = true;
            } else {
                addCouponRequest.isActive = false;
            }
            // The request is tied to the store held in UserData. The progress dialog stays up
            // until one of the callbacks below dismisses it.
            addCouponRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
            dialog.show();

            Call<BaseResult> couponCall;
            // couponsModel picks the endpoint: add for a new coupon, or update with the existing
            // id when editing. Both send the user's token and AuthToken.
            if (couponsModel == null) {
                couponCall = apiService.addCoupon(addCouponRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            } else {
                addCouponRequest.id = couponsModel.id;
                couponCall = apiService.updateCoupon(addCouponRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            }
            couponCall.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                    BaseResult baseResult = response.body();
                    // A response with no parsed body shows a generic error.
                    if (baseResult == null) {
                        showSnackbar(getString(R.string.something_went_wrong));
                    } else if (baseResult.response == 1) {
                        utility.showDialogWithOkButton(AddCouponActivity.this,"", baseResult.message, new DialogClickInterface() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                    } else if(baseResult.response == 401){
                        // A response of 401 is handed to the utility's alert dialog.
                        utility.showAlertDialog(AddCouponActivity.this);
                    } else {
                        showSnackbar(baseResult.message);
                    }
                    // The dialog is dismissed after every outcome, including the 401 and error
                    // paths.
                    if (dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onFailure(Call<BaseResult> call, Throwable t) {
                    // Network or conversion failures get the same generic message.
                    if (dialog.isShowing()) dialog.dismiss();
                    showSnackbar(getString(R.string.something_went_wrong));
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The system home item also closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //for setting image by uploading or capturing from camera

    private void startDialog() {
        // Offers gallery or camera; each path checks its permission before it launches.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(R.string.upload_picture_title);
        myAlertDialog.setMessage(R.string.upload_picture_message);

        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {
                        openGalleryActivity();
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {
                        openCamera();
                    }
                });
        myAlertDialog.show();
    }


    private void openCamera() {
        if (PermissionManager.checkPermission(Manifest.permission.CAMERA)) {
            // The timestamp becomes both the file name and the value of path, so onActivityResult
            // can rebuild the same file for request 300.
            path = System.currentTimeMillis() + "";
            Intent image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath(), path + ".jpg");
            // The camera writes the full photo to this file URI instead of returning it in the
            // result.
            image.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            startActivityForResult(image, 300);

        } else if (PermissionManager.shouldShowRequestPermissionRationale(AddCouponActivity.this, Manifest.permission.CAMERA)) {
            // Without the permission, id 10 is requested; once it is granted, permissionCallback
            // calls openCamera again.
            PermissionManager.askForPermission(this, Manifest.permission.CAMERA, permissionCallback, 10);
        } else {
            PermissionManager.askForPermission(this, Manifest.permission.CAMERA, permissionCallback, 10);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageUri != null)
            outState.putString("cameraImageUri", mImageUri.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }


    /**
     * Ties request ids to their actions: 10 reopens the camera and 11 the gallery once granted; a
     * refusal does nothing.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted(int permissionId) {
            switch (permissionId) {
                case 10:
                    openCamera();
                    break;
                case 11:
                    openGalleryActivity();
                    break;
            }
        }

        @Override
        public void permissionRefused(int permissionId) {

        }
    };

    private void openGalleryActivity() {
        if (PermissionManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Launches an app-defined pick action under request 200; its result is read as an
            // "all_path" string array.
            Intent i = new Intent("foodOrder.admin.ACTION_PICK");
            startActivityForResult(i, 200);
        } else if (PermissionManager.shouldShowRequestPermissionRationale(AddCouponActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback, 11);
        } else {
            PermissionManager.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback, 11);

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 200) {

            if (requestCode == 200) {
                // Each non-null path is applied in turn, so the last one in the array is the image
                // shown and sent.
                String[] imagesPath = data.getExtras().getStringArray("all_path");
                for (int i = 0; i < imagesPath.length; i++) {
                    if (imagesPath[i] != null) {
                        path = imagesPath[i];
                        mImageView.setImageDrawable(null);
                        mImageView.setImageBitmap(BitmapFactory.decodeFile(path));
                        mClearImageView.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                    }

                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 300) {

            // Rebuilds the file from the timestamp set in openCamera. If the camera wrote nothing,
            // a toast is shown and path keeps the timestamp.
            final File f = new File(this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath(), path + ".jpg");
            if (!f.exists()) {
                Toast.makeText(this, "Error while capturing image", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // path now holds the full file path, which getBase64 accepts.
                path = f.getAbsoluteFile().toString();
                mImageView.setImageBitmap(BitmapFactory.decodeFile(path));
                mClearImageView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private String getBase64() {
        String encodedImage = "";
        // An empty path means no image was picked, or it was cleared. An image loaded only from
        // couponsModel.image also leaves path empty, so this returns an empty string. A cancelled
        // camera leaves its timestamp in path, with no picture shown when none was picked before.
        if (path.length() > 1 && mImageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
            if (bm != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 10 of 100 keeps the payload small; the bytes are then wrapped as a
                // data URI with the jpeg prefix.
                bm.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                byte[] b = baos.toByteArray();
                encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(b, Base64.DEFAULT);
            } else encodedImage = "";
        }
        return encodedImage;
    }


    /**
     * With false it opens an unrestricted picker for the start date. With true it parses the start
     * label and passes that date as the earliest allowed end date. Either way, the choice comes
     * back through onTimeSet.
     */
    public void showDatePickerDialog(boolean isMinDate) {
        DialogFragment newFragment = null;
        if (!isMinDate) {
            newFragment = new DatePickerFragment(AddCouponActivity.this, null);
        } else {
            try {
                Date minDate = simpleDateFormat.parse(mStartDate.getText().toString().trim());
                newFragment = new DatePickerFragment(AddCouponActivity.this, minDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    @Override
    public void onTimeSet(Calendar calendar) {
        // Receives the chosen date as a Calendar and writes it, in display format, to whichever
        // label opened the picker.
        Date date = calendar.getTime();
        String dateStr = utility.changeDisplayDate(simpleDateFormat, date);
        if (isStartClicked) {
            mStartDate.setText(dateStr);
            isStartClicked = false;
            // Clearing the end date keeps it from staying earlier than a newer start date.
            mEndDate.setText("");
        } else if (isEndClicked) {
            mEndDate.setText(dateStr);
            isEndClicked = false;
        }
    }

    /**
     * Loads the saved coupon image by URL with Glide for edit mode.
     */
    class ImageLoader {

        public void showImage(final String url, final ImageView imageView) {
            // A null or empty URL leaves the image views as the layout set them.
            if (url == null || url.equalsIgnoreCase("")) {
            } else {
                Glide.with(AddCouponActivity.this).load(url).asBitmap().fitCenter()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean
                                    isFirstResource) {
                                // On failure, returning false leaves Glide's default handling in
                                // place, and the views here are left unchanged.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean
                                    isFromMemoryCache, boolean isFirstResource) {
                                // Returning false still lets Glide put the bitmap into the view;
                                // this only reveals the image and its clear button.
                                mClearImageView.setVisibility(View.VISIBLE);
                                mImageView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(imageView);
            }
        }
    }
}
