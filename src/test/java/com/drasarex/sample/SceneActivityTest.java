/*
 * Robolectric tests that drive SceneActivity through its menu, part panels, video, narration,
 * volume, photo, marker loading, camera setup and an early exit. The zh qualifier means Chinese
 * titles and files under Audio/Chinese and Video/Chinese are expected. setUp copies the model
 * assets under ROOT and gives every MediaPlayer a fake clip, keeping the newest player's shadow in
 * narration; tearDown finishes a live scene and removes what was written. open repeats the menu's
 * path setup and waits for the processing thread. await and awaitPanel poll while running
 * main-looper work, because loading and panel updates land asynchronously.
 */
package com.drasarex.sample;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasarex.R;
import com.drasarex.sdk.camera.CameraSource;
import com.drasarex.sdk.core.HiarqMarkerInfo;
import com.drasarex.sdk.core.NativeInterface;
import com.drasarex.sdk.utils.FileUtil;
import com.drasarex.sdk.view.GameView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.quatelin.xcfw.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AR scene as the menu opens it, after the assets were copied to /sdcard/6dm3/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class SceneActivityTest {
    private static final String ROOT = "/sdcard/6dm3/";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Whether /sdcard existed before the copy, so that tearDown deletes it only if this test
     * created it.
     */
    private boolean hadSdcard;
    /**
     * Shadow of the MediaPlayer created most recently; assertNarrating checks it.
     */
    private ShadowMediaPlayer narration;
    private ActivityController<SceneActivity> controller;
    private SceneActivity scene;

    private interface Check {
        boolean ok();
    }

    @Before
    public void setUp() {
        hadSdcard = new File("/sdcard").exists();
        assertTrue(FileUtil.CopyAssets2SDcard(app, "model", ROOT + "model", true));
        // Every source the scene opens gets a 60000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Each new MediaPlayer replaces narration, so checks always look at the player created
        // last.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                narration = shadow;
            }
        });
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the scene, as
        // leavingBeforeTheMarkersAreLoadedDoesNotCrash does, so the lifecycle is only finished
        // while the scene is still alive.
        if (controller != null && !scene.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Deletes the copied assets and any key files a test wrote under ROOT.
        FileUtils.deleteDirectory(ROOT);
        if (!hadSdcard) {
            new File("/sdcard").delete();
        }
    }

    private void open() throws InterruptedException {
        // as GrGuideActivity's btn_ar does
        NativeInterface.setResourcePath(ROOT + "model/game/");
        SceneActivity.mParam.initWithRootPath(ROOT + "model/");
        // setup runs create, start and resume, so the scene is in the foreground before the wait
        // for marker loading.
        controller = Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)).setup();
        scene = controller.get();
        // The scene counts as open only once processThread exists and is running.
        await(new Check() {
            public boolean ok() {
                return scene.processThread != null && scene.processThread.isAlive();
            }
        });
    }

    private static void await(Check check) throws InterruptedException {
        // At most 500 checks, 10 ms apart (about five seconds), each followed by running queued
        // main-looper work so that posted UI updates land. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !check.ok(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.ok());
    }

    private void awaitPanel(final String title) throws InterruptedException {
        await(new Check() {
            public boolean ok() {
                // Visibility alone is not enough: the same panel view serves every part, so its
                // title must match too.
                return scene.findViewById(R.id.introduction_layout).getVisibility() == View.VISIBLE
                        && title.equals(text(R.id.introduction_title));
            }
        });
    }

    private String text(int id) {
        return ((TextView) scene.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return scene.findViewById(id).getVisibility();
    }

    private void assertNarrating(String file) {
        // Checks both which file the newest player was given and that it is playing.
        assertEquals(DataSource.toDataSource(ROOT + "Audio/Chinese/" + file), narration.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, narration.getState());
    }

    private SimpleExoPlayer video() {
        return ((SimpleExoPlayerView) scene.findViewById(R.id.v_video)).getPlayer();
    }

    @Test
    public void addModelMenuVideoPartPanelCloseMuteShotAndBack() throws Exception {
        open();
        assertEquals(View.VISIBLE, visibility(R.id.scan_layout));
        assertEquals(View.VISIBLE, visibility(R.id.ib_menu));

        // The menu button opens the intro panel with its narration and swaps the scan UI for the
        // menu and the camera button.
        scene.findViewById(R.id.ib_menu).performClick();
        awaitPanel("简介");
        assertNarrating("简介.mp3");
        assertEquals(View.GONE, visibility(R.id.scan_layout));
        assertEquals(View.VISIBLE, visibility(R.id.rg_menu));
        assertEquals(View.VISIBLE, visibility(R.id.ib_camera));

        // The video tab loads its clip from Video/Chinese and plays it straight away.
        scene.findViewById(R.id.rb_reliable).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.video_layout));
        assertEquals("可靠耐用", text(R.id.video_title));
        assertEquals(Uri.parse(ROOT + "Video/Chinese/可靠耐用.mp4"), video().getMediaSource().getUri());
        assertTrue(video().getPlayWhenReady());

        // the engine shows a part (on a device: the user taps it on the model)
        scene.myGLSurfaceView.showEngineUnit(GameView.Unit.Head.ordinal());
        // Showing a part closes the video, drops its media source and checks rb_hide.
        awaitPanel("缸盖");
        assertNarrating("缸盖.mp3");
        assertEquals(View.GONE, visibility(R.id.video_layout));
        assertNull(video().getMediaSource());
        assertTrue(((RadioButton) scene.findViewById(R.id.rb_hide)).isChecked());

        scene.findViewById(R.id.close_introduction).performClick();
        await(new Check() {
            public boolean ok() {
                return visibility(R.id.introduction_layout) == View.GONE;
            }
        });
        // Closing the panel also stops the narration.
        assertEquals(ShadowMediaPlayer.State.STOPPED, narration.getState());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume button mutes the music stream and a second press restores the earlier level:
        // 6, then 0, then 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        scene.findViewById(R.id.ib_volume).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        scene.findViewById(R.id.ib_volume).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        scene.findViewById(R.id.ib_camera).performClick();
        // The shot flag is set on the press, but the picture only arrives through setShotPicture.
        assertTrue(HiARToolkit.getInstance().gameIsShot);
        // the next drawn GL frame hands the shot over
        HiARToolkit.getInstance().activity.setShotPicture(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        assertEquals(View.VISIBLE, visibility(R.id.camera_layout));
        scene.findViewById(R.id.ib_save).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.save_layout));
        assertEquals("照片已保存到相册", text(R.id.save_tv));
        // Exactly one non-empty file must land in the public Pictures folder.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        scene.findViewById(R.id.save_btn).performClick();
        assertEquals(View.GONE, visibility(R.id.camera_layout));

        // back removes the model and brings back the scan UI; back again leaves
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        scene.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, visibility(R.id.scan_layout));
        assertEquals(View.GONE, visibility(R.id.rg_menu));
        assertFalse(scene.isFinishing());
        scene.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(scene.isFinishing());
    }

    @Test
    public void onlyListedDbKeysAreLoadedAndMarkerNamesRouteTheScene() throws Exception {
        // Two extra key files go into model/key before open loads the markers. Afterwards only the
        // engine marker sits at index 0 and index 1 returns -1, so neither extra file became a
        // marker.
        write(ROOT + "model/key/other.db", "HIARQ-KEY 1.0.0\nOTHER POSTER\n");
        write(ROOT + "model/key/engine.txt", "HIARQ-KEY 1.0.0\nENGINE TEXT\n");
        open();
        HiarqMarkerInfo info = new HiarqMarkerInfo();
        assertEquals(0, NativeInterface.hiarqGetMarkerInfo(scene.gallery, 0, info));
        assertEquals("engine", info.name);
        assertEquals(-1, NativeInterface.hiarqGetMarkerInfo(scene.gallery, 1, info));

        // a camera frame showing the engine poster
        scene.processRunnable.onNewFrame("..6DM3 ENGINE POSTER..".getBytes("UTF-8"), 4, 4);
        // Recognition opens the intro panel and hides the scanning view.
        awaitPanel("简介");
        assertEquals(View.GONE, visibility(R.id.scanView));

        // Marker names also route the scene directly: video5 selects rb_green and plays its clip,
        // and cylinder opens its part panel with narration.
        scene.showModel("video5", true);
        assertTrue(((RadioButton) scene.findViewById(R.id.rb_green)).isChecked());
        assertEquals(Uri.parse(ROOT + "Video/Chinese/绿色环保.mp4"), video().getMediaSource().getUri());

        scene.showModel("cylinder", true);
        awaitPanel("气缸盖罩");
        assertNarrating("气缸盖罩.mp3");

        // The panel is closed first, so the unknown-name check below proves showModel did not
        // reopen it; an unknown name only leaves the menu showing.
        scene.findViewById(R.id.close_introduction).performClick();
        await(new Check() {
            public boolean ok() {
                return visibility(R.id.introduction_layout) == View.GONE;
            }
        });
        scene.showModel("unknown", true);
        assertEquals(View.VISIBLE, visibility(R.id.rg_menu));
        assertEquals(View.GONE, visibility(R.id.introduction_layout));
        assertEquals(View.GONE, visibility(R.id.video_layout));
    }

    @Test
    public void cameraSetupAndScanningAfterTheBackground() throws Exception {
        open();
        // the first surface change picks the engine's preview size
        CameraSource.Instance().openCamera(1);
        ((GLSurfaceView.Renderer) scene.myGLSurfaceView.getProcessListener()).onSurfaceChanged(null, 480, 800);
        // The camera is closed before the pause, stop, restart, start and resume cycle, and
        // scanning must still turn a frame into the intro panel afterwards.
        CameraSource.Instance().closeCamera();
        controller.pause().stop().restart().start().resume();
        scene.processRunnable.onNewFrame("..6DM3 ENGINE POSTER..".getBytes("UTF-8"), 4, 4);
        awaitPanel("简介");
    }

    @Test
    public void leavingBeforeTheMarkersAreLoadedDoesNotCrash() throws Exception {
        final ArrayList<Runnable> loads = new ArrayList<Runnable>();
        // Background tasks are collected instead of run, so the activity can be destroyed while
        // marker loading is still pending.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                loads.add(task);
            }
        });
        SceneActivity.mParam.initWithRootPath(ROOT + "model/");
        controller = Robolectric.buildActivity(SceneActivity.class).setup();
        scene = controller.get();
        controller.pause().stop().destroy();
        // The held load runs only after destroy, and processThread stays null, so a load that
        // finishes late starts no processing.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scene.processThread);
    }

    /**
     * Writes UTF-8 text and replaces any file at path; the folder must already exist.
     */
    private static void write(String path, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
