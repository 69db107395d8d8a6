// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.DefaultLoadControl (not served in that form).
package com.google.android.exoplayer2;

/**
 * Buffering policy of the player. The stand-in player loads nothing, so it holds no settings.
 */
public class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}
