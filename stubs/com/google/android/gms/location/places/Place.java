// Stand-in for Google Places' com.google.android.gms.location.places.Place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import placedata.PlaceData;

public final class Place {
    private final PlaceData.Entry entry;

    Place(PlaceData.Entry entry) {
        this.entry = entry;
    }

    public CharSequence getName() {
        return entry.name;
    }

    public CharSequence getAddress() {
        return entry.address;
    }

    public LatLng getLatLng() {
        return new LatLng(entry.latitude, entry.longitude);
    }
}
