/*
 * Builds and submits a promotional offer form for the current store. Creation runs
 * initializeViews, bindData and setListeners in that order. bindData starts an asynchronous
 * menu-item fetch, and its response fills the main item spinner and the multi-select offered-items
 * spinner from one shared adapter. Picking offered items rebuilds a block of per-item price fields
 * and size spinners that write back onto the shared MenuItemsModel objects, while the date, time
 * and image pickers fill text fields and the path field. On save, validateForm gates addPromo,
 * which reads these fields and the flags on the shared list into a PromoOfferModel, posts it, and
 * closes the screen after the success dialog.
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
 * Implements TimeSetListener so the date-picker fragments it creates can report back through
 * onTimeSet, which fills the date fields rather than times.
 */
public class AddPromoActivity extends BaseActivity implements TimeSetListener {

    /**
     * Optional sections. The fixed-price and time blocks show only while their checkboxes are
     * ticked, the size block only when the chosen item has sizes, and onSelectedListener rebuilds
     * layoutPrice.
     */
    LinearLayout layoutIsFixedPrice, layoutIsTime, layoutPrice, layoutSize;
    CheckBox isFixedCheckBox, isTimeCheckBox;
    Spinner menuItemsSpinner, sizeSpinner, statusSpinner;
    private MultiSpinner offeredItemsSpinner;
    TextView txtStartDate, txtEndDate, txtStartTime, txtEndTime, mUploadImage, txtCurrencySymbol;
    /**
     * Says which date field the next onTimeSet call fills. Each flag is set when its picker is
     * opened and cleared once the date is written.
     */
    boolean isStartClicked, isEndClicked;
    /**
     * simpleDateFormat writes each picked date into its field. It also reads the start date back
     * as the end picker's minimum, so both uses must share one pattern.
     */
    SimpleDateFormat simpleDateFormat, simpleDateFormatServer, timeFormat;
    EditText edtDescription, edtUnits, edtFixedPrice;
    private ImageView mImageView, mClearImageView;
    Uri mImageUri;
    ScrollView scrollView;
    /**
     * Empty when no image is chosen. Before a camera result it holds only the base file name built
     * from the current time, and after a successful pick it holds a full file path.
     */
    private String path = "";
    /**
     * When not null, getMenuItems preselects the item with the same itemId once the list arrives.
     */
    MenuItemsModel menuItemsModel;
    /**
     * Body of the last menu-items response, and null until one arrives. Its list backs the
     * spinners, and its items carry the isSelected, price and sizeId values that addPromo reads.
     */
    private MenuItemsResponse menuItemsResponse;
    private View rootView;
    /**
     * Adapter over the response's item list, shared by the main spinner and the offered-items
     * spinner, so position i in onSelectedListener is item i of that list.
     */
    private ArrayAdapter adapter;
    /**
     * Size adapter of the main item spinner, replaced on each item selection.
     */
    private ArrayAdapter arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: bindData uses views found by initializeViews, and setListeners attaches
        // to the checkboxes that bindData looks up.
        initializeViews();
        bindData();
        setListeners();
    }


    @Override
    public void initializeViews() {
        // Set up first, before any camera or gallery permission check can run.
        PermissionManager.init(this);
        // The layout is inflated into the base activity's stub, so every view lookup goes through
        // rootView.
        activityViewStub.setLayoutResource(R.layout.activity_add_promo);
        rootView = activityViewStub.inflate();
        layoutIsFixedPrice = rootView.findViewById(R.id.layout_fixed_price);
        layoutIsTime = rootView.findViewById(R.id.layout_is_time);
        menuItemsSpinner = rootView.findViewById(R.id.spinner_menu_items);
        offeredItemsSpinner = rootView.findViewById(R.id.spinner_offered_items);
        sizeSpinner = rootView.findViewById(R.id.spinner_size);
        layoutSize = rootView.findViewById(R.id.layout_size);
        scrollView = rootView.findViewById(R.id.scroll_view);
        statusSpinner = rootView.findViewById(R.id.spinner_status);
        edtDescription = rootView.findViewById(R.id.edt_description);
        edtUnits = rootView.findViewById(R.id.edt_offer_unit_new);
        txtStartDate = rootView.findViewById(R.id.txt_start_date);
        txtEndDate = rootView.findViewById(R.id.txt_end_date);
        // Display format for the date fields. The pattern comes from a string resource.
        simpleDateFormat = new SimpleDateFormat(getString(R.string.mm_dd_yyyy));
        simpleDateFormatServer = new SimpleDateFormat(getString(R.string.dd_mm_yyyy));
        txtStartTime = rootView.findViewById(R.id.txt_start_time);
        txtEndTime = rootView.findViewById(R.id.txt_end_time);
        timeFormat = new SimpleDateFormat(getString(R.string.hh_mm));
        mUploadImage = rootView.findViewById(R.id.txt_add_photos);
        mImageView = rootView.findViewById(R.id.uploadimage);
        mClearImageView = rootView.findViewById(R.id.clear);
        layoutPrice = rootView.findViewById(R.id.layout_price);
        edtFixedPrice = rootView.findViewById(R.id.edt_fixed_price);
        txtCurrencySymbol = rootView.findViewById(R.id.txt_currency_symbol);
    }

    @Override
    public void bindData() {
        // Hides the up arrow; the toolbar title image closes the screen instead.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        txtToolBarTitle.setText(R.string.add_pro_offer);
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        isFixedCheckBox = rootView.findViewById(R.id.checkbox_is_fixed_price);
        isTimeCheckBox = rootView.findViewById(R.id.checkbox_is_time);

        // Both optional sections start hidden to match the unchecked boxes, and the checkbox
        // listeners toggle them.
        layoutIsTime.setVisibility(View.GONE);
        layoutIsFixedPrice.setVisibility(View.GONE);


        // Asynchronous, so the item spinners stay empty until its response arrives.
        getMenuItems();

        // Index 0 must stay Active, because addPromo maps position 0 to is_active true and any
        // other position to false.
        ArrayList<String> statusList = new ArrayList<>();
        statusList.add("Active");
        statusList.add("Inactive");
        ArrayAdapter statusAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, android.R.id.text1, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);

        // Currency symbol from the dashboard data. Each price row built in onSelectedListener uses
        // it too.
        txtCurrencySymbol.setText(UserData.getInstance().getDashboardResponseModel().currency);
    }


    @Override
    public void setListeners() {
        // Unticking hides the fixed-price field but keeps its text, and addPromo still reads that
        // text.
        isFixedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    layoutIsFixedPrice.setVisibility(View.VISIBLE);
                } else
                    layoutIsFixedPrice.setVisibility(View.GONE);
            }
        });


        isTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutIsTime.setVisibility(View.VISIBLE);
                    // Scrolls so the newly shown time fields come into view.
                    scrollView.scrollTo(0, scrollView.getBottom());
                } else
                    layoutIsTime.setVisibility(View.GONE);
            }
        });


        menuItemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item's sizes feed the size spinner. getMenuItems replaces a missing
                // size list with an empty one, so an item without sizes gives an empty adapter and
                // the size block is hidden.
                arrayAdapter = new ArrayAdapter(AddPromoActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, menuItemsResponse.menuItemsModels.get(position).sizeModels);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sizeSpinner.setAdapter(arrayAdapter);
                if (menuItemsResponse.menuItemsModels.get(position).sizeModels == null ||
                        menuItemsResponse.menuItemsModels.get(position).sizeModels.size() == 0) {
                    layoutSize.setVisibility(View.GONE);
                } else
                    layoutSize.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        rootView.findViewById(R.id.layout_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set after the dialog is shown. This works because the date arrives
                // later through onTimeSet.
                showDatePickerDialog(false);
                isStartClicked = true;
            }
        });


        rootView.findViewById(R.id.layout_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end date needs a start date, because the end picker uses the start date as
                // its minimum.
                if (txtStartDate.getText().toString().isEmpty()) {
                    showSnackbar(getString(R.string.select_start_date));
                } else {
                    showDatePickerDialog(true);
                    isEndClicked = true;
                }
            }
        });


        rootView.findViewById(R.id.layout_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker("Set Start time", true);
            }
        });

        rootView.findViewById(R.id.layout_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end time is compared against the start time, so a start time must exist
                // first.
                if (txtStartTime.getText().toString().trim().isEmpty()) {
                    showSnackbar(getString(R.string.select_start_time));
                } else {
                    openTimePicker("Set End time", false);
                }
            }
        });


        mClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing path as well as the preview makes addPromo send an empty image.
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


        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a complete form is sent; validateForm reports the first missing field.
                if (validateForm()) {
                    addPromo();
                }
            }
        });

    }


    /**
     * With isMinDate false the picker has no lower bound. With true it parses the displayed start
     * date and passes it as the minimum, so the end date cannot come before the start.
     */
    public void showDatePickerDialog(boolean isMinDate) {
        DialogFragment newFragment = null;
        if (!isMinDate) {
            newFragment = new DatePickerFragment(AddPromoActivity.this, null);
        } else {
            try {
                Date minDate = simpleDateFormat.parse(txtStartDate.getText().toString().trim());
                newFragment = new DatePickerFragment(AddPromoActivity.this, minDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    @Override
    public void onTimeSet(Calendar calendar) {
        // Formats the picked date for display. A new start date clears the end date, so the end is
        // always picked again against the new minimum. If neither flag is set, the date is
        // dropped.
        String dateStr = utility.changeDisplayDate(simpleDateFormat, calendar.getTime());
        if (isStartClicked) {
            txtStartDate.setText(dateStr);
            txtEndDate.setText("");
            isStartClicked = false;
        } else if (isEndClicked) {
            txtEndDate.setText(dateStr);
            isEndClicked = false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the store's menu items and fills both item spinners. Without a network it only shows
     * a message and the spinners stay empty.
     */
    private void getMenuItems() {
        if (!utility.isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_error));
            return;
        }

        dialog.show();
        // The request object only carries query values: page 1, a limit of 20 and the start and
        // end values below. The call also sends the store id and the user's two tokens.
        UpdateCouponStatusRequest updateCouponStatusRequest = new UpdateCouponStatusRequest();
        updateCouponStatusRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
        updateCouponStatusRequest.page_number = "1";
        updateCouponStatusRequest.start_date = "0";
        updateCouponStatusRequest.end_date = "1512000000";
        updateCouponStatusRequest.limit = "20";
        Call<MenuItemsResponse> menuItemsResponseCall = apiService.getMenuItems(updateCouponStatusRequest.page_number,
                updateCouponStatusRequest.start_date, updateCouponStatusRequest.end_date, updateCouponStatusRequest.limit,
                updateCouponStatusRequest.storeId, UserData.getInstance().getUserDetail().token,
                UserData.getInstance().getUserDetail().AuthToken);
        menuItemsResponseCall.enqueue(new Callback<MenuItemsResponse>() {
            @Override
            public void onResponse(Call<MenuItemsResponse> call, Response<MenuItemsResponse> response) {
                // An empty body shows a generic error. Code 1 fills the spinners, 401 goes to
                // utility.showAlertDialog, and any other code shows the server's message.
                menuItemsResponse = response.body();
                if (menuItemsResponse == null) {
                    showSnackbar(getString(R.string.something_went_wrong));
                } else {
                    if (menuItemsResponse.response == 1) {
                        if (menuItemsResponse.menuItemsModels != null && menuItemsResponse.menuItemsModels.size() > 0) {
                            // An item sent without a size list gets an empty one, so the size
                            // spinners read it as an item with no sizes.
                            for (MenuItemsModel item : menuItemsResponse.menuItemsModels)
                                if (item.sizeModels == null) item.sizeModels = new ArrayList<>();
                            adapter = new ArrayAdapter(AddPromoActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, menuItemsResponse.menuItemsModels);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            menuItemsSpinner.setAdapter(adapter);
                            // Both spinners share this adapter and so the same model objects. That
                            // is how selections and prices entered for offered items reach
                            // addPromo.
                            offeredItemsSpinner.setAdapter(adapter, false, onSelectedListener);

                            if (menuItemsModel != null) {
                                // Stops at the first item with the same itemId.
                                for (int i = 0; i < menuItemsResponse.menuItemsModels.size(); i++) {
                                    if (menuItemsModel.itemId == menuItemsResponse.menuItemsModels.get(i).itemId) {
                                        menuItemsSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        } else
                            showSnackbar(getString(R.string.no_menu_items));
                    } else if (menuItemsResponse.response == 401)
                        utility.showAlertDialog(AddPromoActivity.this);
                    else
                        showSnackbar(menuItemsResponse.message);
                }
                // The progress dialog is dismissed on every path through the response, including
                // errors.
                if (dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFailure(Call<MenuItemsResponse> call, Throwable t) {
                // A transport failure dismisses the dialog, shows a generic error and logs the
                // throwable.
                if (dialog.isShowing())
                    dialog.dismiss();
                showSnackbar(getString(R.string.something_went_wrong));
                Log.e(getString(R.string.exception), t.toString());
            }
        });
    }


    /**
     * Opens a 24-hour picker set to the current time. The chosen time is written as hour, colon,
     * minute without padding, so 9 h 5 min shows as 9:5. A start pick clears the end time. An end
     * pick is kept only if it is strictly after the start, so an equal time is rejected.
     */
    private void openTimePicker(String message, final boolean isStart) {
        // Get Current Time
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(AddPromoActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                if (isStart) {
                    txtStartTime.setText(selectedHour + ":" + selectedMinute);
                    txtEndTime.setText("");
                } else {
                    try {
                        // Both times are parsed with timeFormat before the comparison. A parse
                        // failure leaves the end time unchanged.
                        Date date = timeFormat.parse(txtStartTime.getText().toString().trim());
                        Date end = timeFormat.parse(selectedHour + ":" + selectedMinute);
                        if (end.after(date)) {
                            txtEndTime.setText(selectedHour + ":" + selectedMinute);
                        } else
                            showSnackbar("End time must be greater than start time");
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
     * Gallery leads to openGalleryActivity and Camera to openCamera. Each checks its own
     * permission before starting.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
                this);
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
            // The timestamp becomes the file name. onActivityResult rebuilds the same file from
            // path, which is why path is saved across recreation.
            path = System.currentTimeMillis() + "";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the picture to this file in the app's external pictures directory
            // instead of returning it in the result.
            File f = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + path + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

            // Request code 300 selects the camera branch of onActivityResult.
            startActivityForResult(intent, 300);
        } else {
            // Without the permission it asks with id 10, and permissionCallback calls openCamera
            // again when it is granted.
            if (PermissionManager.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                PermissionManager.askForPermission(this, Manifest.permission.CAMERA, permissionCallback, 10);
            } else {
                // Ask for permission
                PermissionManager.askForPermission(this, Manifest.permission.CAMERA, permissionCallback, 10);
            }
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
        // Defaults to an empty string, so path is never null after a restore that lacks the key.
        path = savedInstanceState.getString("path", "");
    }


    /**
     * Maps request ids back to the action that asked: 10 reopens the camera and 11 the gallery. A
     * refusal does nothing, so the user has to tap again.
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
            // Request code 200 selects the gallery branch of onActivityResult, which reads the
            // chosen paths from the all_path extra.
            startActivityForResult(new Intent("foodOrder.admin.ACTION_PICK"), 200);
        } else {
            if (PermissionManager.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionManager.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback, 11);
            } else {
                // Ask for permission
                PermissionManager.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        permissionCallback, 11);
            }
        }
    }


    /**
     * Handles both pickers. For the gallery, every non-null entry of all_path overwrites path and
     * the preview, so the last one wins: for a, null, b the path ends as b. For the camera, the
     * file named from path must exist; if it does not, a toast is shown and path keeps the bare
     * file name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 200) {
            if (requestCode == 200) {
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
            // Rebuilds the camera's target file from the name kept in path.
            File f = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + path + ".jpg");
            if (!f.exists()) {
                Toast.makeText(this, "Error while capturing image", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // From here path holds the full file path, which getBase64 and addPromo check by
                // its length.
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
     * Encodes the bitmap currently shown in the preview, not the file on disk, as a JPEG at
     * quality 10. It returns an empty string when path has at most one character or no bitmap is
     * available, as after a camera that saved nothing when no picture was shown.
     */
    private String getBase64() {
        String image = "";
        if (path.length() > 1 && mImageView.getDrawable() != null) {
            Bitmap bm = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
            if (bm != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                image = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        }
        return image;
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false. The
     * fixed price and the two times are required only while their boxes are ticked. The
     * offered-items check reads the multi-spinner's displayed text.
     */
    private boolean validateForm() {
        if (edtUnits.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.enter_unit));
            edtUnits.requestFocus();
            return false;
        } else if (offeredItemsSpinner.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.select_offered_items));
            return false;
        } else if (txtStartDate.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.select_start_date));
            return false;
        } else if (txtEndDate.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.select_end_date));
            return false;
        } else if (isFixedCheckBox.isChecked() && edtFixedPrice.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.enter_fixed_offer_price));
            edtFixedPrice.requestFocus();
            return false;
        } else if (isTimeCheckBox.isChecked() && txtStartTime.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.enter_start_time));
            return false;
        } else if (isTimeCheckBox.isChecked() && txtEndTime.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.enter_end_time));
            return false;
        } else if (edtDescription.getText().toString().trim().isEmpty()) {
            showSnackbar(getString(R.string.enter_description));
            return false;
        }

        return true;
    }


    /**
     * Builds and posts the offer from the status spinner, the main item, the text fields, the
     * checkboxes and the shared menu models marked isSelected. Dates are converted to the server
     * format first.
     */
    private void addPromo() {
        if (!utility.isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_error));
            return;
        }
        // Shown before the request and dismissed in both callbacks.
        dialog.show();
        PromoOfferModel promoOfferModel = new PromoOfferModel();
        if (statusSpinner.getSelectedItemPosition() == 0) {
            promoOfferModel.is_active = true;
        } else {
            promoOfferModel.is_active = false;
        }
        MenuItemsModel menuItemsModel = (MenuItemsModel) menuItemsSpinner.getSelectedItem();
        promoOfferModel.item_id = menuItemsModel.itemId;
        promoOfferModel.storeId = UserData.getInstance().getStoreResponseModel().id;
        // Units go through Integer.parseInt, so the field must hold a whole number.
        promoOfferModel.unit = Integer.parseInt(edtUnits.getText().toString().trim());
        promoOfferModel.description = edtDescription.getText().toString().trim();
        promoOfferModel.is_fixed_price = isFixedCheckBox.isChecked();
        // The fixed price is read whether or not its box is ticked, and a blank field sends 0.
        if (edtFixedPrice.getText().toString().isEmpty())
            promoOfferModel.offerprice = 0;
        else
            promoOfferModel.offerprice = Integer.parseInt(edtFixedPrice.getText().toString().trim());
        promoOfferModel.offer_start_date = changeDateFormat(txtStartDate.getText().toString().trim());
        promoOfferModel.offer_end_date = changeDateFormat(txtEndDate.getText().toString().trim());

        promoOfferModel.is_time = isTimeCheckBox.isChecked();
        // There is no size item when the chosen item has no sizes, and then size_id is sent as 0.
        MenuItemsModel.SizeModel sizeModel = (MenuItemsModel.SizeModel) sizeSpinner.getSelectedItem();
        if (sizeModel != null)
            promoOfferModel.size_id = sizeModel.sizeId;
        else
            promoOfferModel.size_id = 0;
        // A non-empty path sends the preview re-encoded by getBase64; otherwise the image is an
        // empty string.
        if (path.length() > 0)
            promoOfferModel.image = getBase64();
        else promoOfferModel.image = "";
        ArrayList<OfferDetails> offerDetails = new ArrayList<>();
        // Each offered item ticked in the multi-spinner becomes one OfferDetails. It carries the
        // price from its editable row as discountAmt and the sizeId set by its size spinner.
        for (MenuItemsModel menuModel : menuItemsResponse.menuItemsModels) {
            if (menuModel.isSelected) {
                OfferDetails offerDetail = new OfferDetails();
                offerDetail.discountAmt = Double.parseDouble("" + menuModel.price);
                offerDetail.item_id = menuModel.itemId;

                String sizeId = String.valueOf(menuModel.sizeId);
                if (sizeId != null && !sizeId.isEmpty()) {
                    offerDetail.size_id = menuModel.sizeId;
                } else {
                    offerDetail.size_id = 0;
                }

                offerDetails.add(offerDetail);
            }
        }
        promoOfferModel.offerDetails = offerDetails;

        // Times gain a seconds field, so 9:5 is sent as 9:5:00. Without the time box, both times
        // are empty strings.
        if (isTimeCheckBox.isChecked()) {
            promoOfferModel.offer_start_time = txtStartTime.getText().toString().trim() + ":00";
            promoOfferModel.offer_end_time = txtEndTime.getText().toString().trim() + ":00";
        } else {
            promoOfferModel.offer_start_time = "";
            promoOfferModel.offer_end_time = "";
        }
        // Sent with the user's two tokens, as in getMenuItems.
        Call<BaseResult> baseResultCall = apiService.addPromo(promoOfferModel, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        baseResultCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult baseResult = response.body();
                if (baseResult == null) {
                    showSnackbar(getString(R.string.something_went_wrong));
                } else {
                    // Success shows the server message and finishes the screen when OK is pressed.
                    // Other codes only show the message.
                    if (baseResult.response == 1) {
                        utility.showDialogWithOkButton(AddPromoActivity.this, "", baseResult.message, new DialogClickInterface() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                    } else {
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


    /**
     * Reorders a month-day-year string with dashes into day/month/year with slashes. A parse
     * failure returns an empty string, the same as a null input.
     */
    private String changeDateFormat(String date) {
        String newDate = "";
        if (date != null) {
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat serverFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date parsedDate = displayFormat.parse(date);
                newDate = serverFormat.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return newDate;
    }


    /**
     * Runs each time the offered-items selection changes, with one flag per adapter position. It
     * builds, for every selected item, a label, a currency and price row filled from the model,
     * and a size spinner when the item has sizes. Unselected items have isSelected cleared.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {
            StringBuilder stringBuilder = new StringBuilder();
            // Removing all views first means rows exist only for the current selection.
            layoutPrice.removeAllViews();
            for (int i = 0; i < selected.length; i++) {
                // selected[i] matches adapter position i because this is the adapter the
                // multi-spinner was given.
                final MenuItemsModel menuModel = (MenuItemsModel) adapter.getItem(i);
                if (selected[i]) {
                    stringBuilder.append(adapter.getItem(i)).append(" ");
                    menuModel.isSelected = true;

                    TextView textViewItemName = new TextView(AddPromoActivity.this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textViewItemName.setLayoutParams(layoutParams);
                    textViewItemName.setText("Price(" + menuModel.itemName + ")");
                    textViewItemName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_star_red), null);
                    textViewItemName.setTextSize(16);
                    layoutPrice.addView(textViewItemName);

                    LinearLayout linearLayoutPriceContainer = new LinearLayout(AddPromoActivity.this);
                    linearLayoutPriceContainer.setOrientation(LinearLayout.HORIZONTAL);

                    TextView textViewRupee = new TextView(AddPromoActivity.this);
                    // Same dashboard currency as the fixed-price field.
                    textViewRupee.setText(UserData.getInstance().getDashboardResponseModel().currency);
                    textViewRupee.setTextSize(18);

                    final EditText editTextPrice = new EditText(AddPromoActivity.this);
                    editTextPrice.setHint("Enter Price");
                    LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    priceParams.setMargins(10, 0, 0, 0);
                    editTextPrice.setLayoutParams(priceParams);


                    linearLayoutPriceContainer.addView(textViewRupee);
                    // Filled from the model, so a price typed earlier reappears after the rows are
                    // rebuilt.
                    editTextPrice.setText(menuModel.price + "");
                    editTextPrice.setBackgroundResource(R.drawable.rectangle_edit_text);
                    // Number input that allows a decimal point, matching the double parse in
                    // afterTextChanged.
                    editTextPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editTextPrice.setPadding(15, 15, 15, 15);
                    linearLayoutPriceContainer.addView(editTextPrice);
                    layoutPrice.addView(linearLayoutPriceContainer);

                    editTextPrice.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An empty field sets the price to 0. Any other text is parsed as a
                            // double (after a leading 0, so a lone decimal point reads as 0) and
                            // stored on the model, which addPromo later sends as discountAmt.
                            if (s.length() > 0)
                                menuModel.price = Double.parseDouble("0" + editTextPrice.getText().toString().trim());
                            else
                                menuModel.price = 0;
                        }
                    });


                    // Only items with sizes get a size spinner; other items keep whatever sizeId
                    // they already had.
                    if (menuModel.sizeModels != null && menuModel.sizeModels.size() > 0) {
                        TextView textView = new TextView(AddPromoActivity.this);
                        textView.setLayoutParams(layoutParams);
                        textView.setText("Select size of " + menuModel.itemName);
                        textView.setTextSize(16);
                        final Spinner spinnerSize = new Spinner(AddPromoActivity.this);
                        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Uses the response list directly. It is the list backing the adapter, so
                        // index i is the same item as menuModel.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(AddPromoActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, menuItemsResponse.menuItemsModels.get(i).sizeModels);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerSize.setAdapter(arrayAdapter);

                        LinearLayout linearLayoutSpinner = new LinearLayout(AddPromoActivity.this);
                        linearLayoutSpinner.setPadding(15, 15, 15, 15);
                        linearLayoutSpinner.setBackgroundResource(R.drawable.rectangle_edit_text);


                        spinnerSize.setLayoutParams(spinnerParams);
                        linearLayoutSpinner.addView(spinnerSize);

                        layoutPrice.addView(textView);
                        layoutPrice.addView(linearLayoutSpinner);

                        spinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Writes the picked size onto the shared model, where addPromo
                                // reads it as the detail's size_id.
                                MenuItemsModel.SizeModel sizeModel = (MenuItemsModel.SizeModel) spinnerSize.getSelectedItem();
                                menuModel.sizeId = sizeModel.sizeId;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });


                    }


                } else {
                    // Unselected
                    menuModel.isSelected = false;
                }
            }
        }
    };


}
