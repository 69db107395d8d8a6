// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest.
package com.google.android.gms.location;

/** Every request here needs the GPS provider, whatever its location requests ask. */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
