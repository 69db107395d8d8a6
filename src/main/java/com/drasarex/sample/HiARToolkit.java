package com.drasarex.sample;

import android.graphics.Bitmap;

/**
 * Shared state of the AR scene: the recognition data, the open scene, and the screenshot handed
 * from the GL thread (gameIsShot asks the next frame for it).
 */
public class HiARToolkit {
    private static HiARToolkit instance;

    public HiARSDKState state;
    public SceneActivity activity;
    public volatile boolean gameIsShot = false;
    public Bitmap gameBitmap;

    public static synchronized HiARToolkit getInstance() {
        if (instance == null) {
            instance = new HiARToolkit();
        }
        return instance;
    }

    public void destroy() {
        activity = null;
        gameIsShot = false;
        if (gameBitmap != null) {
            gameBitmap.recycle();
            gameBitmap = null;
        }
    }
}
