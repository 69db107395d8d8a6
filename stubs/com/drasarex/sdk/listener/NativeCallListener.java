// Stand-in for the AR SDK's com.drasarex.sdk.listener.NativeCallListener (SDK not available).
package com.drasarex.sdk.listener;

/** Told which part (GameView.Unit ordinal) the 3D engine shows. */
public interface NativeCallListener {
    void showUnit(int unit);
}
