// Stand-in for the AR SDK's com.drasarex.sdk.core.HiarqCameraCalib (SDK not available).
package com.drasarex.sdk.core;

/** Camera intrinsics in pixels: focal lengths and principal point. */
public class HiarqCameraCalib {
    public float fx;
    public float fy;
    public float cx;
    public float cy;
}
