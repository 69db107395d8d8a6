/*
 * Checks each given permission and requests only the ungranted ones in a single request under
 * REQUEST_CODE, so the caller's onRequestPermissionsResult sees code 100; when all are already
 * granted nothing is requested and no result arrives.
 */
package com.quatelin.xcfw.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the given permissions that are not granted yet, in one request.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 100;

    public static void checkPermission(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
