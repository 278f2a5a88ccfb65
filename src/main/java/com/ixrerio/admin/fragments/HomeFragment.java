/*
 * Shows a store's daily dashboard counts as tappable tiles and keeps them current from the server.
 * Each resume registers a receiver for the "home_intro_fcm" broadcast and requests the dashboard;
 * a swipe or that broadcast requests it again without the blocking dialog. A response coded 1
 * fills the tiles, is kept in dashboardResponseModel and UserData, and writes badge, alarm and
 * sound settings to the default SharedPreferences. Tile taps open the order or reservation listing
 * with a type code, a page title and the server's current date. The receiver is unregistered on
 * pause.
 */
package com.ixrerio.admin.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.DrawerFragmentActivity;
import com.ixrerio.admin.activity.OrderListingActivity;
import com.ixrerio.admin.activity.ReservationListingActivity;
import com.ixrerio.admin.model.DashboardRequestModel;
import com.ixrerio.admin.model.DashboardResponseModel;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.CustomSwipeToRefresh;
import com.ixrerio.admin.utils.OrderRequestFloatingWidgetService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment {
  LinearLayout linearLayoutTodayOrder, layoutPendingReservation;
  TextView txtTodayOder, txtPendingOrder, txtBookingRequest, txtPreOrder, txtPendingBookingRequest;
  BaseActivity baseActivity;
  /**
   * Set true by a swipe or the broadcast just before a request so no progress dialog appears;
   * every response or failure that reaches an attached fragment sets it back to false.
   */
  boolean isSwipeRefresh;
  LinearLayout layoutPreOrder, layoutPendingOrder, layoutReservation;
  CustomSwipeToRefresh swipeRefreshLayout;
  private DashboardResponseModel dashboardResponseModel;
  /**
   * Reloads the dashboard as a swipe would, so an incoming broadcast refreshes the counts without
   * a blocking dialog.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      isSwipeRefresh = true;
      hitDashBoardDetailsService();
    }
  };
  private View view;

  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because the reservation tiles show their offline message on this root view.
    view = inflater.inflate(R.layout.fragment_home, container, false);
    initData(view);
    setViewListeners();
    bindData();
    return view;
  }

  @Override
  public void initData(View view) {
    super.initData(view);
    linearLayoutTodayOrder = view.findViewById(R.id.layout_today_order);
    layoutPendingReservation = view.findViewById(R.id.layout_today_pending_request);

    layoutPendingOrder = view.findViewById(R.id.layout_pending_order);
    layoutPreOrder = view.findViewById(R.id.layout_pre_order);
    layoutReservation = view.findViewById(R.id.layout_today_booking_request);

    txtTodayOder = view.findViewById(R.id.txt_today_order);
    txtPendingOrder = view.findViewById(R.id.txt_pending_order);
    txtBookingRequest = view.findViewById(R.id.txt_today_booking_request);
    txtPendingBookingRequest = view.findViewById(R.id.txt_today_pending_request);
    txtPreOrder = view.findViewById(R.id.txt_pre_prders);
    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
    // The host must be a BaseActivity; listeners and request callbacks all reach the toolbar,
    // action bar and snackbar through this reference.
    baseActivity = (BaseActivity) getActivity();
    baseActivity.mUnreadNotificationLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Date date = new Date();
        // Today's date is the device's own calendar day. The tiles below instead pass the
        // server's currentDate.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        formatter.setTimeZone(TimeZone.getDefault());
        String dateString = formatter.format(date);
        // The card stays in the toolbar after Home is left for another section, so its activity,
        // not this fragment (detached by then), opens the listing.
        Intent intent = new Intent(baseActivity, OrderListingActivity.class);
        // Code "1" is the same one the Today's Orders tile sends, so this card opens that list,
        // but dated by the device.
        intent.putExtra("conditional_param", "1");
        intent.putExtra("extra_param", baseActivity.getString(R.string.today_s_orders));
        intent.putExtra("current_date", dateString);
        baseActivity.startActivity(intent);
        finish();
      }
    });
  }

  @Override
  public void setViewListeners() {
    super.setViewListeners();
    linearLayoutTodayOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!utility.isNetworkAvailable()) {
          baseActivity.showSnackbar(getString(R.string.internet_error));
        } else {
          // The type codes are "1" for today's orders, "2" for pending and "3" for pre-orders;
          // they travel to the listing as conditional_param.
          launchOrderListingScreen("1", getString(R.string.today_s_orders));
        }
      }
    });

    layoutPendingOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!utility.isNetworkAvailable()) {
          baseActivity.showSnackbar(getString(R.string.internet_error));
        } else {

          launchOrderListingScreen("2", getString(R.string.pending_orders));
        }
      }
    });

    layoutPreOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!utility.isNetworkAvailable()) {
          baseActivity.showSnackbar(getString(R.string.internet_error));
        } else {
          launchOrderListingScreen("3", getString(R.string.pre_orders));
        }
      }
    });

    layoutReservation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only a placeholder message; both reservation listeners are set again below.
        baseActivity.showSnackbar(getString(R.string.under_development));
      }
    });
    layoutPendingReservation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        baseActivity.showSnackbar(getString(R.string.under_development));
      }
    });

    // These replace the two listeners set just above
    layoutReservation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the order tiles, the offline message here goes through utility.showSnackBarToast
        // on the fragment's root view rather than the activity's snackbar.
        if (!utility.isNetworkAvailable()) utility.showSnackBarToast(view, getString(R.string.internet_error));
        else launchReservationListingScreen("1", getString(R.string.today_s_reservation));
      }
    });

    layoutPendingReservation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!utility.isNetworkAvailable()) utility.showSnackBarToast(view, getString(R.string.internet_error));
        else
          launchReservationListingScreen("2", getString(R.string.pending_reservation));

      }
    });
    // Pulling down triggers a quiet reload; the layout's own spinner stands in for the dialog and
    // is stopped when the request ends.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        isSwipeRefresh = true;
        hitDashBoardDetailsService();
      }
    });
  }

  private void launchOrderListingScreen(String orderType, String pageTitle) {
    // dashboardResponseModel stays null until the first non-empty dashboard body arrives. These
    // launches depend on it having been set, so until then a tile opens nothing.
    if (dashboardResponseModel == null) return;
    Intent intent = new Intent(getActivity(), OrderListingActivity.class);
    intent.putExtra("conditional_param", orderType);
    intent.putExtra("extra_param", pageTitle);
    intent.putExtra("current_date", dashboardResponseModel.currentDate);
    startActivity(intent);
  }

  private void launchReservationListingScreen(String reservationType, String pageTitle) {
    // Reservation codes are "1" for today's reservations and "2" for pending ones.
    if (dashboardResponseModel == null) return;
    Intent intent = new Intent(getActivity(), ReservationListingActivity.class);
    intent.putExtra("conditional_param", reservationType);
    intent.putExtra("extra_param", pageTitle);
    intent.putExtra("current_date", dashboardResponseModel.currentDate);
    startActivity(intent);
  }

  @Override
  public void bindData() {
    super.bindData();
    // Without an action bar the home button and the title are left as they are.
    if (baseActivity.actionBar != null) {
      baseActivity.actionBar.setHomeButtonEnabled(true);
      baseActivity.actionBar.setDisplayHomeAsUpEnabled(true);
      baseActivity.txtToolBarTitle.setText(getString(R.string.home));
    }
  }

  private void hitDashBoardDetailsService() {
    DashboardRequestModel dashboardRequestModel = new DashboardRequestModel();
    // The store id comes from the UserData singleton; the request asks for the "daily" period and
    // sends both the user's token and AuthToken.
    dashboardRequestModel.store_id = UserData.getInstance().getStoreResponseModel().id;
    dashboardRequestModel.type = getString(R.string.daily);
    Call<DashboardResponseModel> dashboardResponseModelCall = apiService.getDashboardDetail(dashboardRequestModel.store_id, dashboardRequestModel.type, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
    // The blocking dialog shows only for the load started on resume, when isSwipeRefresh is still
    // false.
    if (!isSwipeRefresh) {
      dialog.show();
    }
    dashboardResponseModelCall.enqueue(new Callback<DashboardResponseModel>() {
      @Override
      public void onResponse(Call<DashboardResponseModel> call, Response<DashboardResponseModel> response) {
        // Home may have been left (another section, a turned phone) while the request was on its way.
        if (!isAdded()) return;

        if (response.body() == null) {
          baseActivity.showSnackbar(getString(R.string.something_went_wrong));
        } else {
          // The body is kept even when its response code is not 1, so the tile launch guards pass
          // once any body has arrived.
          dashboardResponseModel = response.body();
          ((DrawerFragmentActivity) getActivity()).enableNotificationAlert(dashboardResponseModel.unreadorder);
          if (dashboardResponseModel != null && dashboardResponseModel.response == 1) {
            setTextValues(dashboardResponseModel);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            // The badge counts pending orders plus pending bookings, for example 3 orders and 2
            // bookings give 5; the count and the server timestamp are also saved.
            if (dashboardResponseModel.Notifications.badgeApp) {
              sharedPreferences.edit().putInt("badgeCount", dashboardResponseModel.pendingOrder + dashboardResponseModel.pendingBookings).commit();
              sharedPreferences.edit().putString("timestamp", dashboardResponseModel.time_stamp).commit();

              utility.applyBadge(getContext(), dashboardResponseModel.pendingOrder + dashboardResponseModel.pendingBookings);
            } else {
              utility.removeBadge(getContext());
            }


            // The floating order widget starts only when the API level is below 23 or overlay
            // permission is granted, and the NEW_ORDER_NOTIFICATION preference is true; it
            // defaults to false.
            if ((Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getContext())) && sharedPreferences.getBoolean("NEW_ORDER_NOTIFICATION", false)) {

              getContext().startService(new Intent(getContext(), OrderRequestFloatingWidgetService.class));
            }


            // Alarm, alarm id and sound settings are saved on each successful response, whether or
            // not the badge is on.
            sharedPreferences.edit().putBoolean("alarm", dashboardResponseModel.Notifications.addAlarm).commit();
            sharedPreferences.edit().putInt("alarmId", dashboardResponseModel.Notifications.alarm_time_id).commit();

            sharedPreferences.edit().putBoolean("sound", dashboardResponseModel.Notifications.sound).commit();

          } else if (dashboardResponseModel != null && dashboardResponseModel.response != 1) {
            // Code 401 opens utility's alert dialog; any other code shows the server's message
            // text.
            if (dashboardResponseModel.response == 401) {
              utility.showAlertDialog(getActivity());
            }
            else
            baseActivity.showSnackbar(dashboardResponseModel.message);
          } else {
            baseActivity.showSnackbar(getString(R.string.something_went_wrong));
          }
        }
        // Runs for every response that reaches Home, including error bodies, so the dialog and
        // spinner never stay up.
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
        isSwipeRefresh = false;
      }

      @Override
      public void onFailure(Call<DashboardResponseModel> call, Throwable t) {
        // Skips all cleanup once the fragment is detached, just as the response path does.
        if (!isAdded()) return;
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        // A failed call leaves the tiles and the saved model as they were.
        baseActivity.showSnackbar(getString(R.string.something_went_wrong));
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
        isSwipeRefresh = false;
      }
    });
  }

  /**
   * For each of the five counts, writes the number and enables and selects its tile when it is
   * above zero; for example pendingBookings 0 shows "0" and the pending reservation tile is
   * disabled, so it no longer takes touch clicks.
   */
  private void setTextValues(DashboardResponseModel dashboardResponseModel) {

    txtPendingBookingRequest.setText("" + dashboardResponseModel.pendingBookings);
    if (dashboardResponseModel.pendingBookings > 0) {
      layoutPendingReservation.setEnabled(true);
      layoutPendingReservation.setSelected(true);
    } else {
      layoutPendingReservation.setEnabled(false);
      layoutPendingReservation.setSelected(false);
    }

    txtPreOrder.setText("" + dashboardResponseModel.preOrder);
    if (dashboardResponseModel.preOrder > 0) {
      layoutPreOrder.setEnabled(true);
      layoutPreOrder.setSelected(true);
    } else {
      layoutPreOrder.setEnabled(false);
      layoutPreOrder.setSelected(false);
    }


    txtBookingRequest.setText("" + dashboardResponseModel.bookingRequest);
    if (dashboardResponseModel.bookingRequest > 0) {
      layoutReservation.setEnabled(true);
      layoutReservation.setSelected(true);
    } else {
      layoutReservation.setEnabled(false);
      layoutReservation.setSelected(false);
    }


    txtPendingOrder.setText("" + dashboardResponseModel.pendingOrder);
    if (dashboardResponseModel.pendingOrder > 0) {
      layoutPendingOrder.setEnabled(true);
      layoutPendingOrder.setSelected(true);
    } else {
      layoutPendingOrder.setEnabled(false);
      layoutPendingOrder.setSelected(false);
    }

    txtTodayOder.setText("" + dashboardResponseModel.totalOrders);
    if (dashboardResponseModel.totalOrders > 0) {
      linearLayoutTodayOrder.setEnabled(true);
      linearLayoutTodayOrder.setSelected(true);
    } else {
      linearLayoutTodayOrder.setEnabled(false);
      linearLayoutTodayOrder.setSelected(false);
    }
    // Publishes the latest dashboard to the UserData singleton once the tiles are filled.
    UserData.getInstance().setDashboardResponseModel(dashboardResponseModel);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so broadcasts refresh the counts only while
    // Home is in front; the two calls must stay paired.
    getActivity().registerReceiver(mMessageReceiver, new IntentFilter("home_intro_fcm"));
    // Every resume reloads the counts, including a return from a listing screen.
    if (utility.isNetworkAvailable()) {
      hitDashBoardDetailsService();
    } else {
      baseActivity.showSnackbar(getString(R.string.internet_error));
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    getActivity().unregisterReceiver(mMessageReceiver);
  }
}
