/*
 * Plays the stream address from the url extra in an ExoPlayer shown in a SimpleExoPlayerView and
 * starts playback on its own. The player is created and attached in onCreate and released in
 * onDestroy.
 */
package com.quatelin.xcfw.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.qiming.xcfw.test.R;

/**
 * 视频拉流：播放传入的直播地址（extra "url"）
 */
public class PlayerActivity extends GrBaseActivity {
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer exoPlayer;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        setHeader(getString(R.string.live_player_title));
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.live_player_view);
        url = getIntent().getStringExtra("url");

        // One bandwidth meter feeds both the adaptive track selector and the data source factory,
        // so the measured download speed drives the choice of track.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        // The player is attached and the controls hidden before the url check, so even without a
        // url the view holds an idle player, which onDestroy releases.
        simpleExoPlayerView.setPlayer(exoPlayer);
        simpleExoPlayerView.hideController();
        // 没有拉流地址时只提示，不准备播放
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.live_player_no_url, Toast.LENGTH_SHORT).show();
            return;
        }
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                Util.getUserAgent(this, "xcfw"), bandwidthMeter);
        // The null event handler and listener mean no load events are reported to this activity.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(url),
                dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        exoPlayer.prepare(videoSource);
        // Playback begins once enough is buffered; prepare alone would leave the player paused.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            // Nulled so the check above runs stop and release at most once.
            exoPlayer = null;
        }
    }
}
