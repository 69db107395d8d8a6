// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (a type only: the app
// passes none).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
}
