// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (not served in that form).
package com.google.android.exoplayer2.upstream;

/** Estimates the network bandwidth; the stand-in measures nothing. */
public class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
