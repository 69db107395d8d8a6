// Stand-in for the AR SDK's com.drasarex.sdk.core.HiarqMarkerInfo (SDK not available).
package com.drasarex.sdk.core;

/** A marker of a gallery, filled by NativeInterface.hiarqGetMarkerInfo. */
public class HiarqMarkerInfo {
    public String name;
}
