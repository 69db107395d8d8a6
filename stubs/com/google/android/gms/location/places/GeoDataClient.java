// Stand-in for Google Places' com.google.android.gms.location.places.GeoDataClient.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import placedata.PlaceData;

/**
 * Autocomplete and place details over the place-data file (placedata.PlaceData, shared with the
 * AMap search replacement). The answers reach the task's listeners on the main thread.
 */
public class GeoDataClient {
    GeoDataClient() {
    }

    /** A prediction for each place whose name or address holds the query; bounds and filter are not applied. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                 AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (PlaceData.Entry e : PlaceData.search(query, null, 0, 0, 0)) {
            predictions.add(new AutocompletePrediction(e.id, e.name, e.address));
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    /** The places with these ids; unknown ids are left out. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> places = new ArrayList<>();
        for (String id : placeIds) {
            PlaceData.Entry e = PlaceData.byId(id);
            if (e != null) {
                places.add(new Place(e));
            }
        }
        return Tasks.forResult(new PlaceBufferResponse(places));
    }
}
