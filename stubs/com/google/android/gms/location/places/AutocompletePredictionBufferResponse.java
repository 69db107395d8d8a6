// Stand-in for Google Places' com.google.android.gms.location.places.AutocompletePredictionBufferResponse.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AutocompletePredictionBufferResponse extends AbstractDataBuffer<AutocompletePrediction> {
    /**
     * Built here from a plain list, which the buffer copies; the Play services buffer wraps a
     * DataHolder instead.
     */
    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions);
    }
}
