// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (not served in that form).
package com.google.android.exoplayer2.extractor;

/** Container formats a media source may read; the stand-in reads none. */
public class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
