/*
 * Shows a camera preview with a 3D model from a native Game object drawn over it, driven by
 * recognition callbacks, touch gestures and public commands. The inner renderer does the one-time
 * camera setup. It creates the Game when a marker is first recognized or addModel is called. Each
 * frame it draws the video, applies pending rotate and scale requests, advances the Game and
 * reports its angles to listeners. Touch handling runs on the UI thread and hands work to the GL
 * thread, either through queueEvent or through the need* flags that onDrawFrame reads and clears.
 * Surface callbacks pause and resume the Game, the orientation sensor and the camera together.
 */
package com.drasarex.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.drasarex.sample.HiARToolkit;
import com.drasarex.sample.ProcessListener;
import com.drasarex.sample.Util;
import com.drasarex.sdk.camera.CameraSource;
import com.drasarex.sdk.camera.RendererController;
import com.drasarex.sdk.core.Game;
import com.drasarex.sdk.core.HiarqCameraCalib;
import com.drasarex.sdk.core.HiarqMarkerInfo;
import com.drasarex.sdk.core.HiarqTargetInfo;
import com.drasarex.sdk.core.NativeInterface;
import com.drasarex.sdk.core.Sensor;
import com.drasarex.sdk.listener.EnginePositionListener;
import com.drasarex.sdk.listener.ListenerManager;
import com.drasarex.sdk.listener.ModelShowListener;
import com.drasarex.sdk.utils.BitmapUtil;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;

public class GameView extends GLSurfaceView {
    /**
     * Native handles. hiarCPtr receives the chosen camera setup on the first surface change, and
     * galleryCptr is queried for marker details on recognition; both must be set before those
     * steps run.
     */
    long hiarCPtr;
    long galleryCptr;
    Context mContext;
    /**
     * Minimum gap in milliseconds between applied gesture updates; integer division gives 16.
     */
    protected static final int DRAW_INTERVAL = 1000 / 60;
    private MyRenderer mRenderer;
    /**
     * Created lazily and only on the GL thread. Null means no model has been requested yet, and
     * every use checks for it.
     */
    private Game game;
    private Sensor sensor;
    /**
     * Angles written by the Game. They are kept between frames, so while the Game reports camera
     * status, listeners receive the last stored values.
     */
    private float[] euler = new float[3];
    boolean glPause = false;
    /**
     * Set on the first frame that has a Game; until then, touches go to the default view handling.
     */
    boolean isLoaded = false;// 模型加载标记
    private boolean isAddMode = false;
    /**
     * Written on the caller's thread by removeModel and read on the GL thread to decide whether
     * the next add or recognition must re-show the model.
     */
    private boolean isHide = false;

    public void setHiarCPtr(long hiarCPtr) {
        this.hiarCPtr = hiarCPtr;
    }

    public GameView(Context context) {
        super(context);

        mContext = context.getApplicationContext();
        setEGLContextClientVersion(2);
        mRenderer = new MyRenderer();
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        // Sensor readings supply the yaw used to turn drag directions in onTouchEvent.
        sensor = new Sensor(mContext, false);
        sensor.setSensor();
    }

    private int mWidth;
    private int mHeight;

