// Stand-in for Google Places' com.google.android.gms.location.places.PlaceDetectionClient. The app
// only asks for the client; it calls none of its members.
package com.google.android.gms.location.places;

public class PlaceDetectionClient {
    PlaceDetectionClient() {
    }
}
