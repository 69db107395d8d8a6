// Stand-in for the AR SDK's narration player com.drasarex.sdk.utils.MediaPlayerInstance (SDK not available).
package com.drasarex.sdk.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/** One android.media.MediaPlayer shared by the app: playing a file stops the one before. */
public class MediaPlayerInstance {
    private static final String TAG = "MediaPlayerInstance";
    private static final MediaPlayerInstance INSTANCE = new MediaPlayerInstance();
    private MediaPlayer player;

    public static MediaPlayerInstance getInstance() {
        return INSTANCE;
    }

    public synchronized void startWithSource(Context context, String path) {
        if (player == null) {
            player = new MediaPlayer();
        }
        player.reset();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // a missing or unreadable file: nothing plays
            Log.e(TAG, "cannot play " + path, e);
            player.reset();
        }
    }

    public synchronized void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public synchronized void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
