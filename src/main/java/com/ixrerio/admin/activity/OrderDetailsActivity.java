/*
 * Shows one order's details to the store admin. onCreate runs initializeViews, then setListeners,
 * then bindData, in that order, because the load started in bindData needs the views and the order
 * identifiers read in initializeViews. getOrderDetails sends the store and order ids from the
 * intent's list entry along with the saved login tokens, keeps the reply in
 * orderDetailsResponseModel and fills the customer, timing, price and item sections from it. The
 * update-status and delay-time cards open dialogs that receive that loaded order, and
 * onApiSuccessful, the DialogApiSuccessful callback, fetches the order again. Tapping the phone
 * field places a call once CALL_PHONE is granted.
 */
package com.ixrerio.admin.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.OrdersMenuAdapter;
import com.ixrerio.admin.dialogs.DelayTimeDialog;
import com.ixrerio.admin.dialogs.UpdateStatusDialog;
import com.ixrerio.admin.fontviews.FontButton;
import com.ixrerio.admin.fontviews.FontTextViewOrangeColor;
import com.ixrerio.admin.interfaces.DialogApiSuccessful;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.model.FreeItemsModel;
import com.ixrerio.admin.model.LoginResult;
import com.ixrerio.admin.model.OrderDetailRequest;
import com.ixrerio.admin.model.OrderDetailsResponseModel;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.permission.PermissionCallback;
import com.ixrerio.admin.permission.PermissionManager;
import com.ixrerio.admin.utils.Utility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailsActivity extends BaseActivity implements DialogApiSuccessful {
  /**
   * These views receive their text only in the success branch of getOrderDetails, so until the
   * first reply they show the layout's own content.
   */
  TextView txtName, txtPhone, txtEmail, txtPlacedDate, txtOrderTime, txtReadyTime,
      txtOrderType, txtId, txtSubTotal, txtDiscount,
      txtTax, txtTotalPrice, txtDeliveryFee, txtCouponDiscount, txtAddress, txtServiceFee;
  /**
   * Label rows for optional amounts; each is hidden along with its value view when the amount
   * parses to zero.
   */
  LinearLayout txtDeliveryFeeLbl, txtCouponDiscountLbl, txtServiceFeeLbl, txtDiscountLbl, txtTaxLbl;
  LinearLayout relativeLayoutPrice;
  Spinner statusType;
  /**
   * Maps a status name to its id, filled from order_status on each successful load; a repeated
   * name keeps the id of its last occurrence.
   */
  HashMap<String, String> statusHashMap;
  RecyclerView mItemsRecycleView;
  LinearLayout freeItems;
  /**
   * Starts from the intent extra and is replaced by the server's unreadOrder flag after each
   * successful load; it drives enableNotificationAlert.
   */
  boolean isUnreadNotification;
  RelativeLayout layoutTopLayout;
  View verticalDivider;
  ArrayList<String> statusList;
  /**
   * List entry passed in by the caller. Its order_id and store_id strings are parsed for the
   * request, and its order_type, not the detail's, chooses the delay and the time layout.
   */
  OrdersResponseModel ordersResponseModel;
  /**
   * simpleDateFormat parses server times such as "14:05:00", simpleDateFormatShow renders them as
   * "02:05 PM", and simpleDateFormatServer parses server dates. All use the device's default
   * locale for weekday and AM/PM text.
   */
  SimpleDateFormat simpleDateFormat, simpleDateFormatShow, simpleDateFormatServer, simpleDateFormatDateShow, simpleDateFormatDateShow_e, simpleStringFormat;
  /**
   * Body of the most recent reply: null before the first reply and after a reply with no body. The
   * dialog methods check it before opening.
   */
  private OrderDetailsResponseModel orderDetailsResponseModel;
  private View rootView;
  private LinearLayout txtTipLayout;
  DecimalFormat decimalFormat;
  FontButton btn_update_status;
  private TextView txtTipLbl;
  private TextView txtTipFee;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The order matters: setListeners and bindData use views and intent data that initializeViews
    // sets.
    initializeViews();
    setListeners();
    bindData();
  }

  @Override
  public void initializeViews() {
    // Creates utility only if it is not already set.
    if (null == utility) utility = new Utility(this);
    PermissionManager.init(this);
    // Restores the saved login into UserData (and the login store if no store is chosen). The
    // request below reads token and AuthToken from it, and the delay logic reads the store model.
    // An empty preference yields null from Gson, and UserData is then left as it was.
    String loginResponse = PreferenceManager.getDefaultSharedPreferences(this).getString("login_response", "");
    LoginResult userDetail = new Gson().fromJson(loginResponse, LoginResult.class);
    if (userDetail != null) {
      UserData.getInstance().setUserDetail(userDetail);
      if (UserData.getInstance().getStoreResponseModel() == null) UserData.getInstance().setStoreResponseModel(userDetail.storeResponseModel);
    }
    // The layout resource must be set before inflate below, and every findViewById then searches
    // the inflated rootView.
    activityViewStub.setLayoutResource(R.layout.activity_order_details);
    simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
    simpleDateFormatShow = new SimpleDateFormat("hh:mm a");
    simpleDateFormatServer = new SimpleDateFormat(getString(R.string.yyyy_mm_dd));
    simpleDateFormatDateShow = new SimpleDateFormat(getString(R.string.mm_dd_yyyy));
    simpleDateFormatDateShow_e = new SimpleDateFormat("E MM-dd-yyyy");
    simpleStringFormat = new SimpleDateFormat("MM-dd-yyyy");
    rootView = activityViewStub.inflate();

    // The caller must put the order under "conditional_param", since getOrderDetails reads its ids
    // and order type.
    ordersResponseModel = (OrdersResponseModel) getIntent().getSerializableExtra("conditional_param");
    isUnreadNotification = getIntent().getBooleanExtra("UNREAD_NOTIFICATION_KEY", false);

    mItemsRecycleView = rootView.findViewById(R.id.itemsRecycleView);
    freeItems = rootView.findViewById(R.id.layout_free_items);
    statusHashMap = new HashMap<>();
    statusList = new ArrayList<>();
    txtAddress = rootView.findViewById(R.id.txt_address);
    txtName = rootView.findViewById(R.id.txt_user_name);
    txtId = rootView.findViewById(R.id.txt_order_id);
    txtPlacedDate = rootView.findViewById(R.id.txt_order_placed_date);
    txtOrderTime = rootView.findViewById(R.id.txt_order_time);
    txtReadyTime = rootView.findViewById(R.id.ready_by_txt);
    txtOrderType = rootView.findViewById(R.id.txt_order_type);
    txtEmail = rootView.findViewById(R.id.txt_email);
    txtPhone = rootView.findViewById(R.id.txt_phone);
    txtDiscount = rootView.findViewById(R.id.txt_total_discount);
    txtSubTotal = rootView.findViewById(R.id.txt_subtotal);
    txtTax = rootView.findViewById(R.id.txt_tax);
    txtTotalPrice = rootView.findViewById(R.id.txt_total_price);
    relativeLayoutPrice = rootView.findViewById(R.id.layout_price);
    txtCouponDiscountLbl = rootView.findViewById(R.id.txt_coupon_discount_lbl);
    txtCouponDiscount = rootView.findViewById(R.id.txt_coupon_discount);
    txtDeliveryFee = rootView.findViewById(R.id.txt_delivery_fee);
    txtDeliveryFeeLbl = rootView.findViewById(R.id.txt_delivery_fee_lbl);
    txtTipFee = rootView.findViewById(R.id.txt_tip);
    txtTipLbl = rootView.findViewById(R.id.txt_tip_lbl);
    txtTipLayout = rootView.findViewById(R.id.txt_tip_layout);
    txtServiceFee = rootView.findViewById(R.id.txt_service_fee);
    decimalFormat = new DecimalFormat("0.00");

    txtDiscountLbl = rootView.findViewById(R.id.txt_total_discount_lbl);
    txtTaxLbl = rootView.findViewById(R.id.txt_tax_lbl);
    txtServiceFeeLbl = rootView.findViewById(R.id.txt_service_fee_lbl);

    // Only looked up here; the status dialog opens from the card_update_status view instead.
    btn_update_status = rootView.findViewById(R.id.btn_update_status);
  }

  @Override
  public void bindData() {
    // Hides the up arrow, so the title image and the back key are the ways out.
    if (null != actionBar) {
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
    }
    txtToolBarTitle.setText(R.string.order_details);
    toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // The request starts before the alert is set from the intent flag; a successful reply later
    // resets the alert from the server value.
    getOrderDetails();
    enableNotificationAlert(isUnreadNotification);
    mUnreadNotificationLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  public void setListeners() {
    // Dials whatever text the phone field shows, which after a load is the customer's user_phone.
    txtPhone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        callPhone();
      }
    });
    // Both cards do nothing until an order has loaded, because each dialog method returns early
    // without one.
    rootView.findViewById(R.id.card_update_status).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showUpdateStatusDialog();
      }
    });

    rootView.findViewById(R.id.card_delay_time).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDelayTimeDialog();
      }
    });
  }

  /**
   * Builds a tel: URI from the trimmed phone text. FLAG_ACTIVITY_NEW_TASK starts the dialer as a
   * new task.
   */
  private void callPhone() {
    Intent callIntent = new Intent(Intent.ACTION_CALL);
    callIntent.setData(Uri.parse("tel:" + txtPhone.getText().toString().trim()));
    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Without CALL_PHONE, permission is requested under code 1, and its grant places the call.
    if (PermissionManager.checkPermission(Manifest.permission.CALL_PHONE)) {
      startActivity(callIntent);

    } else {
      if (PermissionManager.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {

        PermissionManager.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback, 1);

      } else {

        PermissionManager.askForPermission(this, Manifest.permission.CALL_PHONE, permissionCallback, 1);
      }
    }

  }

  /**
   * On a grant with code 1, callPhone runs again, and this time the permission check passes, so
   * the call starts. A refusal does nothing.
   */
  final PermissionCallback permissionCallback = new PermissionCallback() {
    @Override
    public void permissionGranted(int permissionCode) {
      if (permissionCode == 1) callPhone();
    }

    @Override
    public void permissionRefused(int permissionCode) {

    }
  };

  /**
   * When there is no network, the dialog's OK button closes the activity and no request is sent.
   */
  private void getOrderDetails() {
    if (!utility.isNetworkAvailable()) {
      utility.showDialogWithOkButton(this, "", getString(R.string.internet_error), new DialogClickInterface() {
        @Override
        public void onPositiveClick() {

          finish();

        }

        @Override
        public void onNegativeClick() {

        }
      });
      return;
    }
    OrderDetailRequest orderDetailRequest = new OrderDetailRequest();
    // Non-numeric ids throw NumberFormatException before any request or progress dialog.
    orderDetailRequest.order_id = Integer.parseInt(ordersResponseModel.order_id);
    orderDetailRequest.store_id = Integer.parseInt(ordersResponseModel.store_id);
    // token and AuthToken come from the UserData login that initializeViews restored from
    // preferences.
    Call<OrderDetailsResponseModel> orderDetailsResponseModelCall = apiService.getOrderDetail(orderDetailRequest.store_id, orderDetailRequest.order_id, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
    // The progress dialog is dismissed at the end of onResponse and in onFailure.
    dialog.show();
    orderDetailsResponseModelCall.enqueue(new Callback<OrderDetailsResponseModel>() {
      @Override
      public void onResponse(Call<OrderDetailsResponseModel> call, Response<OrderDetailsResponseModel> response) {

        // Retrofit gives a null body for non-2xx replies, so those end at the generic snackbar.
        orderDetailsResponseModel = response.body();
        Log.e("TAG", String.valueOf(orderDetailsResponseModel));
        if (null == orderDetailsResponseModel) {
          showSnackbar(getString(R.string.something_went_wrong));

        } else if (orderDetailsResponseModel.response == 1) {
          isUnreadNotification = orderDetailsResponseModel.ordersDetailModel.unreadOrder;
          enableNotificationAlert(isUnreadNotification);
          txtPhone.setText(orderDetailsResponseModel.ordersDetailModel.user_phone);
          txtEmail.setText(orderDetailsResponseModel.ordersDetailModel.user_email);
          // A missing or empty street shows "N/A". Otherwise the parts are joined as "street city,
          // state zip", for example "12 Main St Springfield, IL 62701".
          if (null == orderDetailsResponseModel.ordersDetailModel.address || orderDetailsResponseModel.ordersDetailModel.address.isEmpty())
            txtAddress.setText("N/A");
          else {
            txtAddress.setText(orderDetailsResponseModel.ordersDetailModel.address + " " + orderDetailsResponseModel.ordersDetailModel.city + ", " + orderDetailsResponseModel.ordersDetailModel.state + " " + orderDetailsResponseModel.ordersDetailModel.zipcode);
          }
          // A ParseException on any of the parses skips the rest of this block, so the order time,
          // placed date and bold style may stay unset, while the name, price and item sections
          // below still fill.
          try {
            String time, date_string;
            Date dTime = simpleDateFormat.parse(orderDetailsResponseModel.ordersDetailModel.time);
            Date dDate = simpleDateFormatServer.parse(orderDetailsResponseModel.ordersDetailModel.date);
            Date placedate = simpleDateFormatServer.parse(orderDetailsResponseModel.ordersDetailModel.placed_date);
            // When bypass_date_time is "1", the shown time is the order time plus the store's
            // delay in minutes. For example, "14:05:00" with a pickUpDelay of "20" shows "02:25
            // PM". Order types other than pickup, take-away or delivery get no delay.
            if ("1".equalsIgnoreCase(orderDetailsResponseModel.ordersDetailModel.bypass_date_time)) {
              Calendar calendar = Calendar.getInstance();
              calendar.setTime(dTime);
              if (ordersResponseModel.order_type.equalsIgnoreCase(getString(R.string.pickup)) || ordersResponseModel.order_type.equalsIgnoreCase(getString(R.string.take_away))) {
                calendar.add(Calendar.MINUTE, Integer.parseInt(UserData.getInstance().getStoreResponseModel().pickUpDelay));
              } else if (ordersResponseModel.order_type.equalsIgnoreCase(getString(R.string.delivery))) {
                calendar.add(Calendar.MINUTE, Integer.parseInt(UserData.getInstance().getStoreResponseModel().deliveryDelay));
              }
              time = simpleDateFormatShow.format(calendar.getTime());
            } else
              time = simpleDateFormatShow.format(dTime);
            // The date goes through todayOrTomorrowLabel as MM-dd-yyyy. A result containing "Today" is
            // replaced by the weekday form ("E MM-dd-yyyy"), and any other result is shown as
            // returned.
            String shownDate = simpleStringFormat.format(dDate);
            shownDate = todayOrTomorrowLabel(shownDate);
            if (shownDate.contains("Today"))
              date_string = "";
            else
              date_string = shownDate;

            // Both branches build the same text: the weekday form when date_string is empty,
            // otherwise the labelled date, followed by the time. For any other order type,
            // txtOrderTime keeps its earlier text.
            if (ordersResponseModel.order_type.equalsIgnoreCase(getString(R.string.pickup)) || ordersResponseModel.order_type.equalsIgnoreCase(getString(R.string.take_away))) {

              if (date_string.equals(""))
                txtOrderTime.setText(simpleDateFormatDateShow_e.format(dDate) + " " + time);
              else
                txtOrderTime.setText(date_string + " " + time);
            } else if (ordersResponseModel.order_type.equalsIgnoreCase(getString(R.string.delivery))) {

              if (date_string.equals(""))
                txtOrderTime.setText(simpleDateFormatDateShow_e.format(dDate) + " " + time);
              else
                txtOrderTime.setText(date_string + " " + time);
            }

            // The placed date and time are parsed and shown separately, joined with a space in the
            // date pattern from resources.
            Date dTime_placeOrder = simpleDateFormat.parse(orderDetailsResponseModel.ordersDetailModel.placed_time);
            String placeTime = simpleDateFormatShow.format(dTime_placeOrder);

            txtPlacedDate.setText(simpleDateFormatDateShow.format(placedate) + " " + placeTime);

            // A null is_pre_order counts as "0". The else branch resets the style to normal so
            // that a reload of the same views drops bold from an earlier pre-order reply.
            String is_PreOrder = orderDetailsResponseModel.ordersDetailModel.is_pre_order != null ? orderDetailsResponseModel.ordersDetailModel.is_pre_order : "0";

            if (is_PreOrder.equalsIgnoreCase("1")){
              txtOrderTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
              txtReadyTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            else {
              txtOrderTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
              txtReadyTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

          } catch (ParseException e) {
            e.printStackTrace();
          }
          txtName.setText(orderDetailsResponseModel.ordersDetailModel.name_on_bell);
          txtId.setText(orderDetailsResponseModel.ordersDetailModel.order_number);
          // Shows the order type and the payment status joined by a hyphen.
          txtOrderType.setText(orderDetailsResponseModel.ordersDetailModel.order_type + "-" + orderDetailsResponseModel.ordersDetailModel.paymentStatus);
          // The currency string is prefixed to the amount exactly as sent, with no rounding or
          // formatting.
          txtTotalPrice.setText(orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.total_amount);
          txtSubTotal.setText(orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.subtotal);

          // Each optional amount is parsed as a double, and an exact zero hides the amount and its
          // label. Charges get a "+" prefix and discounts a "-", so a tip of "2.50" with currency
          // "$" shows "+$2.50".
          if (Double.parseDouble(orderDetailsResponseModel.ordersDetailModel.tip) == 0) {
            txtTipLayout.setVisibility(View.GONE);
            txtTipFee.setVisibility(View.GONE);
            txtTipLbl.setVisibility(View.GONE);
          } else
            txtTipFee.setText("+" + orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.tip);

          if (Double.parseDouble(orderDetailsResponseModel.ordersDetailModel.tax_price) == 0) {
            txtTax.setVisibility(View.GONE);
            txtTaxLbl.setVisibility(View.GONE);
          } else
            txtTax.setText("+" + orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.tax_price);

          if (Double.parseDouble(orderDetailsResponseModel.ordersDetailModel.discount) == 0) {
            txtDiscount.setVisibility(View.GONE);
            txtDiscountLbl.setVisibility(View.GONE);
          } else
            txtDiscount.setText("-" + orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.discount);

          if (Double.parseDouble(orderDetailsResponseModel.ordersDetailModel.coupon_discount) == 0) {
            txtCouponDiscount.setVisibility(View.GONE);
            txtCouponDiscountLbl.setVisibility(View.GONE);
          } else
            txtCouponDiscount.setText("-" + orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.coupon_discount);

          if (Double.parseDouble(orderDetailsResponseModel.ordersDetailModel.delivery_amount) == 0) {
            txtDeliveryFee.setVisibility(View.GONE);
            txtDeliveryFeeLbl.setVisibility(View.GONE);
          } else
            txtDeliveryFee.setText("+" + orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.delivery_amount);

          if (Double.parseDouble(orderDetailsResponseModel.ordersDetailModel.service_amount) == 0) {
            txtServiceFee.setVisibility(View.GONE);
            txtServiceFeeLbl.setVisibility(View.GONE);
          } else
            txtServiceFee.setText("+" + orderDetailsResponseModel.ordersDetailModel.currency + orderDetailsResponseModel.ordersDetailModel.service_amount);


          // An adapter is attached only when there are items; with an empty list, the list keeps
          // any adapter set earlier.
          if (orderDetailsResponseModel.ordersDetailModel.items.size() > 0) {
            OrdersMenuAdapter ordersMenuAdapter = new OrdersMenuAdapter(OrderDetailsActivity.this, orderDetailsResponseModel.ordersDetailModel.items, orderDetailsResponseModel.ordersDetailModel.comment, orderDetailsResponseModel.ordersDetailModel.promotionItems);
            mItemsRecycleView.setLayoutManager(new LinearLayoutManager(OrderDetailsActivity.this));
            mItemsRecycleView.setAdapter(ordersMenuAdapter);
          }

          // Clearing here keeps a reload from appending duplicate status names and free-item rows.
          statusList.clear();
          freeItems.removeAllViews();
          if (orderDetailsResponseModel.ordersDetailModel.order_status != null && orderDetailsResponseModel.ordersDetailModel.order_status.size() > 0) {
            for (int i = 0; i < orderDetailsResponseModel.ordersDetailModel.order_status.size(); i++) {
              statusHashMap.put(orderDetailsResponseModel.ordersDetailModel.order_status.get(i).name, orderDetailsResponseModel.ordersDetailModel.order_status.get(i).id);
              statusList.add(orderDetailsResponseModel.ordersDetailModel.order_status.get(i).name);
            }
          }
          // The header row is added once, ahead of the item rows, only when there is at least one
          // free item.
          if (orderDetailsResponseModel.ordersDetailModel.freeItemsModels.size() > 0) {
            FontTextViewOrangeColor fontTextViewOrangeColor = new FontTextViewOrangeColor(OrderDetailsActivity.this);
            fontTextViewOrangeColor.setText("[Free Items]:");
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(10, 10, 10, 10);
            fontTextViewOrangeColor.setLayoutParams(param);
            freeItems.addView(fontTextViewOrangeColor);
          }
          // Each row reads "# <free>x <itemName>", so free "2" for "Soda" gives "# 2x Soda".
          // Margins are 10 pixels on every side.
          for (FreeItemsModel model : orderDetailsResponseModel.ordersDetailModel.freeItemsModels) {
            FontTextViewOrangeColor fontTextViewOrangeColor = new FontTextViewOrangeColor(OrderDetailsActivity.this);
            fontTextViewOrangeColor.setText("# " + model.free + "x " + model.itemName);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(10, 10, 10, 10);
            fontTextViewOrangeColor.setLayoutParams(param);
            freeItems.addView(fontTextViewOrangeColor);

          }

          for (int i = 0; i < statusList.size(); i++) {

            if (statusList.get(i).equalsIgnoreCase(orderDetailsResponseModel.ordersDetailModel.OrderStatus)) {
            }
          }
        } else {
          showSnackbar(orderDetailsResponseModel.message);
        }
        // Dismissed after whichever branch ran, including the null-body and error-message paths.
        if (dialog.isShowing())
          dialog.dismiss();
      }

      @Override
      public void onFailure(Call<OrderDetailsResponseModel> call, Throwable t) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        if (null == utility)
          utility = new Utility(OrderDetailsActivity.this);
        showSnackbar(getString(R.string.something_went_wrong));
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Closes the activity on the home item and still passes the item to the superclass.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Does nothing without a loaded order: orderDetailsResponseModel is null, or holds no order,
   * until the first load succeeds and after a failed load.
   */
  public void showUpdateStatusDialog() {
    if (null == orderDetailsResponseModel || null == orderDetailsResponseModel.ordersDetailModel) return;
    UpdateStatusDialog updateStatusDialog = new UpdateStatusDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("conditional_param", orderDetailsResponseModel.ordersDetailModel);
    updateStatusDialog.setArguments(bundle);
    updateStatusDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
    updateStatusDialog.show(getSupportFragmentManager(), updateStatusDialog.getClass().getName());
  }

  /**
   * Same guard as the status dialog: the delay dialog gets the loaded order detail under
   * "conditional_param".
   */
  public void showDelayTimeDialog() {
    if (null == orderDetailsResponseModel || null == orderDetailsResponseModel.ordersDetailModel) return;
    DelayTimeDialog delayTimeDialog = new DelayTimeDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("conditional_param", orderDetailsResponseModel.ordersDetailModel);
    delayTimeDialog.setArguments(bundle);
    delayTimeDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
    delayTimeDialog.show(getSupportFragmentManager(), delayTimeDialog.getClass().getName());
  }

  @Override
  public void onApiSuccessful() {
    getOrderDetails();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

}
