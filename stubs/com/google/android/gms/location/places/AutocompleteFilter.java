// Stand-in for Google Places' com.google.android.gms.location.places.AutocompleteFilter (a type only:
// the app passes none).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
