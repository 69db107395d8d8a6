// Stand-in for the Alibaba live pusher SDK (com.alivc.live.pusher), which is not served: only what TuiLiuActivity uses.
package com.alivc.live.pusher;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * The pushing device and stream: keeps init, preview, push and camera state and tells the info
 * listener as a pusher does. No frames are captured or sent.
 */
public class AlivcLivePusher {
    private volatile boolean initialized;
    private volatile boolean previewing;
    private volatile boolean pushing;
    private volatile SurfaceView previewView;
    private volatile String pushUrl;
    private volatile int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private AlivcLivePushConfig config;
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushInfoListener infoListener;
    /**
     * Stored here and cleared by destroy, but never called in this stub, whereas the real pusher
     * reports network events such as poor network or reconnects to this listener.
     */
    private AlivcLivePushNetworkListener networkListener;

    public void init(Context context, AlivcLivePushConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        if (initialized) {
            throw new IllegalStateException("already initialized");
        }
        this.config = config;
        initialized = true;
    }

    public synchronized void startPreview(SurfaceView surfaceView) {
        if (surfaceView == null) {
            throw new IllegalArgumentException("preview view is null");
        }
        if (!initialized || previewing) {
            throw new IllegalStateException(initialized ? "preview already started" : "pusher not initialized");
        }
        previewView = surfaceView;
        previewing = true;
        if (infoListener != null) {
            infoListener.onPreviewStarted(this);
            infoListener.onFirstFramePreviewed(this);
        }
    }

    public synchronized void startPush(String url) {
        if (!initialized || pushing) {
            throw new IllegalStateException(initialized ? "push already started" : "pusher not initialized");
        }
        if (url == null || !url.contains("://")) {
            if (errorListener != null) {
                errorListener.onSDKError(this, new AlivcLivePushError(-1, "invalid push url: " + url));
            }
            return;
        }
        pushUrl = url;
        pushing = true;
        if (infoListener != null) {
            infoListener.onPushStarted(this);
        }
    }

    /** Stops a running push; without one there is nothing to stop. */
    public synchronized void stopPush() {
        if (!initialized) {
            throw new IllegalStateException("pusher not initialized");
        }
        if (!pushing) {
            return;
        }
        pushing = false;
        pushUrl = null;
        if (infoListener != null) {
            infoListener.onPushStoped(this);
        }
    }

    public synchronized void switchCamera() {
        if (!initialized) {
            throw new IllegalStateException("pusher not initialized");
        }
        // Only the remembered facing flips; no camera is switched here, whereas the real pusher
        // switches the camera it captures from.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public synchronized void destroy() {
        if (pushing) {
            stopPush();
        }
        if (previewing) {
            previewing = false;
            previewView = null;
            if (infoListener != null) {
                infoListener.onPreviewStoped(this);
            }
        }
        initialized = false;
        config = null;
        errorListener = null;
        infoListener = null;
        networkListener = null;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        errorListener = listener;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        infoListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        networkListener = listener;
    }
}
