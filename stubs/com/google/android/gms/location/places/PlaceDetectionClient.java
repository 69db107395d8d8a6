// Stand-in for Google Places' com.google.android.gms.location.places.PlaceDetectionClient.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import placedata.PlaceData;

/**
 * Finds the place at a point from the place-data file (placedata.PlaceData, shared with the AMap
 * search replacement); the real client detects the place around the device. The answer reaches
 * the task's listeners on the main thread.
 */
public class PlaceDetectionClient {
    PlaceDetectionClient() {
    }

    /** The place nearest to the point within radius metres; the result is null when there is none. */
    public Task<Place> getNearestPlace(LatLng point, float radius) {
        PlaceData.Entry e = PlaceData.nearest(point.latitude, point.longitude, radius);
        return Tasks.forResult(e == null ? null : new Place(e));
    }
}
