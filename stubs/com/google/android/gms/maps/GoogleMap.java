// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: it keeps what it is given. How a run reads it back:
 * <pre>
 *   SupportMapFragment f = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
 *   f.getMapAsync(new OnMapReadyCallback() { public void onMapReady(GoogleMap m) { map[0] = m; } });
 *   shadowOf(Looper.getMainLooper()).idle();          // the map is handed over after getMapAsync returns
 *   map[0].getPolylines()       // lines drawn since the last clear(): getPoints(), getColor(), getWidth()
 *   map[0].getMarkers()         // markers since the last clear(): getPosition()
 *   map[0].getCameraPosition()  // target and zoom after animateCamera (moves are instant)
 *   map[0].getMapType(), isMyLocationEnabled(), getUiSettings()
 *   map[0].performMapClick(latLng)  // a tap: calls the OnMapClickListener that was set, if any
 * </pre>
 * One fragment has one map, so the test gets the same object as the activity.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        polylines.clear();
        markers.clear();
    }

    /** The move is instant here. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    // ---- read-back for runs without a screen (not in the real GoogleMap) ----

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void performMapClick(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }
}
