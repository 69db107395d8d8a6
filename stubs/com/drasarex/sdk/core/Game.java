// Stand-in for the AR SDK's native 3D engine com.drasarex.sdk.core.Game (SDK not available).
package com.drasarex.sdk.core;

import com.drasarex.sdk.listener.ListenerManager;
import com.drasarex.sdk.listener.NativeCallListener;

/**
 * A plain 3D engine holding the engine model's state: shown or hidden, the part shown, rotation,
 * scale and its place on the screen (a drag moves it; reset brings it back to the centre). It
 * draws nothing. Showing a part is reported to the NativeCallListeners.
 */
public class Game {
    /** Ordinal of GameView.Unit.Default: the whole model, no part picked. */
    private static final int UNIT_WHOLE = 9;

    private int width, height;
    private boolean running, paused, visible = true, autoRotate, clickable;
    private int unit = UNIT_WHOLE;
    private float rotationX, rotationZ, scale = 1f;
    private float offsetX, offsetY, lastTouchX, lastTouchY;

    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void run() {
        running = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        running = false;
    }

    /** true shows the model, false hides it. */
    public void hideMode(boolean show) {
        visible = show;
    }

    public void showUnit(int unit) {
        this.unit = unit;
        for (NativeCallListener listener : ListenerManager.getInstance().getNativeCallListeners()) {
            listener.showUnit(unit);
        }
    }

    public void autoRotateAround() {
        autoRotate = true;
    }

    public void reset() {
        rotationX = rotationZ = 0f;
        scale = 1f;
        offsetX = offsetY = 0f;
    }

    public void switchClickEvent(boolean clickable) {
        this.clickable = clickable;
    }

    public void rotateZ(float angle) {
        autoRotate = false;
        rotationZ += angle;
    }

    public void rotateX(float angle) {
        autoRotate = false;
        rotationX += angle;
    }

    public void scale(float factor) {
        scale *= factor;
    }

    /** Advances one frame: an auto-rotating model turns a little around its vertical axis. */
    public void frame() {
        if (running && !paused && visible && autoRotate) {
            rotationZ += 0.01f;
        }
    }

    /** Press, release and move (TouchEvent ordinals 0, 1, 2): a move drags the model. */
    public void touchEvent(int type, int x, int y) {
        if (type == 2 && clickable) {
            offsetX += x - lastTouchX;
            offsetY += y - lastTouchY;
        }
        lastTouchX = x;
        lastTouchY = y;
    }

    /** Whether the model's centre is on the screen. */
    public boolean getInCameraStatus() {
        return visible && Math.abs(offsetX) <= width / 2f && Math.abs(offsetY) <= height / 2f;
    }

    /** Direction from the screen centre to the model: [0] right, [1] up, [2] unused. */
    public void get2CameraEuler(float[] euler) {
        euler[0] = width == 0 ? 0f : offsetX / width;
        euler[1] = height == 0 ? 0f : -offsetY / height;
        euler[2] = 0f;
    }
}
