/*
 * Tracks the device's latest position. startLocation seeds lastLocation from each available
 * provider's cached fix and then registers this object for updates, and onLocationChanged keeps
 * whichever fix is newest. One instance is kept per application context.
 */
package io.ubt.alaeat.customer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * DeviceLocationHelper 设备定位：有定位权限时监听GPS和网络定位，保存最近一次位置
 */
public class DeviceLocationHelper implements LocationListener {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static DeviceLocationHelper instance;
    private final Context context;
    private final LocationManager locationManager;
    private Location lastLocation;

    private DeviceLocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized DeviceLocationHelper getInstance(Context context) {
        // Compares against the application context, so calls from different activities share one
        // instance; a new instance is made only when the application context differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceLocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 没有定位权限时不做任何事；否则取各定位源最后的位置并在主线程监听位置更新
     */
    public void startLocation() {
        if (!isPermissionGranted()) {
            return;
        }
        for (String provider : PROVIDERS) {
            // Skips providers the device lacks, because requesting updates for an unknown provider
            // throws.
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            // Seeds lastLocation at once with the cached fix; onLocationChanged ignores the null
            // that a provider with no fix returns.
            onLocationChanged(locationManager.getLastKnownLocation(provider));
            // Asks for updates at most every 5000 ms with no minimum distance, delivered on the
            // main looper so that this works from threads without a Looper.
            locationManager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
        }
    }

    /**
     * 最近一次位置，没有时为null
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * GPS或网络定位已打开
     */
    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 已授予精确或大致定位权限
     */
    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the newest fix of all providers.
        if (location != null && (lastLocation == null || location.getTime() >= lastLocation.getTime())) {
            lastLocation = location;
        }
    }

    // Abstract before API 30, so they are implemented for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
