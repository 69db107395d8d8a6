/*
 * The camera thread drops frames into a one-slot buffer guarded by lock, and run() takes them out
 * on its own thread, so only the newest waiting frame is ever processed. process() compares the
 * engine's first result with lastMarker to turn per-frame results into recognized, tracking and
 * lost events. setPause, onPause and onResume only stop and restart that processing, and pausing
 * forgets the current marker.
 */
package com.drasarex.sample;

import com.drasarex.sdk.camera.CameraSource;
import com.drasarex.sdk.core.HiarqTargetInfo;
import com.drasarex.sdk.core.NativeInterface;

/**
 * Recognition loop: takes the newest camera frame from CameraSource, hands it to the engine and
 * tells the listener what the engine found. Frames that come while paused are dropped. Ends when
 * its thread is interrupted.
 */
public class ProcessRunnable implements Runnable, CameraSource.NewFrameListener {
    private final long hiar;
    private final long gallery;
    private volatile ProcessListener processListener;
    private volatile boolean pause = false;
    private final Object lock = new Object();
    private byte[] frame;
    /**
     * -1 means no marker is in view.
     */
    private int lastMarker = -1;
    private boolean pausedBefore = false;

    public ProcessRunnable(long hiar, long gallery, ProcessListener processListener) {
        this.hiar = hiar;
        this.gallery = gallery;
        this.processListener = processListener;
    }

    @Override
    public void onNewFrame(byte[] data, int width, int height) {
        synchronized (lock) {
            // This overwrites any frame not yet taken, so a slow engine skips straight to the
            // newest one.
            frame = data;
            lock.notify();
        }
    }

    @Override
    public void run() {
        CameraSource.Instance().setNewFrameListener(this);
        try {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] data;
                synchronized (lock) {
                    // The loop guards against wake-ups while the slot is still empty; an interrupt
                    // during the wait throws and ends run().
                    while (frame == null) {
                        lock.wait();
                    }
                    data = frame;
                    frame = null;
                }
                // The slot is emptied even while paused, so a stale frame is not processed on
                // resume.
                if (!pause) {
                    process(data);
                }
            }
        } catch (InterruptedException e) {
            // the scene is closing
        }
    }

    private void process(byte[] data) {
        // The engine fills this single element and returns how many targets it found.
        HiarqTargetInfo[] targets = {new HiarqTargetInfo()};
        int found = NativeInterface.hiarqProcessFrame(hiar, gallery, data, targets);
        // The listener is read once, so one cleared meanwhile is not called halfway through a
        // frame.
        ProcessListener listener = processListener;
        if (listener == null) {
            return;
        }
        if (found > 0) {
            // Example: markers 2, 2, 5, then none give onRecognized(2), onTracking(2),
            // onRecognized(5), onLost(5).
            if (targets[0].markerIndex != lastMarker) {
                lastMarker = targets[0].markerIndex;
                listener.onRecognized(targets[0]);
            } else {
                listener.onTracking(targets[0]);
            }
        } else if (lastMarker != -1) {
            HiarqTargetInfo lost = new HiarqTargetInfo();
            lost.markerIndex = lastMarker;
            lastMarker = -1;
            listener.onLost(lost);
        }
    }

    public void onPause() {
        // This is kept so onResume restores the earlier state; setPause(true) followed by onPause
        // and onResume stays paused.
        pausedBefore = pause;
        setPause(true);
    }

    /** Undoes the last onPause: recognition goes on unless it was paused already. */
    public void onResume() {
        setPause(pausedBefore);
    }

    public void setPause(boolean pause) {
        this.pause = pause;
        // Resetting here reports the first marker after a pause as recognized, with no onLost for
        // the one seen before.
        if (pause) {
            lastMarker = -1;
        }
    }

    public void setProcessListener(ProcessListener processListener) {
        this.processListener = processListener;
    }
}
