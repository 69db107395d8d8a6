// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not served in that form).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Opens files, assets and http streams for a media source, sending the given user agent. */
public class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context;
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
