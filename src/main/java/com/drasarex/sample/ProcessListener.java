package com.drasarex.sample;

import com.drasarex.sdk.core.HiarqTargetInfo;

/** Told what the recognition engine finds in the camera frames. */
public interface ProcessListener {
    /** A marker came into view. */
    void onRecognized(HiarqTargetInfo info);

    /** The marker seen in the last frame is still in view. */
    void onTracking(HiarqTargetInfo info);

    /** The marker seen before is gone. */
    void onLost(HiarqTargetInfo info);
}
