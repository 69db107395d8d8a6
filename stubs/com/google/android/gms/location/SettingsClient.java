// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The settings are met while the GPS provider is on; otherwise the fix is the location settings screen. */
public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ResolvableApiException("GPS is off",
                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
