/*
 * Keeps a lazily created shared instance that checks location permissions.
 */
package com.weather.forecast.radar.today.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance;

    /**
     * Creates the instance on the first call and returns that same one on later calls.
     */
    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int checkLocationFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int checkLocationCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return checkLocationFine == PackageManager.PERMISSION_GRANTED
                && checkLocationCoarse == PackageManager.PERMISSION_GRANTED;
    }
}
