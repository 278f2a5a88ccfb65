/*
 * Edits an existing promo offer passed in the launching intent under "obj": it prefills a form
 * from the offer and then sends the edited offer back to the server. onCreate runs
 * initializeViews, bindData and setListeners in that order. Views are looked up first, bindData
 * fills the fields and starts the asynchronous menu fetch, and listeners are attached last, so the
 * prefilling does not trigger them. When the menu list arrives, getMenuItems selects the offer's
 * item and size and marks the offered items, then runs onSelectedListener, which builds price and
 * size inputs that write straight into the shared MenuItemsModel objects. On save, validateForm
 * gates editPromo, which gathers the form and those models into a new PromoOfferModel and posts
 * it.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.MenuItemsModel;
import com.ixrerio.admin.model.MenuItemsResponse;
import com.ixrerio.admin.model.OfferDetails;
import com.ixrerio.admin.model.PromoOfferModel;
import com.ixrerio.admin.model.UpdateCouponStatusRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.permission.PermissionCallback;
import com.ixrerio.admin.permission.PermissionManager;
import com.ixrerix.widget.MultiSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TimeSetListener because showDatePickerDialog hands this activity to
 * DatePickerFragment, and the picked day comes back through onTimeSet.
 */
public class EditPromoActivity extends BaseActivity implements TimeSetListener {