    /**
     * Also serves as the recognition listener handed out by getProcessListener, so recognition
     * events arrive here and are moved onto the GL thread.
     */
    class MyRenderer implements Renderer, ProcessListener {
        @Override
        public void onRecognized(final HiarqTargetInfo info) {
            // Queued so the Game is created and driven only on the GL thread, where the GL context
            // is current.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        isAddMode = true;
                        //get HiarqInfo
                        HiarqMarkerInfo markerInfo = new HiarqMarkerInfo();
                        // Fills markerInfo from the gallery handle; its name is the key for the
                        // product ID lookup below.
                        NativeInterface.hiarqGetMarkerInfo(galleryCptr, info.markerIndex, markerInfo);
                        //get RecoInfo by name
                        String productID = HiARToolkit.getInstance().state.getInfoByRecoName(markerInfo.name).getString("productID");
                        if (game == null) {//第一次扫描识别
                            game = new Game();
                            // Uses the view's current size; onSurfaceChanged resizes the Game
                            // later if the surface changes.
                            game.setViewSize(getWidth(), getHeight());
                            game.run();
                        } else if (isHide) {
                            isHide = false;
                            game.hideMode(true);
                            game.showUnit(Unit.Default.ordinal());
                            game.autoRotateAround();
                            game.reset();
                        }
                        List<ModelShowListener> modelShowListenerList = ListenerManager.getInstance().getModelShowListenerList();
                        if (game != null) {
                            for (ModelShowListener listener : modelShowListenerList) {
                                listener.showModel(productID, true);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onTracking(HiarqTargetInfo info) {
        }

        @Override
        public void onLost(HiarqTargetInfo info) {
        }

        /**
         * Guards the one-time preview size and calibration negotiation so that resizes don't redo
         * it.
         */
        private boolean cameraHasConfig = false;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            RendererController.Instance().init();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

            mWidth = width;
            mHeight = height;
            Util.Instance().setScreenSize(width, height);
            if (!cameraHasConfig) {
                RendererController.Instance().configScreen(width, height);
                // The engine returns the index of its preferred preview size.
                Integer selectedNo = -1;
                HiarqCameraCalib calib = new HiarqCameraCalib();
                List<Camera.Size> sizes = CameraSource.Instance().getSupportsSizes();
                // The engine returns an index into the supported sizes and fills calib. The same
                // list picks the size, which is then given to the camera source and to the native
                // handle.
                selectedNo = NativeInterface.hiarqGetPreferredCameraInfo(CameraSource.Instance().getSupportsSizes(), selectedNo, calib);
                Camera.Size size = sizes.get(selectedNo);
                CameraSource.Instance().setPreviewSize(size.width, size.height);
                CameraSource.Instance().setCalibInfo(calib);
                NativeInterface.hiarqSetCameraInfo(hiarCPtr, size, calib);
                cameraHasConfig = true;
            }
            GLES20.glViewport(0, 0, width, height); // 视口
            CameraSource.Instance().startPreview();
            GLES20.glDisable(GLES20.GL_CULL_FACE); // 关闭面剔除
            // A Game created before this resize gets the new size and is run again.
            if (game != null) {
                game.setViewSize(width, height);
                game.run();
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // The video background is drawn with blending on. Clearing only depth afterwards keeps
            // the video pixels while the model depth-tests against a fresh buffer.
            RendererController.Instance().drawVideoBackground();
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
            if (game != null) {
                game.switchClickEvent(true);
                // Touches start being tracked and forwarded from this point on.
                isLoaded = true;
                // Rotation and scale requested on the UI thread are applied here and then cleared,
                // so each request is applied once. A rotation goes around Z or X, never both in
                // one frame.
                if (needRota) {
                    if (rotateZ) {
                        game.rotateZ(modelRotaZ);
                    } else {
                        game.rotateX(modelRotateX);
                    }
                    needRota = false;
                }
                if (needScale) {
                    game.scale(modelScale);
                    needScale = false;
                }
                game.frame();
                boolean inCameraStatus = game.getInCameraStatus();
                if (!inCameraStatus) {
                    // Angles are refreshed only when the Game is not in camera status; otherwise
                    // listeners receive the previous values.
                    game.get2CameraEuler(euler);
                }
                List<EnginePositionListener> enginePositionListeners = ListenerManager.getInstance().getEnginePositionListeners();

                for (EnginePositionListener listener : enginePositionListeners) {
                    listener.engine2Camera(inCameraStatus, euler);
                }
            }
            // A screenshot request reads back the framebuffer after this frame's drawing, clears
            // the request and merges the capture into one bitmap. The result is handed to the
            // activity on the UI thread.
            if (HiARToolkit.getInstance().gameIsShot) {
                HiARToolkit.getInstance().gameBitmap = BitmapUtil.createBitmapFromGLSurface(0, 0, mWidth, mHeight, gl);
                HiARToolkit.getInstance().gameIsShot = false;
                final Bitmap bitmap = BitmapUtil.mergeBitmap(HiARToolkit.getInstance().activity.getApplicationContext(), HiARToolkit.getInstance().gameBitmap);
                if (bitmap != null) {
                    // runOnUiThread only calls run(), so the Thread object serves as a plain
                    // Runnable and no new thread starts.
                    HiARToolkit.getInstance().activity.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            HiARToolkit.getInstance().activity.setShotPicture(bitmap);
                        }
                    });
                }
            }
            // Blending is enabled only for the duration of this frame's drawing.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Before the first Game frame, touches fall back to default handling and no gesture state
        // is tracked.
        if (!isLoaded) return super.onTouchEvent(event);
        // 获取触摸事件
        switch (MotionEvent.ACTION_MASK & event.getAction()) {
            case MotionEvent.ACTION_DOWN: // touch down
                mode = 1;
                // Starts the throttle clock for move events at the press time.
                oldTime = event.getDownTime();
                oldX = event.getX();
                oldY = event.getY();
                // The event is forwarded on the GL thread; the event codes are TouchEvent
                // ordinals.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (game != null) {
                            game.touchEvent(TouchEvent.TOUCH_PRESS.ordinal(), (int) event.getX(), (int) event.getY());
                        }
                    }
                });
                break;

            case MotionEvent.ACTION_UP: // touch up
                mode = 0;
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (game != null) {
                            game.touchEvent(TouchEvent.TOUCH_RELEASE.ordinal(), ((int) event.getX()), ((int) event.getY()));
                        }
                    }
                });


                break;

            case MotionEvent.ACTION_POINTER_UP:
                mode--;
                // After a second finger lifts, the next single-finger move restarts from the
                // remaining finger's position instead of jumping from the old reference point.
                needResetRotation = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The distance and midpoint between the first two pointers become the reference
                // for pinch scaling.
                float oldDist = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                oldScale = oldDist;
                oldCenterX = (event.getX(0) + event.getX(1)) / 2;
                oldCenterY = (event.getY(0) + event.getY(1)) / 2;
                mode++;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 2) {//scale
                    float newDist = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                    float centerX = (event.getX(0) + event.getX(1)) / 2;
                    float centerY = (event.getY(0) + event.getY(1)) / 2;
                    // Updates are throttled to one per DRAW_INTERVAL. The reference distance and
                    // center only advance when an update is taken.
                    if (event.getEventTime() - oldTime > DRAW_INTERVAL) {
                        // Scale is a ratio to the last applied distance, so it is incremental:
                        // fingers moving from 200 px to 300 px apart give 1.5, and then 300 to 330
                        // gives 1.1.
                        modelScale = newDist / oldScale;
                        needScale = true;
                        needTrans = true;
                        // Shift of the pinch center since the last taken update, in pixels.
                        modelTransX = centerX - oldCenterX;
                        modelTransY = centerY - oldCenterY;
                        oldTime = event.getEventTime();
                        oldScale = newDist;
                        oldCenterX = centerX;
                        oldCenterY = centerY;
                    }

                } else if (mode == 1) {
                    //rota
                    if (needResetRotation) {
                        needResetRotation = false;
                        oldX = event.getX();
                        oldY = event.getY();
                    }
                    float[] rotation = sensor.lastHeadView();
                    // Yaw comes from two entries of the sensor's head view matrix via atan2;
                    // subtracting atan2(0, 1), which is zero, leaves it unchanged.
                    float yawRad = (float) (Math.atan2(rotation[1], rotation[5]) - Math.atan2(0, 1));
                    // The drag delta is mixed by yaw; at yaw 0, w is the x delta and h is the y
                    // delta.
                    float w = (float) (((event.getX() - oldX) * Math.cos(yawRad)) + ((event.getY() - oldY) * Math.sin(yawRad)));
                    float h = (float) (((event.getX() - oldX) * Math.sin(yawRad)) + ((event.getY() - oldY) * Math.cos(yawRad)));
                    // Converts pixels to rotation amounts: at yaw 0, a 90 px drag to the right
                    // gives rotaZ 0.5, and a 60 px drag down gives rotaX -0.5.
                    float rotaZ = w / 180f;
                    float rotaX = h / -120f;

                    if (event.getEventTime() - oldTime > DRAW_INTERVAL) {
                        // The larger raw delta picks the axis: mostly horizontal drags turn around
                        // Z, and all others turn around X.
                        if (Math.abs(event.getX() - oldX) > Math.abs(event.getY() - oldY)) {
                            rotateZ = true;
                        } else {
                            rotateZ = false;
                        }
                        modelRotaZ = rotaZ;
                        modelRotateX = rotaX;
                        // Picked up and cleared by the next onDrawFrame.
                        needRota = true;
                        oldTime = event.getEventTime();
                        oldX = event.getX();
                        oldY = event.getY();
                    }
                }
                // Every move, throttled or not and whatever the finger count, is also forwarded to
                // the Game.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (game != null) {
                            game.touchEvent(TouchEvent.TOUCH_MOVE.ordinal(), ((int) event.getX()), ((int) event.getY()));
                        }
                    }
                });
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Gesture state below is written on the UI thread by onTouchEvent; the need* flags hand values
     * over to onDrawFrame on the GL thread.
     */
    private int mode = 0;
    private float oldX;
    private float oldY;
    private long oldTime;
    private float modelScale = 0f;
    private boolean needScale = false;
    private volatile boolean needRota = false;
    private boolean needTrans = false;
    private float modelTransX = 0f;
    private float modelTransY = 0f;
    private float modelRotaZ = 0f;
    private float modelRotateX = 0f;
    private float oldScale;
    private float oldCenterX;
    private float oldCenterY;
    private boolean needResetRotation = false;
    private boolean rotateZ = true;

    /**
     * Ordinals 0, 1 and 2 are the codes passed to Game.touchEvent, so the constants must keep this
     * order.
     */
    enum TouchEvent {
        TOUCH_PRESS, TOUCH_RELEASE, TOUCH_MOVE
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (game != null) {
            // The Game, sensor and camera are paused or stopped together when the surface goes
            // away; surfaceCreated restarts all three.
            game.pause();
        }
        sensor.stop();
        CameraSource.Instance().stopPreview();
        CameraSource.Instance().closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        sensor.start();
        if (game != null) {
            game.resume();
        }
        CameraSource.Instance().openCamera(1);
    }

    /**
     * Frees the Game and the sensor. The surface callbacks don't call it, so the owner calls it
     * when the view is finished.
     */
    public void destroy() {
        if (game != null) {
            game.destroy();
        }
        sensor.destroy();
    }

    public void showEngineUnit(final int unit) {
        // Runs on the GL thread and does nothing until a Game exists.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (game != null) {
                    game.showUnit(unit);
                }
            }


        });
    }

    public void resetEngine() {
        // Queued so the reset happens on the GL thread; it does nothing without a Game.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (game != null) {
                    game.reset();
                }
            }
        });
    }

    public void setGalleryCptr(long galleryCptr) {
        this.galleryCptr = galleryCptr;
    }

    /**
     * Returns the renderer, which receives recognition callbacks.
     */
    public ProcessListener getProcessListener() {
        return mRenderer;
    }

    @Override
    public void onPause() {
        super.onPause();
        glPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        glPause = false;

    }

    /**
     * Same create-or-re-show logic as a recognition, but listeners are told "engine" instead of a
     * product ID, and the re-show applies showUnit last.
     */
    public void addModel() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (game == null) {
                    isAddMode = true;
                    game = new Game();
                    game.setViewSize(getWidth(), getHeight());
                    game.run();
                } else if (isHide) {
                    isHide = false;
                    game.hideMode(true);
                    game.autoRotateAround();
                    game.reset();
                    game.showUnit(Unit.Default.ordinal());

                }

                List<ModelShowListener> modelShowListenerList = ListenerManager.getInstance().getModelShowListenerList();
                if (game != null) {
                    for (ModelShowListener listener : modelShowListenerList) {
                        listener.showModel("engine",true);
                    }
                }
            }
        });
    }

    public void removeModel() {
        // Set immediately on the caller's thread, so isHide() and the next add see it before the
        // queued hide runs.
        isHide = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (game != null) {
                    game.hideMode(false);
                }

            }
        });
    }

    public boolean isAddMode() {
        return isAddMode;
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * Ordinals are the unit codes given to showUnit; Default, ordinal 9, is used when the model is
     * re-shown.
     */
    public enum Unit {
        Oil, Head, Cam, Link, Piston, Cylinder, Cold, Light, FCB, Default
    }


    public void setAddMode(boolean isAddMode) {
        this.isAddMode = isAddMode;
    }
}
