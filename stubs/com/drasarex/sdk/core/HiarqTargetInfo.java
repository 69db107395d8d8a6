// Stand-in for the AR SDK's com.drasarex.sdk.core.HiarqTargetInfo (SDK not available).
package com.drasarex.sdk.core;

/** A marker found in a camera frame: its index in the gallery. */
public class HiarqTargetInfo {
    public int markerIndex = -1;
}
