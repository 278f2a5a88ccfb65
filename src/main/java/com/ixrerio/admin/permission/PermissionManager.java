/*
 * Runtime permission helper. checkPermission uses the application context saved by init.
 * askForPermission checks against the given activity and, when the permission is missing, adds a
 * RequestFragment that carries the permission and request code in its arguments and the callback
 * in a field. The fragment makes the request in onCreate, answers the callback in
 * onRequestPermissionsResult and then removes itself.
 */
package com.ixrerio.admin.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests runtime permissions. init must run before checkPermission. A request is made
 * by a headless fragment added to the activity, which receives the result itself and reports it to
 * the PermissionCallback with the caller's request code, so the activity needs no
 * onRequestPermissionsResult.
 */
public class PermissionManager {
    /**
     * Stores the application context, so this static field keeps no activity alive.
     */
    private static Context context;

    public static void init(Context context) {
        PermissionManager.context = context.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        // Before init the context is null, and this call fails.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Calls permissionGranted at once when the permission is already held. Otherwise asks for it
     * and calls permissionGranted or permissionRefused with requestCode (0 to 65535) on the answer.
     * The activity must be a FragmentActivity.
     */
    public static void askForPermission(Activity activity, String permission, PermissionCallback callback, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted(requestCode);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putString("permission", permission);
        args.putInt("request_code", requestCode);
        fragment.setArguments(args);
        // The callback goes in a field because a Bundle cannot hold it.
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * Headless fragment that makes one request, hands the answer on and removes itself. It is
     * retained, so the callback survives a configuration change.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the fragment keeps the callback field across a rotation while the request
            // dialog is open.
            setRetainInstance(true);
            // The fragment's own requestPermissions routes the answer back to this fragment, with
            // the original request code.
            requestPermissions(new String[]{getArguments().getString("permission")}, getArguments().getInt("request_code"));
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (callback != null) {
                // An empty result, as when the request is interrupted, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callback.permissionGranted(requestCode);
                } else {
                    callback.permissionRefused(requestCode);
                }
            }
            // Removing the fragment stops one-off requesters from piling up. The manager is null
            // once the fragment is detached.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
