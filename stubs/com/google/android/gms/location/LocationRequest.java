// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 3600000;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Updates come from GPS at the set interval, so the fastest rate changes nothing here. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Updates always come from GPS here, the high-accuracy source. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
