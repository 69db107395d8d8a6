// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.MediaSource (not served in that form).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Something a player can be prepared with. */
public interface MediaSource {

    Uri getUri();
}
