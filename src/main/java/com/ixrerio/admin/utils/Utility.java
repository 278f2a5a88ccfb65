/*
 * Mix of static and instance helpers. Instance methods use the Context given to the constructor or
 * the one passed in. ApiClient reads store_url as its base address.
 */
package com.ixrerio.admin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixrerio.admin.BuildConfig;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.LoginActivity;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.model.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Shared helpers for screens: network check, keyboard, snackbars and dialogs, dates, launcher
 * badge and the broadcast that refreshes the home screen. The two static fields hold the signed-in
 * store's service address and merchant id.
 */
public class Utility {
    /**
     * Base address of the store's services, "https://" + store url + "/AppAdminServices/".
     */
    public static String store_url;
    public static String merchant_id_st;

    private Context context;

    public Utility(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when there is no network, which counts as offline. A
        // network that is still connecting also counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token, and flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSnackBarToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shown when the server answers 401: the session is no longer valid. OK clears the stored
     * sign-in the same way logout does and opens the sign-in screen in a fresh task.
     */
    public void showAlertDialog(final Context context) {
        new AlertDialog.Builder(context, R.style.AppDialogTheme)
                .setMessage("Your session has expired. Please sign in again.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both in-memory sign-in objects and the stored response are cleared
                        // before leaving, so the login screen starts signed out.
                        UserData.getInstance().setUserDetail(null);
                        UserData.getInstance().setStoreResponseModel(null);
                        // commit writes synchronously, so the empty value is saved before the next
                        // screen reads it.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("login_response", "").commit();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // CLEAR_TASK drops every screen of the old session from the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * A message with a single OK button, which calls onPositiveClick. It cannot be dismissed any
     * other way, so the OK action always runs.
     */
    public void showDialogWithOkButton(Context context, String title, String message, final DialogClickInterface dialogClickInterface) {
        new AlertDialog.Builder(context, R.style.AppDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dialogClickInterface must not be null, because OK always calls it.
                        dialogClickInterface.onPositiveClick();
                    }
                })
                .show();
    }

    /**
     * A confirmation: positiveText calls onPositiveClick, Cancel calls onNegativeClick.
     */
    public void showDialogWithOkCancelButton(Context context, String title, String message, final DialogClickInterface dialogClickInterface, String positiveText) {
        // This dialog can be cancelled: back or a tap outside closes it without calling either
        // method.
        new AlertDialog.Builder(context, R.style.AppDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogClickInterface.onPositiveClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogClickInterface.onNegativeClick();
                    }
                })
                .show();
    }

    /**
     * Logs only in debug builds.
     */
    public static void printLogs(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, message);
        }
    }

    /**
     * Re-formats a date text: parses it with inputFormat and writes it with outputFormat. Text that
     * does not match inputFormat is returned unchanged.
     */
    public String parseAndChangeDate(SimpleDateFormat outputFormat, SimpleDateFormat inputFormat, String date) {
        try {
            // For example, input pattern yyyy-MM-dd HH:mm:ss with output pattern dd MMM yyyy drops
            // the time and spells out the month. Each format uses its own time zone setting.
            return outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            // Unparseable text is passed through, so the screen still shows something.
            return date;
        }
    }

    public String changeDisplayDate(SimpleDateFormat format, Date date) {
        // Plain formatting with the caller's format, with no parsing.
        return format.format(date);
    }

    /**
     * The display size in pixels.
     */
    public static Point getScreenPoint(Activity activity) {
        Point point = new Point();
        // getSize fills the point with the width in x and the height in y.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public void applyBadge(Context context, int count) {
        // The count appears on the launcher icon only where the launcher supports badges.
        ShortcutBadger.applyCount(context, count);
    }

    /**
     * Clears the launcher badge; the stored badge count is kept.
     */
    public void removeBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }

    public boolean checkEmail(String email) {
        // The whole string must match the framework email pattern, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Makes the view's background partly transparent (alpha 0 to 1), or the whole view when it
     * has no background.
     */
    public void setLayoutTransparency(View view, float alpha) {
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate stops the change from reaching other views that share the drawable. For
            // example, alpha 0.5 becomes 127 of 255.
            background.mutate().setAlpha((int) (alpha * 255));
        } else {
            // Without a background, the whole view fades, children included.
            view.setAlpha(alpha);
        }
    }

    /**
     * Tells an open home screen (HomeFragment's "home_intro_fcm" receiver) that a push arrived, so
     * it reloads the dashboard.
     */
    public static void updateMyActivity(Context context, String message) {
        Intent intent = new Intent("home_intro_fcm");
        intent.putExtra("message", message);
        // setPackage keeps this system broadcast inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
