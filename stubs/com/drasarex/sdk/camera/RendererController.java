// Stand-in for the AR SDK's camera background renderer com.drasarex.sdk.camera.RendererController (SDK not available).
package com.drasarex.sdk.camera;

import android.opengl.GLES20;

/** Draws the background of the AR view; the plain stand-in clears it to black. */
public class RendererController {
    private static final RendererController INSTANCE = new RendererController();
    private int screenWidth, screenHeight;

    public static RendererController Instance() {
        return INSTANCE;
    }

    public void init() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    public void configScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void drawVideoBackground() {
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
