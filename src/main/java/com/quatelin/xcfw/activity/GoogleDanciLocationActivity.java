/*
 * Reuses the parent's layout, permission check and showLocation, and replaces only startLocation,
 * which the parent's onCreate calls once permission is granted. The fused client is asked for
 * high-accuracy updates every second. The first non-null location removes the updates and is
 * shown, so the screen still shows one fix.
 */
package com.quatelin.xcfw.activity;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.qiming.xcfw.test.R;

/**
 * 谷歌单次定位: GaoDeDanCiLocationActivity's screen, with its one fix from FusedLocationProviderClient.
 */
public class GoogleDanciLocationActivity extends GaoDeDanCiLocationActivity {
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent already set its own header in super.onCreate; this call replaces it.
        setHeader(getString(R.string.btn_google_danci_location));
    }

    @Override
    protected void startLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    showLocation(location.getLongitude(), location.getLatitude(), location.getTime());
                }
            }
        };
        // A null looper makes the callback run on the calling thread's looper, here the main
        // thread.
        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
    }

    @Override
    protected void onDestroy() {
        // The parent's Gaode client is never created here, so its cleanup is skipped. Removing
        // updates stops a request that is still waiting for its first fix.
        super.onDestroy();
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }
}
