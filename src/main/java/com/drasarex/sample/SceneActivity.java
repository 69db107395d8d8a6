/*
 * Runs the augmented-reality scene: a full-screen layout of controls sits above a game view that
 * draws the engine model, and a background thread runs recognition on native handles created in
 * onCreate. That thread is created in onCreate but only started by AddModelTask after the marker
 * files have been added to the gallery. The recognition and rendering side reports back through
 * the registered listener callbacks (showModel, showUnit, engine2Camera), and each callback posts
 * its UI changes with runOnUiThread. Radio buttons play feature videos through ExoPlayer, while
 * unit selections play narration through the shared MediaPlayerInstance. The lan field, set once
 * from the device locale, picks English or Chinese text, audio and video throughout.
 */
package com.drasarex.sample;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.drasarex.R;
import com.drasarex.sample.widget.CircleWaveView;
import com.drasarex.sdk.camera.CameraSource;
import com.drasarex.sdk.core.HiarqVersion;
import com.drasarex.sdk.core.NativeInterface;
import com.drasarex.sdk.listener.EnginePositionListener;
import com.drasarex.sdk.listener.ListenerManager;
import com.drasarex.sdk.listener.ModelShowListener;
import com.drasarex.sdk.listener.NativeCallListener;
import com.drasarex.sdk.utils.BitmapUtil;
import com.drasarex.sdk.utils.MathUtil;
import com.drasarex.sdk.utils.MediaPlayerInstance;
import com.drasarex.sdk.view.GameView;
import com.drasarex.sdk.view.ScanView;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class SceneActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, NativeCallListener, EnginePositionListener, ModelShowListener {
    /**
     * Language switch read by every text, audio and video choice: 1 selects the English resources
     * and files, 0 the Chinese ones. It is set in initChoiceDialog, which runs during onCreate
     * before any menu, dialog or playback uses it.
     */
    private int lan = 0;
    private TextView videoTitle, introductionContent, scanText1, saveTv, introductionTitle, tvVideoTitle;
    private RadioGroup rg_menu;
    private ImageView iv_camera, arrow, mascot, closeIntroduction, logo;
    private ImageButton resetBtn, ib_camera, ib_menu, ibCloseVideo, ib_volume, ib_save;
    private RadioButton rb_economy, rb_quality, rb_guard, rb_oil, rb_green, rb_hide;
    private FrameLayout introductionLayout, videoLayout, topLayout, resetLayout;
    private Bitmap saveBitmap;
    private RelativeLayout saveLayout;
    private Button saveBtn;
    CameraSource cameraSource;
    GameView myGLSurfaceView;
    private CircleWaveView resetView;
    /**
     * soundOpen tracks the mute toggle on ib_volume. showReset is true only while a model is
     * loaded: showModel sets it and goBack clears it, and engine2Camera shows the reset prompt
     * only while it is set.
     */
    private boolean soundOpen = true, showReset = false;
    private Handler mainHandler;
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;
    private DefaultDataSourceFactory dataSourceFactory;
    private DefaultExtractorsFactory extractorsFactory;
    private AudioManager audioManager;
    /**
     * Stream volume restored by openVolume. closeVolume and the volume keys overwrite it with the
     * live level, so 4 is used only if sound is turned back on before anything has read the real
     * volume.
     */
    private int currentVolume = 4;
    /**
     * Static state object handed to the toolkit in onCreate; AddModelTask later reads the key
     * directory and key set through toolkit.state, which is this same object.
     */
    public static HiARSDKState mParam = new HiARSDKState();
    private LinearLayout scanLayout, cameraLayout;
    FrameLayout frameLayout;
    private ScanView scanView;
    private ObjectAnimator alpha, move;
    /**
     * processRunnable does the recognition work and processThread runs it. The thread is started
     * only in AddModelTask.onPostExecute, and onDestroy sets processThread to null so that a late
     * onPostExecute does not start it.
     */
    ProcessRunnable processRunnable;
    private HiARToolkit toolkit;
    Thread processThread;
    /**
     * isReady becomes true once the processing thread has been started, and goBack resumes
     * recognition only after that. lastState holds the last inCamera value that engine2Camera
     * acted on.
     */
    private boolean isReady, lastState = true;
    /**
     * Media roots under external storage; callers append an English/ or Chinese/ subfolder and a
     * file name, for example audioPath + "English/Camshaft.mp3".
     */
    private String videoPath = "/sdcard/6dm3" + File.separator + "Video" + File.separator;
    private String audioPath = "/sdcard/6dm3" + File.separator + "Audio" + File.separator;

    /**
     * Native handles: hiar comes from hiarqCreate and gallery from hiarqGetGallery(hiar). Both are
     * passed to the GameView and ProcessRunnable, and gallery also to hiarqAddMarker.
     */
    long hiar, gallery;

    /**
     * Setup order matters here: views must be bound before the player and the language setup use
     * them, and the processing thread must exist before AddModelTask can start it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The XML layout is set first; the game view added later by addContentView therefore
        // stacks above it until topLayout is brought to the front.
        setContentView(R.layout.activity_scene);
        //获取手机的音量服务
        audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        topLayout = (FrameLayout) findViewById(R.id.topLayout);
        // initView must come before initExoPlayer, which uses simpleExoPlayerView, and before
        // initChoiceDialog, which uses logo, scanView and the scan views.
        initView();
        initExoPlayer();

        toolkit = HiARToolkit.getInstance();
        toolkit.state = mParam;
        toolkit.activity = this;
        cameraSource = CameraSource.Instance();
        // The same two handles go to the game view, to the processing runnable and, through the
        // gallery, to marker loading.
        hiar = NativeInterface.hiarqCreate();
        gallery = NativeInterface.hiarqGetGallery(hiar);

        myGLSurfaceView = new GameView(this);
        myGLSurfaceView.setGalleryCptr(gallery);
        myGLSurfaceView.setHiarCPtr(hiar);

        // The game view fills a new FrameLayout that is added on top of the content view.
        frameLayout = new FrameLayout(this);
        frameLayout.addView(myGLSurfaceView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(frameLayout, params);
        // Brings the control layer back above the game view, so buttons and menus stay visible and
        // can be touched.
        topLayout.bringToFront();
        // Chooses the language and starts the scan hint animations; this must run before showModel
        // or onDestroy touch alpha and move.
        initChoiceDialog();

        // The runnable feeds results to the game view's process listener. Its thread is created
        // here but not started until marker loading finishes.
        processRunnable = new ProcessRunnable(hiar, gallery, myGLSurfaceView.getProcessListener());
        processThread = new Thread(processRunnable);
        new AddModelTask().execute();
        Util.Instance().configOrientation(this);
        // These registrations are undone in onDestroy, so the listener manager drops this activity
        // when it goes away.
        ListenerManager.getInstance().addNativeCallListener(this);
        ListenerManager.getInstance().addEnginePositionListener(this);
        ListenerManager.getInstance().addModelShowListener(this);
    }

    /**
     * Builds the player and the factories that startVideo reuses for every clip, so it must run
     * before any video starts.
     */
    private void initExoPlayer() {
        simpleExoPlayerView.requestFocus();//获取焦点
        mainHandler = new Handler();//主线程的handler
        //使用带宽
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeterA);
        DefaultTrackSelector videoTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        new DefaultLoadControl();
        // The player is built with the application context rather than this activity.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), videoTrackSelector);
        simpleExoPlayerView.setPlayer(exoPlayer);
        simpleExoPlayerView.hideController();
        // A second bandwidth meter goes to the data source factory; the one above only feeds
        // adaptive track selection.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), com.google.android.exoplayer2.util.Util.getUserAgent(this, "demo.example.a6dm3"), bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();
    }

    //初始化控制菜单
    private void initMenu() {
        // Shows the feature menu and relabels its five buttons in the current language: 9 sp text
        // for English and 12 for Chinese.
        rg_menu.setVisibility(View.VISIBLE);
        if (lan == 1) {
            rb_economy.setTextSize(9);
            rb_economy.setText(R.string.economy_en);
            rb_guard.setTextSize(9);
            rb_guard.setText(R.string.guard_en);
            rb_quality.setTextSize(9);
            rb_quality.setText(R.string.quality_en);
            rb_oil.setTextSize(9);
            rb_oil.setText(R.string.oil_en);
            rb_green.setTextSize(9);
            rb_green.setText(R.string.green_en);
        } else {
            rb_economy.setTextSize(12);
            rb_economy.setText(R.string.economy_cn);
            rb_guard.setTextSize(12);
            rb_guard.setText(R.string.guard_cn);
            rb_quality.setTextSize(12);
            rb_quality.setText(R.string.quality_cn);
            rb_oil.setTextSize(12);
            rb_oil.setText(R.string.oil_cn);
            // Unlike its neighbours, this label is sized in dip rather than the default scaled
            // pixels, so it does not follow the user's font-size setting.
            rb_green.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            rb_green.setText(R.string.green_cn);
        }
    }

    /**
     * Receives a GameView.Unit ordinal and switches the UI to match. Each branch posts its work
     * with runOnUiThread, which runs at once when already on the UI thread and otherwise queues it
     * there. Ordinals that match no branch change nothing.
     */
    @Override
    public void showUnit(int unit) {
        // The default unit closes the introduction panel and stops narration; a running video is
        // left alone.
        if (unit == GameView.Unit.Default.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    introductionLayout.setVisibility(View.GONE);
                    MediaPlayerInstance.getInstance().stop();
                }
            });
        } else if (unit == GameView.Unit.Oil.ordinal()) {
            // Each part branch follows the same pattern: stop any video, clear the menu selection,
            // play the part's narration in the current language, then show its text panel.
            // showIntroductionPop picks its text by the raw ordinal, so the case numbers there
            // must follow the order of GameView.Unit.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Fuel Supply System.mp3" : audioPath
                            + "Chinese/供油系统.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.Head.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Cylinder Head.mp3" : audioPath
                            + "Chinese/缸盖.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.Cam.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Camshaft.mp3" : audioPath
                            + "Chinese/凸轮轴.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.Link.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Connecting rod.mp3" : audioPath
                            + "Chinese/连杆_轴瓦.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.Piston.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Steel piston.mp3" : audioPath
                            + "Chinese/钢活塞.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.Cylinder.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Cylinder Cover.mp3" : audioPath
                            + "Chinese/气缸盖罩.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.Cold.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Cooling Lubrication System.mp3" : audioPath
                            + "Chinese/冷却润滑.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.Light.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/Light-weight Design.mp3" : audioPath
                            + "Chinese/轻量化.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });

        } else if (unit == GameView.Unit.FCB.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    rb_hide.setChecked(true);
                    String audio = lan == 1 ? audioPath
                            + "English/FCB Independent Rocker Arm Brake.mp3" : audioPath
                            + "Chinese/FCB独立摇臂制动.mp3";
                    playAudio(audio);
                    showIntroductionPop(unit);
                }
            });
        }
    }

    /**
     * Called with whether the engine is in the camera view and a direction vector. It toggles the
     * reset prompt on state changes and moves the off-screen arrow to the edge of the view,
     * pointing toward the engine.
     */
    @Override
    public void engine2Camera(final boolean inCamera, final float[] euler) {
        // Entering camera view hides the reset prompt once on the transition. lastState is only
        // updated on the engine's thread, before the hide is posted.
        if (inCamera && lastState != inCamera){
            lastState = inCamera;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetLayout.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                }
            });
        }
        // While out of view, the reset prompt and arrow are shown and the wave animation is
        // re-initialised on every callback, but only after a model has been loaded.
        if(!inCamera) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showReset) {
                        resetLayout.setVisibility(View.VISIBLE);
                        arrow.setVisibility(View.VISIBLE);
                        resetView.init(getApplicationContext());
                    }
                }
            });
            if(lastState != inCamera){
                lastState = inCamera;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Angle of the direction measured from the y component, so (0, 1) gives 0 and (1,
                // 1) gives pi/4, which is 45 degrees of arrow rotation.
                double ratio = (float) Math.atan2(euler[0], euler[1]);
                arrow.setRotation((float)MathUtil.radianToDegree(ratio));
               // Half the free travel on each axis. On a 1080x1920 view with a 100x100 arrow this
               // is maxX 490 and maxY 910; the integer divisions drop odd pixels.
               float maxX = myGLSurfaceView.getWidth() / 2 - arrow.getWidth() / 2;
                float maxY = myGLSurfaceView.getHeight() / 2 - arrow.getHeight() / 2;
                // First, place the arrow on the top or bottom edge and slide it sideways by
                // tan(angle). For (1, 1): y = -910 and x = tan(45°) * 910 = 910.
                float y = (euler[1] > 0 ? -1 : 1) * maxY;
                float x = (euler[1] > 0 ? 1 : -1) * (float) Math.tan(ratio) * maxY;
                // If that would pass a side edge, clamp to the side edge instead and slide
                // vertically. For (1, 1): x = 490 and y = -490 / tan(45°) = -490.
                if (Math.abs(x) > maxX){
                    y = (euler[0] > 0 ? -1 : 1) * maxX / (float) Math.tan(ratio);
                    x = (euler[0] > 0 ? 1 : -1) * maxX;
                }
                // Offsets are relative to the centre, so (1, 1) ends at X 980 and Y 420, on the
                // right edge; for (0, 1) the arrow ends at X 490 and Y 0, top centre.
                arrow.setX(maxX + x);
                arrow.setY(maxY + y);
            }
        });
    }

    /**
     * Shows a captured frame in the preview panel and keeps it for the save button; onDestroy
     * recycles the kept bitmap.
     */
    public void setShotPicture(Bitmap bitmap) {
        iv_camera.setImageBitmap(bitmap);
        saveBitmap = bitmap;
        cameraLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a loaded model identified by a string index. Calls with load false are ignored, and
     * indexes that match no branch only switch the screen to model mode.
     */
    @Override
    public void showModel(final String index, final boolean load) {
        if (load) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Leaves scan mode: the scan hints and the add button are hidden, and the
                    // feature menu, camera and volume buttons are shown.
                    initMenu();
                    scanLayout.setVisibility(View.GONE);
                    scanView.setVisibility(View.GONE);
                    ib_menu.setVisibility(View.GONE);
                    ib_camera.setVisibility(View.VISIBLE);
                    rg_menu.setVisibility(View.VISIBLE);
                    ib_volume.setVisibility(View.VISIBLE);

                    showReset = true;
                    // "engine" starts the general introduction. The video indexes check a menu
                    // button, so onCheckedChanged plays the clip, and the part names select that
                    // unit in the game view.
                    if (index.equals("engine")) {
                        showTipsDialog();
                        scanView.setVisibility(View.GONE);
                        scanLayout.setVisibility(View.GONE);
                    } else if (index.equals("video1")){
                        rb_economy.setChecked(true);
                    } else if (index.equals("video2")){
                        rb_quality.setChecked(true);
                    } else if (index.equals("video3")){
                        rb_oil.setChecked(true);
                    } else if (index.equals("video4")){
                        rb_guard.setChecked(true);
                    } else if (index.equals("video5")){
                        rb_green.setChecked(true);
                    } else if (index.equals("cam")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Cam.ordinal());
                    }
                    else if (index.equals("cold")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Cold.ordinal());
                    }
                    else if (index.equals("cylinder")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Cylinder.ordinal());
                    }
                    else if (index.equals("head")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Head.ordinal());
                    }
                    else if (index.equals("light")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Light.ordinal());
                    }
                    else if (index.equals("link")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Link.ordinal());
                    }
                    else if (index.equals("oil")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Oil.ordinal());
                    }
                    else if (index.equals("piston")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.Piston.ordinal());
                    }
                    else if (index.equals("fcb")){
                        myGLSurfaceView.showEngineUnit(GameView.Unit.FCB.ordinal());
                    }
                }
            });
        }
    }

    /**
     * Strips the text after the last dot: "car.v2.db" becomes "car.v2". Null, empty strings and
     * names without a dot come back unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Binds every view and wires this activity as click and menu listener. All later methods
     * assume these fields are non-null.
     */
    private void initView() {
        rg_menu = (RadioGroup) findViewById(R.id.rg_menu);
        rb_hide = (RadioButton) findViewById(R.id.rb_hide);
        rb_economy = (RadioButton) findViewById(R.id.rb_fuel);
        rb_guard = (RadioButton) findViewById(R.id.rb_security);
        rb_quality = (RadioButton) findViewById(R.id.rb_reliable);
        rb_oil = (RadioButton) findViewById(R.id.rb_oil);
        rb_green = (RadioButton) findViewById(R.id.rb_green);
        rg_menu.setOnCheckedChangeListener(this);

        ib_camera = (ImageButton) findViewById(R.id.ib_camera);
        ib_camera.setOnClickListener(this);
        ib_save = (ImageButton) findViewById(R.id.ib_save);
        ib_save.setOnClickListener(this);
        ib_volume = (ImageButton) findViewById(R.id.ib_volume);
        ib_volume.setOnClickListener(this);
        ib_menu = (ImageButton) findViewById(R.id.ib_menu);
        ib_menu.setOnClickListener(this);
        ibCloseVideo = (ImageButton) findViewById(R.id.ib_close_video);
        ibCloseVideo.setOnClickListener(this);

        videoTitle = (TextView) findViewById(R.id.video_title);

        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.v_video);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        // tvVideoTitle is bound to the same view ID as videoTitle, so startVideo sets the title
        // and stopVideo clears that same text view.
        tvVideoTitle = (TextView) findViewById(R.id.video_title);
        saveLayout = (RelativeLayout) findViewById(R.id.save_layout);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

        resetBtn = (ImageButton) findViewById(R.id.reset);
        resetLayout = (FrameLayout) findViewById(R.id.reset_layout);
        resetView = (CircleWaveView) findViewById(R.id.reset_view);
        resetBtn.setOnClickListener(this);
        arrow = (ImageView) findViewById(R.id.arrow);
        cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        iv_camera = (ImageView) findViewById(R.id.camera_img);

        scanLayout = (LinearLayout) findViewById(R.id.scan_layout);
        scanText1 = (TextView) findViewById(R.id.scan_text1);
        mascot = (ImageView) findViewById(R.id.mascot);
        introductionLayout = (FrameLayout) findViewById(R.id.introduction_layout);
        introductionContent = (TextView) findViewById(R.id.introduction_content);
        introductionTitle = (TextView) findViewById(R.id.introduction_title);
        saveTv = (TextView) findViewById(R.id.save_tv);
        // Makes long introduction text scrollable inside its fixed panel; showIntroductionPop
        // scrolls back to the top each time.
        introductionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeIntroduction = (ImageView) findViewById(R.id.close_introduction);
        closeIntroduction.setOnClickListener(this);
        scanView = (ScanView) findViewById(R.id.scanView);
        logo = (ImageView) findViewById(R.id.logo);
    }

    /**
     * Wraps the base context so that requests for the audio service are answered by the
     * application context. The AudioManager fetched in onCreate therefore is not bound to this
     * activity; every other service is looked up normally.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(context);
    }

    /**
     * Routes every button in the control layer by view ID.
     */
    @Override
    public void onClick(View v) {
        // Starting a shot stops video and narration, swaps the camera button for the save button,
        // and raises the toolkit's gameIsShot flag.
        if (v.getId() == R.id.ib_camera) {
            ib_camera.setVisibility(View.GONE);
            ib_save.setVisibility(View.VISIBLE);
            stopVideo();
            rb_hide.setChecked(true);
            MediaPlayerInstance.getInstance().stop();
            toolkit.gameIsShot = true;
        } else if (v.getId() == R.id.ib_menu) {
            // The add-model button pauses recognition before asking the game view to add the
            // model.
            processRunnable.onPause();
            myGLSurfaceView.addModel();
        } else if (v.getId() == R.id.ib_save) {
            // The confirmation panel appears even when no bitmap was captured; only the gallery
            // save depends on saveBitmap.
            if (saveBitmap != null) {
                BitmapUtil.saveImageToGallery(this, saveBitmap);
            }
            saveLayout.setVisibility(View.VISIBLE);
            if (lan == 1) {
                saveBtn.setText(getString(R.string.sure_en));
                saveTv.setText(getString(R.string.save_success_en));
            } else {
                saveBtn.setText(getString(R.string.sure_cn));
                saveTv.setText(getString(R.string.save_success_cn));
            }
        } else if (v.getId() == R.id.ib_volume) {
            // Toggles mute: closing stores the current level before setting it to 0, so opening
            // can restore it.
            if (!soundOpen) {
                soundOpen = true;
                ib_volume.setImageResource(R.mipmap.sound_open);
                openVolume();
            } else {
                soundOpen = false;
                ib_volume.setImageResource(R.mipmap.sound_closed);
                closeVolume();
            }
        } else if (v.getId() == R.id.ib_close_video) {
            stopVideo();
            rb_hide.setChecked(true);
        } else if (v.getId() == R.id.save_btn) {
            saveLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
            ib_save.setVisibility(View.GONE);
            ib_camera.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.reset) {
            myGLSurfaceView.resetEngine();
        }else if (v.getId() == R.id.close_introduction) {
            myGLSurfaceView.showEngineUnit(GameView.Unit.Default.ordinal());
        }
    }

    /**
     * Picks the language from the device locale's language code. Any English locale such as en_US
     * gives "en" and lan 1; every other language gives lan 0 and the scene logo. It then starts
     * the scan hints in that language.
     */
    private void initChoiceDialog() {
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("en")) {
            lan = 1;
            logo.setImageResource(R.mipmap.logo_en);
        } else {
            logo.setImageResource(R.mipmap.scene_logo);
            lan = 0;
        }
        scanView.setVisibility(View.VISIBLE);
        showScanDialog();
    }

    /**
     * Fills and shows the introduction panel for a unit ordinal, or for 9 for the general
     * introduction. A value with no case leaves title and content empty, but the panel is still
     * shown.
     */
    private void showIntroductionPop(int type) {
        String title, content;
        title = "";
        content = "";
        switch (type) {
            case 0:
                if (lan == 1) {
                    title = getString(R.string.oil_title_en);
                    content = getString(R.string.oil_content_en);
                } else {
                    title = getString(R.string.oil_title_cn);
                    content = getString(R.string.oil_content_cn);
                }
                break;
            case 1:
                if (lan == 1) {
                    title = getString(R.string.cylinder_title_en);
                    content = getString(R.string.cylinder_content_en);
                } else {
                    title = getString(R.string.cylinder_title_cn);
                    content = getString(R.string.cylinder_content_cn);
                }
                break;
            case 2:
                if (lan == 1) {
                    title = getString(R.string.cam_title_en);
                    content = getString(R.string.cam_content_en);
                } else {
                    title = getString(R.string.cam_title_cn);
                    content = getString(R.string.cam_content_cn);
                }
                break;
            case 3:
                if (lan == 1) {
                    title = getString(R.string.link_title_en);
                    content = getString(R.string.link_content_en);
                } else {
                    title = getString(R.string.link_title_cn);
                    content = getString(R.string.link_content_cn);
                }
                break;
            case 4:
                if (lan == 1) {
                    title = getString(R.string.piston_title_en);
                    content = getString(R.string.piston_content_en);
                } else {
                    title = getString(R.string.piston_title_cn);
                    content = getString(R.string.piston_content_cn);
                }
                break;
                case 5:
                if (lan == 1) {
                    title = getString(R.string.head_title_en);
                    content = getString(R.string.head_content_en);
                } else {
                    title = getString(R.string.head_title_cn);
                    content = getString(R.string.head_content_cn);
                }
                break;
                case 6:
                if (lan == 1) {
                    title = getString(R.string.cold_title_en);
                    content = getString(R.string.cold_content_en);
                } else {
                    title = getString(R.string.cold_title_cn);
                    content = getString(R.string.cold_content_cn);
                }
                break;
                case 7:
                if (lan == 1) {
                    title = getString(R.string.light_title_en);
                    content = getString(R.string.light_content_en);
                } else {
                    title = getString(R.string.light_title_cn);
                    content = getString(R.string.light_content_cn);
                }
                break;
                case 8:
                if (lan == 1) {
                    title = getString(R.string.fcb_title_en);
                    content = getString(R.string.fcb_content_en);
                } else {
                    title = getString(R.string.fcb_title_cn);
                    content = getString(R.string.fcb_content_cn);
                }
                break;
            case 9:
                if (lan == 1) {
                    title = getString(R.string.introduction_title_en);
                    content = getString(R.string.introduction_content_en);
                } else {
                    title = getString(R.string.introduction_title_cn);
                    content = getString(R.string.introduction_content_cn);
                }
                break;
        }
        introductionLayout.setVisibility(View.VISIBLE);
        introductionTitle.setText(title);
        introductionContent.setText(content);
        // Resets scrolling left over from earlier, longer text.
        introductionContent.scrollTo(0, 0);
    }

    /**
     * Only an empty path takes the toast branch; any other path goes straight to the shared
     * MediaPlayerInstance.
     */
    private void playAudio(String path) {
        if (!path.isEmpty()) {
            MediaPlayerInstance.getInstance().startWithSource(this, path);
        } else {
             Toast.makeText(this, "未找到资源文件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the scan prompt with two endless 4-second loops. The alpha keyframes 0, 1, 1, 0 fade
     * the text in, hold it, and fade it out, while the mascot slides in from 240 px, rests, and
     * slides back. Both animators are only cancelled in onDestroy.
     */
    private void showScanDialog() {
        if (lan == 1) {
            scanText1.setText(getString(R.string.scan_text1_en));
            scanText1.setTextSize(11);
        } else {
            scanText1.setTextSize(13);
            scanText1.setText(getString(R.string.scan_text1_cn));
        }
        scanLayout.setVisibility(View.VISIBLE);
        alpha = ObjectAnimator.ofFloat(scanText1, "alpha", 0f, 1f, 1f, 0f);
        alpha.setDuration(4000);
        alpha.setInterpolator(new FastOutSlowInInterpolator());
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.start();

        move = ObjectAnimator.ofFloat(mascot, "translationX", 240f, 0f, 0f, 240f);
        move.setDuration(4000);
        move.setInterpolator(new FastOutSlowInInterpolator());
        move.setRepeatCount(ObjectAnimator.INFINITE);
        move.start();
        // The add-model button is offered only while scanning; showModel hides it again.
        ib_menu.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the general introduction narration, shows panel 9, and offers the camera button.
     */
    private void showTipsDialog() {
        String audio = lan == 1 ? audioPath
                + "English/A brief introduction and structural features of 6DM3 Diesel Engine.mp3" : audioPath
                + "Chinese/简介.mp3";
        playAudio(audio);
        showIntroductionPop(9);
        ib_camera.setVisibility(View.VISIBLE);
    }

    /**
     * Plays feature clip 1 to 5 from the video folder in the current language and sets its title.
     * Index order: 1 economy, 2 quality, 3 oil, 4 guard, 5 green, matching onCheckedChanged.
     */
    private void startVideo(int index) {
        String path = "", videoTitle = "";
        switch (index) {
            case 1:
                if (lan == 1) {
                    path = videoPath + "English/Fuel Economy.mp4";
                    videoTitle = getString(R.string.economy_en);
                } else {
                    path = videoPath + "Chinese/经济省油.mp4";
                    videoTitle = getString(R.string.economy_cn);
                }
                break;
            case 2:
                if (lan == 1) {
                    path = videoPath + "English/Reliable Quality.mp4";
                    videoTitle = getString(R.string.quality_en);
                } else {
                    path = videoPath + "Chinese/可靠耐用.mp4";
                    videoTitle = getString(R.string.quality_cn);
                }
                break;
            case 3:
                if (lan == 1) {
                    path = videoPath + "English/Super-long Oil Drain Interval.mp4";
                    videoTitle = getString(R.string.oil_en);
                } else {
                    path = videoPath + "Chinese/超长换油.mp4";
                    videoTitle = getString(R.string.oil_cn);
                }
                break;
            case 4:
                if (lan == 1) {
                    path = videoPath + "English/Guaranteed Security.mp4";
                    videoTitle = getString(R.string.guard_en);
                } else {
                    path = videoPath + "Chinese/安全护航.mp4";
                    videoTitle = getString(R.string.guard_cn);
                }
                break;
            case 5:
                if (lan == 1) {
                    path = videoPath + "English/Environmental Friendliness.mp4";
                    videoTitle = getString(R.string.green_en);
                } else {
                    path = videoPath + "Chinese/绿色环保.mp4";
                    videoTitle = getString(R.string.green_cn);
                }
                break;
        }
        // The layout and its surface are made visible before preparing, because stopVideo hides
        // both.
        videoLayout.setVisibility(View.VISIBLE);
        simpleExoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
        // Each call builds a fresh local-file source and prepares the player with it, replacing
        // whatever was prepared before.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(path),
                dataSourceFactory, extractorsFactory, null, null);
        exoPlayer.prepare(videoSource);
        SurfaceView surface = (SurfaceView) simpleExoPlayerView.getVideoSurfaceView();
        // Layers the video surface over other SurfaceViews in the window, so it can show above the
        // scene.
        surface.setZOrderMediaOverlay(true);
        exoPlayer.setPlayWhenReady(true);
        tvVideoTitle.setText(videoTitle);
    }

    /**
     * Stops playback and hides the video panel. The null check matters because onDestroy releases
     * the player and sets the field to null.
     */
    private void stopVideo() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
        this.videoTitle.setText("");
        videoLayout.setVisibility(View.GONE);
        simpleExoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
    }

    /**
     * Leaving the screen stops all playback and pauses recognition. onResume restarts recognition
     * unless it was already paused before, and resets the engine.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopVideo();
        // Checking the hidden button clears the feature selection; it matches no branch in
        // onCheckedChanged, so no video starts. RadioGroup fires only on a change, so this also
        // lets the same feature be picked again later.
        rb_hide.setChecked(true);
        // The wave animation is only stopped if the reset prompt is showing.
        if (resetLayout.getVisibility() == View.VISIBLE){
            resetView.stop();
        }
        MediaPlayerInstance.getInstance().stop();
        if (null != processRunnable) {
            processRunnable.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // processRunnable is always non-null here because onCreate creates it before the first
        // resume.
        processRunnable.onResume();
        myGLSurfaceView.resetEngine();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tears down in dependency order: media and views first, then the player, the kept bitmap, the
     * processing thread, the camera frame listener and the toolkit, and finally the listener
     * registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerInstance.getInstance().destroy();
        myGLSurfaceView.destroy();
        resetView.onDestroy();
        // Both animators are created by showScanDialog during onCreate, so they exist here.
        alpha.cancel();
        move.cancel();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (saveBitmap != null) {
            saveBitmap.recycle();
        }
        if (processRunnable != null) {
            // The processing listener is detached before the thread is paused and interrupted, so
            // no further results reach the game view being destroyed.
            processRunnable.setProcessListener(null);
            processRunnable.onPause();
            // Setting the field to null also makes a pending AddModelTask.onPostExecute return
            // without starting the thread.
            processThread.interrupt();
            processThread = null;
        }
        // Stops the camera singleton from delivering frames to a listener tied to this activity.
        CameraSource.Instance().setNewFrameListener(null);
        if (toolkit != null) {
            toolkit.destroy();
        }
        ListenerManager.getInstance().removeEnginePositionListener(this);
        ListenerManager.getInstance().removeModelShowListener(this);
        ListenerManager.getInstance().removeNativeCallListener(this);
    }

    /**
     * Each feature button returns the game view to its default unit and then plays the matching
     * clip. rb_hide matches no branch and is used to clear the selection.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId == R.id.rb_fuel) {
            myGLSurfaceView.showEngineUnit(GameView.Unit.Default.ordinal());
            startVideo(1);
        } else if (checkedId == R.id.rb_reliable) {
            myGLSurfaceView.showEngineUnit(GameView.Unit.Default.ordinal());
            startVideo(2);
        } else if (checkedId == R.id.rb_oil) {
            myGLSurfaceView.showEngineUnit(GameView.Unit.Default.ordinal());
            startVideo(3);
        } else if (checkedId == R.id.rb_security) {
            myGLSurfaceView.showEngineUnit(GameView.Unit.Default.ordinal());
            startVideo(4);
        } else if (checkedId == R.id.rb_green) {
            myGLSurfaceView.showEngineUnit(GameView.Unit.Default.ordinal());
            startVideo(5);
        }
    }

    /**
     * Takes a View argument, so it is a separate click handler rather than an override of
     * Activity.onBackPressed(). It uses the same logic as the back key in onKeyUp: close the photo
     * preview if it is open, otherwise goBack.
     */
    public void onBackPressed(View v) {
        if (cameraLayout.getVisibility() == View.VISIBLE){
            saveLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
            ib_save.setVisibility(View.GONE);
            ib_camera.setVisibility(View.VISIBLE);
        } else {
            goBack();
        }
    }

    /**
     * With a model shown, going back returns to scan mode instead of leaving; otherwise it waits
     * 200 ms and then finishes the activity.
     */
    private void goBack() {
        // The model must be both added and not hidden for this step to count as leaving the model
        // view.
        if (myGLSurfaceView.isAddMode() && !myGLSurfaceView.isHide()) {
            myGLSurfaceView.removeModel();
            scanView.setVisibility(View.VISIBLE);

            rg_menu.setVisibility(View.GONE);
            stopVideo();
            rb_hide.setChecked(true);
            scanLayout.setVisibility(View.VISIBLE);
            ib_menu.setVisibility(View.VISIBLE);
            ib_volume.setVisibility(View.GONE);
            ib_camera.setVisibility(View.GONE);

            // Clearing showReset keeps later engine2Camera callbacks from showing the reset prompt
            // again in scan mode.
            showReset = false;
            resetLayout.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            introductionLayout.setVisibility(View.GONE);
            MediaPlayerInstance.getInstance().stop();
            // Recognition resumes only once AddModelTask has started the processing thread; before
            // that there is nothing to unpause.
            if (isReady){
                processRunnable.setPause(false);
            }
        } else{
            try {
                Thread.sleep(200);
            } catch (Exception e){
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Stores the live level before muting, so openVolume can restore what the user had.
     */
    private void closeVolume() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * Restores the level stored by closeVolume or the volume keys, or the initial 4 if nothing has
     * stored one yet.
     */
    private void openVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }

    /**
     * Key-down events fall through to the system, which changes the volume; on key-up the new
     * level is read back to keep the mute icon in sync. Returning true consumes the key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys update currentVolume so that a later unmute restores the level the user
            // set with the keys.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume == 0) {
                    ib_volume.setImageResource(R.mipmap.sound_closed);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume > 0) {
                    ib_volume.setImageResource(R.mipmap.sound_open);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                ib_volume.setImageResource(R.mipmap.sound_closed);
                return true;
            // Back is handled on key-up and consumed, so the default back behaviour never runs;
            // this mirrors onBackPressed(View).
            case KeyEvent.KEYCODE_BACK:
                if (cameraLayout.getVisibility() == View.VISIBLE){
                    saveLayout.setVisibility(View.GONE);
                    cameraLayout.setVisibility(View.GONE);
                    ib_save.setVisibility(View.GONE);
                    ib_camera.setVisibility(View.VISIBLE);
                } else {
                    goBack();
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Loads the marker files into the gallery off the UI thread and then starts recognition on the
     * UI thread.
     */
    class AddModelTask extends AsyncTask {
        /**
         * Marks the key gallery ready and starts the frame-processing thread, unless onDestroy
         * already dropped it. This runs even when doInBackground returned early, so processing
         * starts with no markers added when the key directory is unset or unreadable.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (processThread == null) {
                return;
            }
            isReady = true;
            processThread.start();
        }

        /**
         * Adds each ".db" file in the key directory whose name is in the key set as a marker in
         * the gallery.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            if (toolkit.state.getKeyFileDir() == null) {
                return null;
            }
            File[] tempList = new File(toolkit.state.getKeyFileDir()).listFiles();
            // the key directory may be missing or unreadable
            if (tempList == null) {
                return null;
            }
            // Key set entries are bare names; a file is matched by the text before its first dot,
            // for example "car" for "car.db".
            HashSet<String> keySet = HiARToolkit.getInstance().state.getKeySet();
            HiarqVersion[] version = new HiarqVersion[1];
            version[0] = new HiarqVersion();
            NativeInterface.hiarqGetAlgorithmVersion(version);
            for (int i = 0; i < tempList.length; i++) {
                if (tempList[i].isFile() && tempList[i].getName().endsWith(".db")) {
                    // The set lookup uses the part before the first dot, but the marker name uses
                    // getFileNameNoEx, which cuts at the last dot: "car.v2.db" is matched as "car"
                    // and added as "car.v2".
                    if (keySet.contains(tempList[i].getName().split("\\.")[0])) {
                        // Paths are built by plain concatenation, so getKeyFileDir() must end with
                        // a path separator.
                        NativeInterface.hiarqGetKeyVersion(toolkit.state.getKeyFileDir() + tempList[i].getName(), version);
                        NativeInterface.hiarqAddMarker(gallery, getFileNameNoEx(tempList[i].getName()), toolkit.state.getKeyFileDir() + tempList[i].getName());
                    }
                }
            }
            return null;
        }
    }
}
