package com.drasarex.sample;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** Screen set-up of the AR scene. */
public class Util {
    private static final Util INSTANCE = new Util();
    private int screenWidth;
    private int screenHeight;

    public static Util Instance() {
        return INSTANCE;
    }

    /** The camera view and the engine work in portrait. */
    public void configOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Size of the GL surface, kept as it changes. */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
