// Stand-in for Google Places' com.google.android.gms.location.places.AutocompletePrediction.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/** One suggestion: the place's id, its name (primary text) and its address (secondary text); styles are not applied. */
public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
    }

    /** A copy that stays usable after its buffer is released. */
    public AutocompletePrediction freeze() {
        return new AutocompletePrediction(placeId, primaryText, secondaryText);
    }
}
