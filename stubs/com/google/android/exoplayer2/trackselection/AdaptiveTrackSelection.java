// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (not served in that form).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {

    /** Picks tracks by the measured bandwidth. */
    public static final class Factory {
        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
