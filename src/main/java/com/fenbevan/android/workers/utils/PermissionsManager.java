/*
 * Wraps EasyPermissions runtime permission requests and reports the outcome to a
 * PermissionsCallback. requestPermissions stores the callback and rationale in static fields, then
 * either calls hasPermissions at once or starts a request. The activity must pass its permission
 * results to requestPermissionsResult, which hands them to the singleton as EasyPermissions
 * callbacks. Only the latest callback is kept, so a request made before an earlier one returns
 * takes over that earlier request's results.
 */
package com.fenbevan.android.workers.utils;

import android.support.annotation.NonNull;

import com.fenbevan.android.workers.GfContextManager;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsManager implements EasyPermissions.PermissionCallbacks {

    private static final int MY_PERMISSIONS_REQUEST = 76;
    /**
     * Single instance given to EasyPermissions as the receiver of the granted and denied
     * callbacks.
     */
    private static PermissionsManager permissionsManager = new PermissionsManager();
    private static PermissionsCallback _permissionsCallback;
    private static String _rationaleMessage;

    public interface PermissionsCallback {

        void onPermissionDenied(boolean permanentlyDenied);

        void onPermissionGranted();

        void hasPermissions();
    }

    private PermissionsManager() {
    }

    public static void requestPermission(String permission, String rationaleMessage, PermissionsCallback permissionsCallback) {
        String[] permissions = {permission};
        requestPermissions(permissions, rationaleMessage, permissionsCallback);
    }

    public static void requestPermissions(String[] permissions, String rationaleMessage, PermissionsCallback permissionsCallback) {

        _permissionsCallback = permissionsCallback;
        _rationaleMessage = rationaleMessage;

        // While the activity is finishing, no callback method is invoked at all.
        if (GfContextManager.getActivity().isFinishing())
            return;

        if (EasyPermissions.hasPermissions(GfContextManager.getActivity(), permissions)) {

            // Permissions that are already granted call hasPermissions, not onPermissionGranted,
            // so callers need to handle both.
            permissionsCallback.hasPermissions();
        } else {

            try {
                // An exception from the request is printed, and no callback method runs.
                EasyPermissions.requestPermissions(
                        GfContextManager.getActivity(),
                        rationaleMessage,
                        MY_PERMISSIONS_REQUEST,
                        permissions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void requestPermissionsResult(int requestCode,
                                                String[] permissions,
                                                int[] grantResults) {

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionsManager);
    }

    /**
     * Left empty because results reach this instance through requestPermissionsResult, where
     * EasyPermissions calls the granted and denied methods.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

        if (_permissionsCallback != null)
            _permissionsCallback.onPermissionGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

        boolean permanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(GfContextManager.getActivity(), list);

        // A permanent denial with a known rationale also shows a dialog leading to the app's
        // settings, with request code 8910. The callback still runs afterwards with
        // permanentlyDenied true.
        if (permanentlyDenied && _rationaleMessage != null) {

            new AppSettingsDialog.Builder(GfContextManager.getActivity(), _rationaleMessage)
                    .setTitle("Permission required")
                    .setPositiveButton("Open Settings")
                    .setNegativeButton("Cancel", null)
                    .setRequestCode(8910)
                    .build()
                    .show();
        }

        if (_permissionsCallback != null)
            _permissionsCallback.onPermissionDenied(permanentlyDenied);
    }
}
