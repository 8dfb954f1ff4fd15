package com.zenteno.cbdmall.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The device's position from Android's LocationManager. Without the location permission it asks
 * for it (when the context is a screen) and reports nothing; with it, it reports the last known
 * position of the GPS or network provider at once, or else the first fix of an enabled provider.
 * onLocationResult is called once per getLngAndLat; OnLocationChange gets a fix that had to be
 * waited for, just before it.
 */
public class LocationUtils {

    public static final int REQUEST_LOCATION_PERMISSION = 1001;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;

    private LocationUtils(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A helper bound to the given screen, which is asked for the permission when it is missing. */
    public static LocationUtils getInstance(Context context) {
        return new LocationUtils(context);
    }

    public void getLngAndLat(final OnLocationResultListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
            ToastUtils.showToast(context, "请允许定位权限后重试");
            return;
        }
        String enabled = null;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    listener.onLocationResult(last);
                    return;
                }
                if (enabled == null) {
                    enabled = provider;
                }
            }
        }
        if (enabled == null) {
            ToastUtils.showToast(context, "请打开定位服务");
            return;
        }
        locationManager.requestLocationUpdates(enabled, 0, 0, new LocationListener() {
            private boolean reported;

            @Override
            public void onLocationChanged(Location location) {
                // Fixes already on their way when the first one removes the listener are dropped.
                locationManager.removeUpdates(this);
                if (reported) {
                    return;
                }
                reported = true;
                listener.OnLocationChange(location);
                listener.onLocationResult(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    public interface OnLocationResultListener {
        /** The position found for this request. */
        void onLocationResult(Location location);

        /** A fix that arrived while waiting for the position. */
        void OnLocationChange(Location location);
    }
}
