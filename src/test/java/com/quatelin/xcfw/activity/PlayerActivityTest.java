/*
 * Checks PlayerActivity's player in two ways. Given a url extra, the SimpleExoPlayer in
 * live_player_view is prepared from that URI, asked to play and reaches STATE_READY; once the back
 * button finishes the screen and the controller destroys it, the player returns to STATE_IDLE.
 * Opened from the GrGuideActivity menu, which sends no url, no media source is set, play is not
 * requested and a toast appears instead.
 */
package com.quatelin.xcfw.activity;

import android.app.Application;
import android.content.Intent;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.qiming.xcfw.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live play of the stream URL the caller gives. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void givenUrlIsPreparedAndPlayedUntilTheScreenCloses() {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("url", "rtmp://127.0.0.1/live/b42");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        SimpleExoPlayer player = ((SimpleExoPlayerView) activity.findViewById(R.id.live_player_view)).getPlayer();
        assertEquals("rtmp://127.0.0.1/live/b42", player.getMediaSource().getUri().toString());
        assertTrue(player.getPlayWhenReady());
        assertEquals(SimpleExoPlayer.STATE_READY, player.getPlaybackState());

        activity.findViewById(R.id.top_back).performClick();
        assertTrue(activity.isFinishing());
        // Finishing alone is not taken to release the player, so the lifecycle is driven all the
        // way to destroy before the idle state is asserted.
        controller.pause().stop().destroy();
        assertEquals(SimpleExoPlayer.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void menuOpensThePlayerWithoutUrlAndNothingIsPrepared() {
        GrGuideActivity menu = Robolectric.buildActivity(GrGuideActivity.class).setup().get();
        menu.findViewById(R.id.btn_zhibolaliu).performClick();
        // The menu click only records the Intent, and Robolectric never starts it, so the test
        // builds PlayerActivity from that recorded Intent itself.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        SimpleExoPlayer player = ((SimpleExoPlayerView) activity.findViewById(R.id.live_player_view)).getPlayer();
        // Without a url no media source is set at all, so getMediaSource gives null rather than an
        // empty URI.
        assertNull(player.getMediaSource());
        assertFalse(player.getPlayWhenReady());
        assertEquals("没有拉流地址", ShadowToast.getTextOfLatestToast());
    }
}
