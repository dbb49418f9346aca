/*
 * Gets the user to a usable location permission before a caller continues: requestPermission
 * stores the caller's callback by request code, then calls it at once, asks for location services
 * to be turned on, or shows a rationale dialog that leads to the runtime permission request. The
 * answer arrives as a broadcast to a receiver registered just before the request; it looks up the
 * stored callback or shows a denied dialog offering retry or app settings. The instance and the
 * callback map are static, and getInstance must run first because it creates the map.
 */
package io.selrera.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.util.SparseArray;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class LocationPermissions {

    /**
     * Callers override onGranted; it runs only when location permission is held and a GPS or
     * network provider is enabled.
     */
    public static class PermissionCallback {
        public void onGranted() {}
    }

    private static LocationPermissions instance;
    /**
     * Keyed by request code, so a later request with the same code replaces the earlier callback.
     */
    private static SparseArray<PermissionCallback> callbacks;

    /**
     * Creates the instance and the callback map together on the first call; requestPermission
     * writes to the map, so it depends on this having run.
     */
    public static LocationPermissions getInstance() {
        if (instance == null) {
            instance = new LocationPermissions();
            callbacks = new SparseArray<>();
        }
        return instance;
    }

    public void requestPermission(final Activity activity, final int requestCode, PermissionCallback callback) {
        callbacks.put(requestCode, callback);
        // Either coarse or fine location counts as granted here, while the request path only asks
        // for coarse.
        if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            showRationaleDialog(activity, requestCode);
        } else {
            if (isLocationEnabled(activity)) {
                callback.onGranted();
            } else {
                showLocationServicesDialog(activity);
            }
        }
    }

    private void showRationaleDialog(final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<b>" + "ButtonApp Permissions" + "</b>"));

        builder.setMessage("We need the Location permission to be able to scan for Bluetooth devices." + "\n\n" +
                "Please press allow in the next dialog to successfully use ButtonApp.");
        // Confirming the rationale leads to the system permission request; Cancel only closes the
        // dialog and the callback never runs.
        builder.setPositiveButton("Okay", (dialog, which) -> onRationaleConfirmed(activity, requestCode, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));

        builder.show();
    }

    private void onRationaleConfirmed(Activity activity, int requestCode, DialogInterface dialog, int which) {
        dialog.dismiss();
        requestLocationPermission(activity, requestCode);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Location counts as on when either provider is enabled, e.g. network on with GPS off still
     * returns true.
     */
    private boolean isLocationEnabled(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Boolean gpsEnabled;
        Boolean networkEnabled;
        gpsEnabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        networkEnabled = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * blocked chooses between sending the user to app settings, when the system will no longer
     * show its prompt, and a Retry button that requests again with the same code.
     */
    private void showDeniedDialog(final Activity activity, boolean blocked, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<b>" + "ButtonApp Permissions" + "</b>"));

        if (blocked) {
            builder.setMessage("Oops! You have blocked ButtonApp from requesting access to the device's Location. " + "\n\n" + "Please allow Location access via Settings and try again.");
            builder.setPositiveButton("Settings", (dialog, which) -> openAppSettings(activity, dialog, which));
        } else {
            builder.setMessage("We need access to the device's Location to be able to scan for Bluetooth devices.");
            builder.setPositiveButton("Retry", (dialog, which) -> retryPermission(activity, requestCode, dialog, which));
        }

        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDeniedDialog(dialog, which));

        builder.show();
    }

    private static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();

        // Opens this app's details screen in system settings, addressed by a package URI built
        // from the activity's package name.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        i.setData(uri);
        activity.startActivity(i);
    }

    private void retryPermission(Activity activity, int requestCode, DialogInterface dialog, int which) {
        dialog.dismiss();
        requestLocationPermission(activity, requestCode);

    }

    private static void dismissDeniedDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Registers a receiver for the permissions_intent broadcast, which must carry the request
     * code, permissions and grant results as extras, then issues the system request after a 100 ms
     * timer.
     */
    private void requestLocationPermission(final Activity activity, final int requestCode) {
        activity.registerReceiver(
                new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing request code reads as -1, which finds a callback only if one
                        // was stored under -1.
                        int callbackRequestCode = intent.getIntExtra("request_code", -1);
                        final String[] permissions = intent.getStringArrayExtra("permissions");
                        int[] grantResults = intent.getIntArrayExtra("grant_results");
                        if (permissions == null) {
                            return;
                        }
                        // Only the coarse location entry is handled; a broadcast without it leaves
                        // the receiver registered for the next one.
                        for (int i = 0; i < permissions.length; i++) {
                            if (!Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                                continue;
                            }

                            // Unregisters before acting, so one result is handled only once.
                            activity.unregisterReceiver(this);
                            // Rechecks the permission directly rather than reading grantResults.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                PermissionCallback callback = LocationPermissions.callbacks.get(callbackRequestCode);
                                // Even when granted, the callback waits on location services being
                                // on; the services dialog does not resume it.
                                if (isLocationEnabled(activity)) {
                                    if (callback != null) {
                                        callback.onGranted();
                                    }
                                } else {
                                    showLocationServicesDialog(activity);
                                }
                            } else {
                                // shouldShowRequestPermissionRationale returns false after the
                                // user chose not to be asked again, so false is treated as
                                // blocked.
                                boolean blocked = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                                showDeniedDialog(activity, blocked, callbackRequestCode);
                            }
                            return;
                        }
                    }

                }, new IntentFilter("permissions_intent")
        );

        (new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own background thread, so the request is moved
                // back to the UI thread.
                activity.runOnUiThread(() -> {
                    ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, requestCode);
                });
            }
        }, 100L);

    }

    private static void showLocationServicesDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<b>" + "ButtonApp Permissions" + "</b>"));
        builder.setMessage("Your Location services are turned off. Android requires location services to be turned on to scan for Bluetooth devices." + "\n\n" +
                "Please turn on Location services and try again.");
        // Settings opens the system location screen; nothing here restarts the request afterwards.
        builder.setPositiveButton("Settings", (dialog, which) -> openLocationSettings(activity, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissServicesDialog(dialog, which));

        builder.show();
    }

    private static void openLocationSettings(Activity activity, DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void dismissServicesDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
