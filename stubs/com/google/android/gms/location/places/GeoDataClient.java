// Stand-in for Google Places' com.google.android.gms.location.places.GeoDataClient.
package com.google.android.gms.location.places;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import placedata.PlaceData;

/**
 * Keyword look-up over the place-data file (placedata.PlaceData, shared with the AMap search
 * replacement). The real client gets there through autocomplete predictions and place ids; this
 * stand-in offers the one call its caller needs. The answer reaches the task's listeners on the
 * main thread.
 */
public class GeoDataClient {
    GeoDataClient() {
    }

    /** Places whose name or address holds the query, anywhere. */
    public Task<List<Place>> searchByText(String query) {
        List<Place> places = new ArrayList<>();
        for (PlaceData.Entry e : PlaceData.search(query, null, 0, 0, 0)) {
            places.add(new Place(e));
        }
        return Tasks.forResult(places);
    }
}
