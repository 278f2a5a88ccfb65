/*
 * Service that listens on the local broadcast bus for new-order intents and shows one tappable
 * overlay TextView. The receiver is registered in onCreate and unregistered in onDestroy.
 * showAlert creates the overlay or updates it, and removeAlert is the only place it is taken down,
 * either on a tap or when the service ends.
 */
package com.ixrerio.admin.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.model.OrdersResponseModel;

/**
 * While running, shows a floating alert over other apps for each new order broadcast by
 * MyFirebaseMessagingService. A tap on the alert opens the dashboard on its Orders page.
 */
public class OrderRequestFloatingWidgetService extends Service {
    private WindowManager windowManager;
    /**
     * Null when no alert is on screen; showAlert and removeAlert both rely on that.
     */
    private TextView alertView;

    private final BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OrdersResponseModel order = (OrdersResponseModel) intent.getSerializableExtra(Constant.ModelConstants.CONDITION_PARAMS_KEY);
            // A missing order still shows an alert, with no number after the hash sign.
            showAlert("New order #" + (order != null ? order.order_id : ""));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LocalBroadcastManager.getInstance(this).registerReceiver(orderReceiver,
                new IntentFilter(MyFirebaseMessagingService.ORDER_REQUEST_INTENT));
    }

    /**
     * A later order replaces the text of an alert still on screen.
     */
    private void showAlert(String text) {
        if (alertView != null) {
            alertView.setText(text);
            return;
        }
        // Converts 16 dp to pixels; for example, density 3.0 gives 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        alertView = new TextView(this);
        alertView.setText(text);
        alertView.setTextColor(ContextCompat.getColor(this, R.color.white));
        alertView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        alertView.setPadding(padding, padding, padding, padding);
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A service has no task of its own, so NEW_TASK is needed to start the activity
                // from here.
                startActivity(new Intent(OrderRequestFloatingWidgetService.this, DashboardActivity.class)
                        .putExtra(Constant.IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET, true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // The alert goes away once it is tapped.
                removeAlert();
            }
        });
        // Android O and later accept only the overlay window type, and both types need the
        // draw-over-other-apps permission or addView throws. The window is not focusable, so keys
        // and focus stay with the app beneath it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(alertView, params);
    }

    private void removeAlert() {
        if (alertView != null) {
            windowManager.removeView(alertView);
            // Clearing the field lets the next order build a new alert.
            alertView = null;
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderReceiver);
        removeAlert();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
