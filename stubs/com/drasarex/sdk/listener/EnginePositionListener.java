// Stand-in for the AR SDK's com.drasarex.sdk.listener.EnginePositionListener (SDK not available).
package com.drasarex.sdk.listener;

/** Told each frame whether the model is in the camera view and its direction from the view. */
public interface EnginePositionListener {
    void engine2Camera(boolean inCamera, float[] euler);
}
