/*
 * Shows the live camera preview as an OpenGL ES 2.0 background. The view's surface callbacks open
 * and close the shared camera source. The inner renderer runs on the GL thread. It sets up the
 * renderer controller, asks the native engine once for a preview size and calibration, starts the
 * preview on each surface change, and clears the screen and draws the video background every
 * frame.
 */
package com.drasarex.sdk.view;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.drasarex.sample.Util;
import com.drasarex.sdk.camera.CameraSource;
import com.drasarex.sdk.camera.RendererController;
import com.drasarex.sdk.core.HiarqCameraCalib;
import com.drasarex.sdk.core.NativeInterface;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraView extends GLSurfaceView {

    /**
     * Native engine handle. It is passed to the engine together with the chosen camera size on the
     * first surface change, so it has to be set through setHiarCPtr before then.
     */
    long hiarCPtr;

    public void setHiarCPtr(long hiarCPtr) {
        this.hiarCPtr = hiarCPtr;
    }

    public CameraView(Context context) {
        super(context);

        setEGLContextClientVersion(2);
        // Requests 8 bits for each RGBA channel, a 24-bit depth buffer and an 8-bit stencil
        // buffer.
        setEGLConfigChooser(8, 8, 8, 8, 24, 8);
        setRenderer(new MyRender());
        setRenderMode(RENDERMODE_CONTINUOUSLY);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The preview is stopped before the camera is closed, which is the reverse of the
        // open-then-start order.
        CameraSource.Instance().stopPreview();
        CameraSource.Instance().closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        CameraSource.Instance().openCamera(1);
    }

    class MyRender implements Renderer {
        private int mWidth;
        private int mHeight;

        /**
         * Set after the first surface change, so later resizes or rotations only reset the
         * viewport and restart the preview.
         */
        private boolean cameraHasConfig = false;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            RendererController.Instance().init();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Util.Instance().setScreenSize(width, height);
            mWidth = width;
            mHeight = height;
            if (!cameraHasConfig) {
                RendererController.Instance().configScreen(width, height);
                // The engine returns the index of its preferred preview size.
                Integer selectedNo = -1;
                HiarqCameraCalib calib = new HiarqCameraCalib();
                List<Camera.Size> sizes = CameraSource.Instance().getSupportsSizes();
                // The engine fills calib and returns an index into the supported-size list. The
                // same list then picks the size, so both calls must see the sizes in the same
                // order.
                selectedNo = NativeInterface.hiarqGetPreferredCameraInfo(CameraSource.Instance().getSupportsSizes(), selectedNo, calib);
                Camera.Size size = sizes.get(selectedNo);
                CameraSource.Instance().setPreviewSize(size.width, size.height);
                CameraSource.Instance().setCalibInfo(calib);
                NativeInterface.hiarqSetCameraInfo(hiarCPtr, size, calib);
                cameraHasConfig = true;
            }
            GLES20.glViewport(0, 0, width, height); // 视口
            // The preview is started on every surface change, including the first, after the size
            // has been applied.
            CameraSource.Instance().startPreview();
            GLES20.glDisable(GLES20.GL_CULL_FACE); // 关闭面剔除
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1.0f);
            GLES20.glDepthMask(true);
            GLES20.glColorMask(true, true, true, true);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Depth testing is off, so the full-screen video is drawn regardless of depth values.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            RendererController.Instance().drawVideoBackground();
            // Blocks until every queued GL command has finished before the frame is swapped.
            GLES20.glFinish();
        }
    }
}
