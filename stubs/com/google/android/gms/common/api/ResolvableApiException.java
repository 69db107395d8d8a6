// Stand-in for Google Play services' com.google.android.gms.common.api.ResolvableApiException.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * A failure the user can fix on a system screen. Here the fix is always the location settings
 * screen, opened for a result as the real resolution dialog is.
 */
public class ResolvableApiException extends Exception {
    private final String action;

    public ResolvableApiException(String message, String action) {
        super(message);
        this.action = action;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(action), requestCode);
    }
}
