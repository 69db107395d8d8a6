// Stand-in for the AR SDK's camera wrapper com.drasarex.sdk.camera.CameraSource (SDK not available).
package com.drasarex.sdk.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.drasarex.sdk.core.HiarqCameraCalib;

import java.io.IOException;
import java.util.List;

/** Opens the camera (android.hardware.Camera) and passes its preview frames to the frame listener. */
public class CameraSource implements Camera.PreviewCallback {
    private static final String TAG = "CameraSource";
    private static final CameraSource INSTANCE = new CameraSource();

    /** Gets each preview frame (NV21) with its size. */
    public interface NewFrameListener {
        void onNewFrame(byte[] data, int width, int height);
    }

    private Camera camera;
    private SurfaceTexture previewTexture;
    private HiarqCameraCalib calib;
    private volatile NewFrameListener newFrameListener;

    public static CameraSource Instance() {
        return INSTANCE;
    }

    /** facing 1 opens the back camera, 0 the front one; the default camera when none faces that way. */
    public synchronized void openCamera(int facing) {
        if (camera != null) {
            return;
        }
        int wanted = facing == 1 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                camera = Camera.open(i);
            }
        }
        if (camera == null) {
            camera = Camera.open();
        }
    }

    public synchronized List<Camera.Size> getSupportsSizes() {
        return camera.getParameters().getSupportedPreviewSizes();
    }

    public synchronized void setPreviewSize(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
    }

    public void setCalibInfo(HiarqCameraCalib calib) {
        this.calib = calib;
    }

    public synchronized void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            if (previewTexture == null) {
                previewTexture = new SurfaceTexture(0);
            }
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e(TAG, "preview texture", e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    public void setNewFrameListener(NewFrameListener listener) {
        newFrameListener = listener;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        NewFrameListener listener = newFrameListener;
        if (listener != null && data != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            listener.onNewFrame(data, size.width, size.height);
        }
    }
}
