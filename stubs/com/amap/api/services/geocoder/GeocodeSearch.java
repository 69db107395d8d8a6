// Stand-in for AMap search's com.amap.api.services.geocoder.GeocodeSearch. The AMap servers can't
// be reached here: addresses come from the place-data file placedata/places.json (placedata.PlaceData).
package com.amap.api.services.geocoder;

import android.content.Context;

import placedata.PlaceData;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public GeocodeSearch(Context context) {
    }

    /** The address of the place nearest to the query's point within its radius; null when there is none. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        PlaceData.Entry e = PlaceData.nearest(query.point.getLatitude(), query.point.getLongitude(), query.radius);
        return e == null ? null : new RegeocodeAddress(e.address + e.name, e.city, e.cityCode);
    }
}