    Uri mImageUri;
    LinearLayout layoutIsFixedPrice,layoutPrice, layoutIsTime,layoutSize;
    Spinner menuItemsSpinner, statusSpinner,sizeSpinner;
    CheckBox isFixedCheckBox, isTimeCheckBox;
    EditText edtDescription,edtUnits,edtFixedPrice;
    TextView txtStartDate, txtEndDate,txtStartTime, txtEndTime,mUploadImage;
    /**
     * These flags tell onTimeSet which date field the open picker belongs to. A click handler sets
     * one when it opens the picker, and onTimeSet clears it once the value is written.
     */
    boolean isStartClicked, isEndClicked;
    SimpleDateFormat simpleDateFormat, timeFormat,simpleDateFormatServer;
    ScrollView scrollView;
    MenuItemsModel menuItemsModel;
    /**
     * Stays null until getMenuItems gets a successful reply. Its menuItemsModels list is shared
     * state: both spinners' adapters wrap it, onSelectedListener writes isSelected, price and
     * sizeId into its items, and editPromo reads those fields back to build offerDetails.
     */
    private MenuItemsResponse menuItemsResponse;
    private MultiSpinner offeredItemsSpinner;
    /**
     * arrayAdapter holds the sizes of the item chosen in menuItemsSpinner. adapter wraps
     * menuItemsModels and backs both the menu-item spinner and the offered-items spinner, so a
     * position in either spinner is the same index in that list.
     */
    private ArrayAdapter arrayAdapter,adapter;
    /**
     * The offer being edited, deserialized from the intent. Its id becomes offer_id in the update,
     * and its fields drive every prefill in bindData and getMenuItems.
     */
    private PromoOfferModel mPromoOfferModel;
    private View rootView;
    private ImageView mClearImageView, mImageView;
    private TextView txtCurrencySymbol;
    /**
     * An empty string means no new image, and editPromo then sends an empty image. While the
     * camera is open, this holds only the timestamp used as the file's base name. After a camera
     * or gallery result, it holds the full file path.
     */
    private String path="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: bindData reads views found by initializeViews, and setListeners uses
        // checkboxes that bindData looks up.
        initializeViews();
        bindData();
        setListeners();
    }

    @Override
    public void initializeViews() {
        // Registers this activity with PermissionManager before openCamera and openGalleryActivity
        // call its static permission checks.
        PermissionManager.init(this);
        // The form is inflated into the stub provided by BaseActivity. Every later lookup goes
        // through the returned rootView.
        activityViewStub.setLayoutResource(R.layout.activity_add_promo);
         rootView = activityViewStub.inflate();

        layoutIsFixedPrice = rootView.findViewById(R.id.layout_fixed_price);
        layoutIsTime = rootView.findViewById(R.id.layout_is_time);
        menuItemsSpinner = rootView.findViewById(R.id.spinner_menu_items);
        offeredItemsSpinner = rootView.findViewById(R.id.spinner_offered_items);
        sizeSpinner=rootView.findViewById(R.id.spinner_size);
        layoutSize=rootView.findViewById(R.id.layout_size);
        scrollView = rootView.findViewById(R.id.scroll_view);
        statusSpinner = rootView.findViewById(R.id.spinner_status);
        edtDescription = rootView.findViewById(R.id.edt_description);
        edtUnits = rootView.findViewById(R.id.edt_offer_unit_new);
        txtStartDate = rootView.findViewById(R.id.txt_start_date);
        txtEndDate = rootView.findViewById(R.id.txt_end_date);
        // The date and time patterns come from string resources. Dates picked in onTimeSet are
        // written with simpleDateFormat and later parsed by changeDateFormat's fixed "MM-dd-yyyy"
        // pattern. If the two patterns differ, the parse fails and the date is sent as an empty
        // string.
        simpleDateFormat = new SimpleDateFormat(getString(R.string.mm_dd_yyyy));
        simpleDateFormatServer=new SimpleDateFormat(getString(R.string.dd_mm_yyyy));
        txtStartTime = rootView.findViewById(R.id.txt_start_time);
        txtEndTime = rootView.findViewById(R.id.txt_end_time);
        timeFormat = new SimpleDateFormat(getString(R.string.hh_mm));
        mUploadImage =rootView.findViewById(R.id.txt_add_photos);
        mImageView=rootView.findViewById(R.id.uploadimage);
        mClearImageView=rootView.findViewById(R.id.clear);
        layoutPrice=rootView.findViewById(R.id.layout_price);
        // DigitsKeyListener with unsigned and decimal set allows only digits and a decimal point.
        // That keeps editPromo's parse of this field free of signs and letters.
        edtFixedPrice=rootView.findViewById(R.id.edt_fixed_price);edtFixedPrice.setKeyListener(DigitsKeyListener.getInstance(false,true));
        txtCurrencySymbol=rootView.findViewById(R.id.txt_currency_symbol);
    }

    @Override
    public void bindData() {

        // The action bar's home affordance is turned off, and tapping the toolbar title image
        // finishes the activity instead.
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        txtToolBarTitle.setText(R.string.edit_promo);
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditPromoActivity.this.finish();
            }
        });
        // These checkboxes are looked up here rather than in initializeViews. That is why
        // setListeners, which attaches their listeners, must run after bindData.
        isFixedCheckBox = rootView.findViewById(R.id.checkbox_is_fixed_price);
        isTimeCheckBox = rootView.findViewById(R.id.checkbox_is_time);
        // Both optional sections start hidden. The prefill below reopens each one only when the
        // offer has the matching flag.
        layoutIsTime.setVisibility(View.GONE);
        layoutIsFixedPrice.setVisibility(View.GONE);

        // The request is asynchronous and its callback runs on the main thread after bindData
        // returns. By then mPromoOfferModel, read a few lines below, is set, so the callback can
        // use it to preselect items.
        getMenuItems();

        // The order is fixed: index 0 is Active and index 1 is Inactive. editPromo treats position
        // 0 as active, so the two must stay in step.
        ArrayList<String> statusList = new ArrayList<>();
        statusList.add("Active");
        statusList.add("Inactive");

        ArrayAdapter statusAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,android.R.id.text1 ,statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);

        // If the extra is missing, every prefill below is skipped and the form stays empty.
        mPromoOfferModel = (PromoOfferModel) getIntent().getSerializableExtra("obj");

        if (mPromoOfferModel != null) {
            edtUnits.setText(String.valueOf(mPromoOfferModel.unit));
            // The server sends day/month/year. changeDateFormatServer turns it into month-day-year
            // with dashes, and an unparsable date leaves the field blank.
            txtStartDate.setText(changeDateFormatServer(mPromoOfferModel.offer_start_date));
            txtEndDate.setText(changeDateFormatServer(mPromoOfferModel.offer_end_date));
            // The spinner already sits on index 0, Active, so only an inactive offer moves it.
            if (!mPromoOfferModel.is_active) {
                statusSpinner.setSelection(1);
            }

            edtDescription.setText(mPromoOfferModel.description);
            edtFixedPrice.setText(String.valueOf(mPromoOfferModel.offerprice));

            // Offer times are read back as 24-hour hour:minute:second, the shape editPromo produces
            // by appending ":00". If the start time fails to parse, the end time is never parsed
            // and both fields stay blank.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            try {
                Date startTime = sdf.parse(mPromoOfferModel.offer_start_time);
                txtStartTime.setText(timeFormat.format(startTime));
                Date endTime = sdf.parse(mPromoOfferModel.offer_end_time);
                txtEndTime.setText(timeFormat.format(endTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The listeners are not attached yet, so checking the box here does not toggle the
            // section. The layout visibility is therefore set by hand next to it.
            if (mPromoOfferModel.is_fixed_price) {
                isFixedCheckBox.setChecked(true);
                layoutIsFixedPrice.setVisibility(View.VISIBLE);
                layoutPrice.setVisibility(View.GONE);
            }

            if (mPromoOfferModel.is_time) {
                isTimeCheckBox.setChecked(true);
                layoutIsTime.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, scrollView.getBottom());
            }

            // Loads the offer's image from its URL. The image and its clear button are revealed
            // only when the load succeeds.
            ImageLoader imageLoader=new ImageLoader();
            imageLoader.showImage(mPromoOfferModel.offerImage,mImageView);
        }
        txtCurrencySymbol.setText(UserData.getInstance().getDashboardResponseModel().currency);
        layoutPrice.setVisibility(View.VISIBLE);


    }

    @Override
    public void setListeners() {

        // Only shows or hides the fixed-price input. Its text is kept either way, and editPromo
        // parses it regardless of the box.
        isFixedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutIsFixedPrice.setVisibility(View.VISIBLE);
                } else {
                    layoutIsFixedPrice.setVisibility(View.GONE);
                }
            }
        });

        // After the time section is revealed, the view scrolls to the bottom so the new section is
        // in view.
        isTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutIsTime.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, scrollView.getBottom());
                } else {
                    layoutIsTime.setVisibility(View.GONE);
                }
            }
        });
        menuItemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only fires once the adapter exists, which is after menuItemsResponse was set in
                // getMenuItems. Adapter position is the same index in menuItemsModels because
                // the adapter wraps that list.
                arrayAdapter = new ArrayAdapter(EditPromoActivity.this, android.R.layout.simple_spinner_item,android.R.id.text1,menuItemsResponse.menuItemsModels.get(position).sizeModels);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sizeSpinner.setAdapter(arrayAdapter);
                // Preselects the offer's size in the freshly built size adapter. The loop has no
                // break, so the last matching size wins. If nothing matches, the spinner stays on
                // its first entry.
                String size_id = String.valueOf(mPromoOfferModel.size_id);
                if (size_id != null && !size_id.isEmpty()) {
                    for (int index=0;index < menuItemsResponse.menuItemsModels.get(position).sizeModels.size() ;index++){
                        if(menuItemsResponse.menuItemsModels.get(position).sizeModels.get(index).sizeId==mPromoOfferModel.size_id){
                            sizeSpinner.setSelection(index);
                        }
                    }
                }
                // The size row appears only when the item has at least one size. Items sent
                // without sizes were given empty lists in getMenuItems, so they land here as
                // hidden.
                if(menuItemsResponse.menuItemsModels.get(position).sizeModels!=null&&menuItemsResponse.menuItemsModels.get(position).sizeModels.size()!=0){
                    layoutSize.setVisibility(View.VISIBLE);
                }
                else {
                    layoutSize.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rootView.findViewById(R.id.layout_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set after show() because the picked value arrives later, in
                // onTimeSet.
                EditPromoActivity.this.showDatePickerDialog(txtStartDate.getText().toString().trim());
                isStartClicked = true;
            }
        });

        rootView.findViewById(R.id.layout_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there is no start date yet, the end-date picker does not open and a snackbar
                // asks for the start date.
                if (txtStartDate.getText().toString().isEmpty())
                    EditPromoActivity.this.showSnackbar(EditPromoActivity.this.getString(R.string.select_start_date));
                else {
                    EditPromoActivity.this.showDatePickerDialog(txtEndDate.getText().toString().trim());
                    isEndClicked = true;
                }
            }
        });

        rootView.findViewById(R.id.layout_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a start time also clears the end time, so the end must be chosen again
                // against the new start.
                openTimePicker("Set Start time", true);
            }
        });

        rootView.findViewById(R.id.layout_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end time is compared with the start time in openTimePicker, so the start
                // time must exist first.
                if (txtStartTime.getText().toString().trim().isEmpty()) {
                    showSnackbar(getString(R.string.select_start_time));
                } else
                    openTimePicker("Set End time", false);
            }
        });

        mClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing path makes editPromo send an empty image. The image view is emptied and
                // hidden along with the clear button.
                path="";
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


        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm stops at its first failing check and shows that message, so at most
                // one problem is reported per tap.
                if (validateForm()) {
                    editPromo();
                }
            }
        });
    }
    /**
     * The fragment receives this activity as its listener. Which field gets the picked day depends
     * on the flag the caller sets right after this returns.
     */
    public void showDatePickerDialog(String date) {
        DialogFragment newFragment = new DatePickerFragment(this, null);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onTimeSet(Calendar calendar) {
        // The calendar is formatted with the date pattern. The start branch returns early, so one
        // pick fills exactly one field. Choosing a new start date blanks the end date, which must
        // then be picked again.
        String dateStr = simpleDateFormat.format(calendar.getTime());
        if (isStartClicked) {
            txtStartDate.setText(dateStr);
            txtEndDate.setText("");
            isStartClicked = false;
            return;
        }

        if (isEndClicked) {
            txtEndDate.setText(dateStr);
            isEndClicked = false;
        }
    }

    /**
     * Called with one flag per adapter position. Every call empties layoutPrice and rebuilds it
     * from the current model values, so earlier rows and their watchers are dropped. Prices
     * already typed survive because each watcher wrote them into the model.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {

        @Override
        public void onItemsSelected(boolean[] selected) {
            StringBuilder stringBuilder = new StringBuilder();
            layoutPrice.removeAllViews();
            for (int i = 0; i < selected.length; i++) {
                // The adapter wraps menuItemsModels, so position i here is the same object as
                // menuItemsResponse.menuItemsModels.get(i), which the size code below reads.
                final MenuItemsModel menuItem = (MenuItemsModel) adapter.getItem(i);
                if (selected[i]) {
                    stringBuilder.append(adapter.getItem(i));
                    stringBuilder.append(" ");
                    // isSelected decides which items editPromo puts into offerDetails.
                    menuItem.isSelected = true;

                    final TextView textView = new TextView(EditPromoActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setText("Price" + "(" + menuItem.itemName + ")");
                    // The red star on the label marks the price as a required input.
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, EditPromoActivity.this.getResources().getDrawable(R.drawable.ic_star_red), null);
                    textView.setTextSize(16);
                    layoutPrice.addView(textView);

                    final LinearLayout linearLayout = new LinearLayout(EditPromoActivity.this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView textCurrency = new TextView(EditPromoActivity.this);
                    textCurrency.setText(UserData.getInstance().getDashboardResponseModel().currency);
                    textCurrency.setTextSize(18);

                    final EditText editText = new EditText(EditPromoActivity.this);
                    editText.setHint("Enter Price");

                    LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    priceParams.setMargins(10,0,0,0);
                    editText.setLayoutParams(priceParams);
                    linearLayout.addView(textCurrency);
                    // The field is prefilled from the model. getMenuItems set that value from the
                    // offer's discountAmt, or it is the last value this row's watcher stored.
                    editText.setText(""+menuItem.price);
                    editText.setBackgroundResource(R.drawable.rectangle_edit_text);
                    // The key listener set right after replaces the plain number input. It accepts
                    // digits and one decimal point but no sign.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setKeyListener(DigitsKeyListener.getInstance(false,true));
                    editText.setPadding(15,15,15,15);
                    linearLayout.addView(editText);
                    layoutPrice.addView(linearLayout);

                    // The watcher closes over this row's menuItem. Each edit therefore updates
                    // exactly the model that editPromo later reads for this item.
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An empty field stores a price of 0. Otherwise the typed text is
                            // parsed on every change, after a leading 0 so a lone decimal point
                            // reads as 0.
                            if (s.length() > 0) {
                                menuItem.price = Double.parseDouble("0" + editText.getText().toString().trim());
                            } else {
                                menuItem.price =0;
                            }
                        }
                    });

                    // A size label and spinner are added only for items that have sizes. Other
                    // items get a price row only.
                    if(menuItem.sizeModels!=null&&menuItem.sizeModels.size()>0) {
                        final TextView sizeTextView = new TextView(EditPromoActivity.this);
                        sizeTextView.setLayoutParams(params);
                        sizeTextView.setText("Select size of "+menuItem.itemName);
                        sizeTextView.setTextSize(16);

                        final Spinner spinner = new Spinner(EditPromoActivity.this);
                        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                        ArrayAdapter arrayAdapter = new ArrayAdapter(EditPromoActivity.this, android.R.layout.simple_spinner_item,android.R.id.text1,menuItemsResponse.menuItemsModels.get(i).sizeModels);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(arrayAdapter);
                        // Preselects the size stored on the model, which getMenuItems copied from
                        // the offer's details. The break keeps the first match.
                        for(int index=0;index<menuItemsResponse.menuItemsModels.get(i).sizeModels.size();index++){
                            if(menuItemsResponse.menuItemsModels.get(i).sizeModels.get(index).sizeId==menuItem.sizeId){
                                spinner.setSelection(index);
                                break;
                            }
                        }
                        final LinearLayout spinnerLayout=new LinearLayout(EditPromoActivity.this);
                        spinnerLayout.setPadding(15,15,15,15);
                        spinnerLayout.setBackgroundResource(R.drawable.rectangle_edit_text);
                        spinner.setLayoutParams(spinnerParams);
                        spinnerLayout.addView(spinner);
                        layoutPrice.addView(sizeTextView);
                        layoutPrice.addView(spinnerLayout);
                        // Picking a size writes its id into the shared model. editPromo sends that
                        // id as the offer detail's size_id.
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                MenuItemsModel.SizeModel sizeModel = (MenuItemsModel.SizeModel) spinner.getSelectedItem();
                                menuItem.sizeId = sizeModel.sizeId;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                } else {
                    // Unticked items are cleared so that editPromo leaves them out of
                    // offerDetails.
                    menuItem.isSelected = false;
                }
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item finishes the activity, then the event still passes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the store's whole menu as one page with a large limit, showing the progress dialog
     * until either callback dismisses it. With no network, no request is made and no adapter is
     * set, so both item spinners stay empty.
     */
    private void getMenuItems() {
        if (!utility.isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_error));
        } else {
            dialog.show();
            UpdateCouponStatusRequest updateCouponStatusRequest = new UpdateCouponStatusRequest();
            updateCouponStatusRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
            updateCouponStatusRequest.page_number = "1";
            updateCouponStatusRequest.start_date = "0";
            updateCouponStatusRequest.end_date = "4102444800";
            updateCouponStatusRequest.limit = "10000";

            Call<MenuItemsResponse> menuItemsResponseCall = apiService.getMenuItems(updateCouponStatusRequest.page_number, updateCouponStatusRequest.start_date, updateCouponStatusRequest.end_date, updateCouponStatusRequest.limit, updateCouponStatusRequest.storeId, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            menuItemsResponseCall.enqueue(new Callback<MenuItemsResponse>() {
                @Override
                public void onResponse(Call<MenuItemsResponse> call, Response<MenuItemsResponse> response) {
                    // A null body, such as an error status or an empty reply, gets the generic
                    // error snackbar.
                    menuItemsResponse = response.body();
                    if (menuItemsResponse == null) {
                        showSnackbar(getString(R.string.something_went_wrong));
                    } else {
                        // A response code of 1 means success. Any other code shows the server's
                        // message instead.
                        if (menuItemsResponse.response == 1) {
                            if (menuItemsResponse.menuItemsModels != null && menuItemsResponse.menuItemsModels.size() > 0) {
                                // An item sent without a size list gets an empty one, so the size
                                // spinners and searches read it as an item with no sizes.
                                for (MenuItemsModel item : menuItemsResponse.menuItemsModels)
                                    if (item.sizeModels == null) item.sizeModels = new ArrayList<>();

                                // One adapter serves both spinners. Positions in menuItemsSpinner
                                // and offeredItemsSpinner therefore map to the same list index.
                                adapter = new ArrayAdapter(EditPromoActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, menuItemsResponse.menuItemsModels);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                menuItemsSpinner.setAdapter(adapter);
                                offeredItemsSpinner.setAdapter(adapter, false, onSelectedListener);

                                if (menuItemsModel != null) {
                                    for (int i = 0; i < menuItemsResponse.menuItemsModels.size(); i++) {
                                        if (menuItemsModel.itemId == menuItemsResponse.menuItemsModels.get(i).itemId) {
                                            menuItemsSpinner.setSelection(i);
                                            break;
                                        }
                                    }
                                }

                                // Selects the offer's item by item_id. When that selection lands,
                                // menuItemsSpinner's listener builds a fresh size adapter for the
                                // item and repeats the size match against it.
                                if (mPromoOfferModel != null) {
                                    for (int i = 0; i < menuItemsResponse.menuItemsModels.size(); i++) {
                                        if (menuItemsResponse.menuItemsModels.get(i).itemId == mPromoOfferModel.item_id) {
                                            menuItemsSpinner.setSelection(i);
                                            for (int index = 0; index < menuItemsResponse.menuItemsModels.get(i).sizeModels.size(); index++) {
                                                if (menuItemsResponse.menuItemsModels.get(i).sizeModels.get(index).sizeId == mPromoOfferModel.size_id) {
                                                    sizeSpinner.setSelection(index);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Restores the offered items. For each menu item named in the
                                // offer's details, the detail's size_id and discountAmt are copied
                                // into the model and its position is flagged. For example, with
                                // three items and details for the items at indices 0 and 2, the
                                // flags become true, false, true. The spinner text ends up as the
                                // last matched name, which is what validateForm's non-empty check
                                // reads.
                                if (mPromoOfferModel != null && mPromoOfferModel.offerDetails != null && mPromoOfferModel.offerDetails.size() > 0) {
                                    // The array is sized by adapter.getCount(), which equals the
                                    // list size because the adapter wraps that list. Indices line
                                    // up with the i loop.
                                    boolean[] offeredItemsPosition = new boolean[adapter.getCount()];
                                    for (int i = 0; i < menuItemsResponse.menuItemsModels.size(); i++) {
                                        for (int j = 0; j < mPromoOfferModel.offerDetails.size(); j++) {
                                            if (menuItemsResponse.menuItemsModels.get(i).itemId == mPromoOfferModel.offerDetails.get(j).item_id) {
                                                offeredItemsSpinner.setText(menuItemsResponse.menuItemsModels.get(i).itemName);
                                                String size_id = String.valueOf(mPromoOfferModel.offerDetails.get(j).size_id);
                                                if (!size_id.isEmpty()) {
                                                    menuItemsResponse.menuItemsModels.get(i).sizeId = mPromoOfferModel.offerDetails.get(j).size_id;
                                                }
                                                String price = String.valueOf(mPromoOfferModel.offerDetails.get(j).discountAmt);
                                                if (!price.isEmpty()) {
                                                    menuItemsResponse.menuItemsModels.get(i).price = mPromoOfferModel.offerDetails.get(j).discountAmt;
                                                }
                                                offeredItemsPosition[i] = true;
                                            }
                                        }
                                    }
                                    // The listener is called directly so the price and size rows
                                    // for the restored selection are built now.
                                    offeredItemsSpinner.setSelected(offeredItemsPosition);
                                    onSelectedListener.onItemsSelected(offeredItemsPosition);
                                }

                            } else {
                                showSnackbar(getString(R.string.no_menu_items));
                            }
                        } else
                            showSnackbar(menuItemsResponse.message);
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onFailure(Call<MenuItemsResponse> call, Throwable t) {
                    if (dialog.isShowing())
                        dialog.dismiss();

                    showSnackbar(getString(R.string.something_went_wrong));
                    // Failure logs the throwable under the exception tag after the generic
                    // snackbar.
                    Log.e(getString(R.string.exception), t.toString());
                }
            });
        }
    }


    /**
     * The dialog opens at the current hour and minute in 24-hour mode. The result goes to the
     * start field or the end field depending on isStart.
     */
    private void openTimePicker(String message, final boolean isStart) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (isStart) {
                    // The text is built without zero padding, so hour 9 and minute 5 give "9:5".
                    txtStartTime.setText((selectedHour + ":" + selectedMinute));
                    txtEndTime.setText("");
                } else {

                    try {
                        Date startDate = timeFormat.parse(txtStartTime.getText().toString().trim());
                        Date endDate = timeFormat.parse((selectedHour + ":" + selectedMinute));

                        // An end time equal to or before the start is rejected with a snackbar,
                        // and the field is left unchanged. For example, start "10:30" and a pick
                        // of 10:30 is refused. A parse failure is only logged, also leaving the
                        // field unchanged.
                        if (endDate.after(startDate)) {
                            txtEndTime.setText((selectedHour + ":" + selectedMinute));
                        } else {
                            showSnackbar("End time must be greater than start time");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle(message);
        mTimePicker.show();

    }

    /**
     * A two-button chooser: the positive button opens the gallery and the negative button opens
     * the camera.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle("Upload Pictures Option");
        myAlertDialog.setMessage("How do you want to set your picture?");

        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openGalleryActivity();
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openCamera();
                    }
                });
        myAlertDialog.show();
    }

    private void openCamera() {
        if (PermissionManager.checkPermission(Manifest.permission.CAMERA)) {
            // The millisecond timestamp becomes the file's base name. onActivityResult rebuilds
            // the same file name from path, so path must not change while the camera is open.
            // onSaveInstanceState keeps it across recreation.
            path =System.currentTimeMillis()+"";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + path + ".jpg");
            // EXTRA_OUTPUT makes the camera write the full image into this file. The result intent
            // is then not used for request 300.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            startActivityForResult(intent, 300);
        } else if (PermissionManager.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            PermissionManager.askForPermission(this, Manifest.permission.CAMERA, permissionCallback, 10);
        } else {
            PermissionManager.askForPermission(this, Manifest.permission.CAMERA, permissionCallback, 10);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageUri != null) {
            outState.putString("cameraImageUri", mImageUri.toString());
        }
        // The camera's file name, so its result is found after a rotation while the camera is open.
        outState.putString("path", path);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
        path = savedInstanceState.getString("path", "");
    }

    /**
     * Id 10 reopens the camera and id 11 reopens the gallery after a grant. A refusal does
     * nothing.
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
            // Launches the picker for this custom action with request code 200. onActivityResult
            // expects the chosen files as a string array extra named "all_path".
            startActivityForResult(new Intent("foodOrder.admin.ACTION_MULTIPLE_PICK"), 200);
        } else if (PermissionManager.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback, 11);
        } else {
            PermissionManager.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback, 11);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each non-null path is decoded and shown in turn. The last one stays in path and in the
        // view.
        if (resultCode == RESULT_OK && requestCode == 200) {
            if (requestCode == 200) {
                String[] all_path = data.getExtras().getStringArray("all_path");

                for (int i = 0; i < all_path.length; i++) {
                    if (all_path[i] != null) {
                        path = all_path[i];
                        mImageView.setImageDrawable(null);
                        mImageView.setImageBitmap(BitmapFactory.decodeFile(path));
                        mClearImageView.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else if (resultCode == RESULT_OK && requestCode == 300) {
            // The camera file is rebuilt from the timestamp kept in path. A missing file means
            // nothing was saved, so a toast is shown and path is left as the bare timestamp.
            File f = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + path + ".jpg");
            if (!f.exists()) {
                Toast.makeText(this, "Error while capturing image", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // path now holds the absolute file path, which is non-empty, so editPromo will
                // encode the shown image.
                path = f.getAbsoluteFile().toString();
                mImageView.setImageBitmap(BitmapFactory.decodeFile(path));
                mClearImageView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Encodes whatever the image view shows, not the file at path, so the view must hold a
     * BitmapDrawable. Returns "" when path is one character or shorter, or when there is no
     * bitmap, as after a camera that saved nothing when no picture was shown.
     */
    private String getBase64() {
            String imageString = "";
            if (path.length() > 1 && mImageView.getDrawable() != null) {

                Bitmap bm = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();

                if(bm!=null){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Bitmap.compress takes quality on a 0 to 100 scale, so 10 gives a small, lossy
                // JPEG. Base64.DEFAULT also inserts line breaks into the encoded text.
                bm.compress(Bitmap.CompressFormat.JPEG, 10, baos); //bm is the bitmap object
                imageString = "data:image/jpeg;base64,"+Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                }
                else {
                    imageString = "";
                }
            }
        return imageString;
    }

    /**
     * Shows a remote image through Glide and reveals the image and its clear button only after the
     * bitmap arrives.
     */
    class ImageLoader {
        public void showImage(String img, ImageView imageView) {
            // A null or empty URL loads nothing, so the image views keep their layout visibility.
            if (img != null && !img.equalsIgnoreCase("")) {
                Glide.with(EditPromoActivity.this)
                        .load(img)
                        .asBitmap()
                        .fitCenter()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                mClearImageView.setVisibility(View.VISIBLE);
                                mImageView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }
    }

    /**
     * Checks the fields in form order and stops at the first failure. Fixed price is checked only
     * when its box is ticked, both times only when the time box is ticked, and description is
     * checked last.
     */
    private boolean validateForm() {

        if (edtUnits.getText().toString().trim().isEmpty()) {
            showSnackbar("Please enter units");
            edtUnits.requestFocus();
            return false;
        }
       else if (offeredItemsSpinner.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.select_offered_items));
            return false;
        }

        else if (txtStartDate.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.select_start_date));
            return false;
        }

        else if (txtEndDate.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.select_end_date));
            return false;
        }

        else if(isFixedCheckBox.isChecked() && edtFixedPrice.getText().toString().trim().isEmpty()){
            showSnackbar("Please enter fixed price of Offer.");
            edtFixedPrice.requestFocus();
            return false;
        }

        else if(isTimeCheckBox.isChecked()&&txtStartTime.getText().toString().trim().isEmpty()){
            showSnackbar("Please select start time.");
            return false;
        }

        else if(isTimeCheckBox.isChecked()&&txtEndTime.getText().toString().trim().isEmpty()){
            showSnackbar("Please select end time.");
            return false;
        }

        if (edtDescription.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.enter_description));
            return false;
        }
        return true;
    }

    private void editPromo() {
        if (!utility.isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_error));
        } else {
            dialog.show();

            PromoOfferModel promoOfferModel = new PromoOfferModel();
            // Position 0 is "Active" in the status list built in bindData.
            if (statusSpinner.getSelectedItemPosition() == 0) {
                promoOfferModel.is_active = true;
            } else {
                promoOfferModel.is_active = false;
            }

            // Reads the selected item from the menu spinner, so the menu list must have loaded
            // before saving.
            MenuItemsModel menuItemsModel=(MenuItemsModel)menuItemsSpinner.getSelectedItem();
            promoOfferModel.item_id=menuItemsModel.itemId;
            // Taking offer_id from the original offer ties this update to the offer being edited.
            promoOfferModel.offer_id=mPromoOfferModel.id;
            promoOfferModel.storeId = UserData.getInstance().getStoreResponseModel().id;
            // validateForm only ensures the units field is non-empty before this integer parse.
            promoOfferModel.unit=Integer.parseInt(edtUnits.getText().toString().trim());

            promoOfferModel.description = edtDescription.getText().toString().trim();
            promoOfferModel.is_fixed_price = isFixedCheckBox.isChecked();
            // Sent whether or not the fixed-price box is ticked. The field is prefilled from
            // offerprice during binding; a blank field or a lone decimal point is sent as 0.
            promoOfferModel.offerprice = Double.parseDouble("0" + edtFixedPrice.getText().toString().trim());
            // Display dates in month-day-year form are converted to the server's day/month/year.
            // An unparsable date becomes an empty string.
            promoOfferModel.offer_start_date = changeDateFormat(txtStartDate.getText().toString().trim());
            promoOfferModel.offer_end_date = changeDateFormat(txtEndDate.getText().toString().trim());
            promoOfferModel.is_time = isTimeCheckBox.isChecked();

            // size_id is 0 when the size spinner has no selection, as for an item with no sizes.
            MenuItemsModel.SizeModel sizeModel=(MenuItemsModel.SizeModel) sizeSpinner.getSelectedItem();
            if(sizeModel!=null){
                promoOfferModel.size_id=sizeModel.sizeId;
            }
            else {
                promoOfferModel.size_id=0;
            }

            // An image is sent only when path is non-empty. getBase64 then encodes whatever the
            // image view currently shows.
            if (path.length()>0) {
                promoOfferModel.image=getBase64();
            }
            else {
                promoOfferModel.image ="";
            }

            ArrayList<OfferDetails> offerDetails = new ArrayList<>();

            // Only models flagged isSelected by onSelectedListener become offer details, each
            // carrying its typed price and chosen size.
            for(MenuItemsModel menuModel : menuItemsResponse.menuItemsModels){

                if(menuModel.isSelected){
                    OfferDetails offerDetail=new OfferDetails();
                    offerDetail.discountAmt=menuModel.price;
                    offerDetail.item_id=menuModel.itemId;

                    String sizeid = String.valueOf(menuModel.sizeId);
                    if (sizeid != null && !sizeid.isEmpty()) {
                        offerDetail.size_id = menuModel.sizeId;
                    } else {
                        offerDetail.size_id = 0;
                    }
                    offerDetails.add(offerDetail);
                }
            }
            promoOfferModel.offerDetails = offerDetails;

            // Times are sent only when the time box is ticked, with seconds appended. Otherwise
            // both are empty strings.
            if (isTimeCheckBox.isChecked()) {
                promoOfferModel.offer_start_time = txtStartTime.getText().toString().trim()+":00";
                promoOfferModel.offer_end_time = txtEndTime.getText().toString().trim()+":00";
            } else {
                promoOfferModel.offer_start_time = "";
                promoOfferModel.offer_end_time = "";
            }

            Call<BaseResult> baseResultCall = apiService.editPromo(promoOfferModel, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            baseResultCall.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                    BaseResult baseResult = response.body();
                    if (baseResult == null) {
                        showSnackbar(getString(R.string.something_went_wrong));
                    } else {
                        // Code 1 shows the server message and finishes the activity when it is
                        // dismissed with OK. Code 401 shows the utility's alert dialog, and any
                        // other code shows the message in a snackbar.
                        if(baseResult.response==1){
                            utility.showDialogWithOkButton(EditPromoActivity.this, "", baseResult.message, new DialogClickInterface() {
                                @Override
                                public void onPositiveClick() {
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                        }
                        else if (baseResult.response == 401) {
                            utility.showAlertDialog(EditPromoActivity.this);
                        }
                        else {
                            showSnackbar(baseResult.message);
                        }
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onFailure(Call<BaseResult> call, Throwable t) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    showSnackbar(getString(R.string.something_went_wrong));
                }
            });
        }
    }

    /**
     * Converts the display form "MM-dd-yyyy" to the server form "dd/MM/yyyy". A null or unparsable
     * input returns an empty string.
     */
    private String changeDateFormat(String stringDate) {
        String date = "";

        if (stringDate != null) {
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat serverFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date parsedDate = displayFormat.parse(stringDate);
                date = serverFormat.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * The reverse of changeDateFormat: it parses the server's "dd/MM/yyyy" and returns
     * "MM-dd-yyyy". A null or unparsable input gives an empty string.
     */
    private String changeDateFormatServer(String stringDate) {
        String date = "";

        if (stringDate != null) {
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat serverFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date parsedDate = serverFormat.parse(stringDate);
                date = displayFormat.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

}
