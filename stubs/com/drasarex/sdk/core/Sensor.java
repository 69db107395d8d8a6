// Stand-in for the AR SDK's device orientation wrapper com.drasarex.sdk.core.Sensor (SDK not available).
package com.drasarex.sdk.core;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the device orientation through the rotation vector sensor (the game rotation vector when
 * asked) and keeps the last head view as a 4x4 rotation matrix (identity until a reading comes).
 */
public class Sensor implements SensorEventListener {
    private final SensorManager sensorManager;
    private final boolean gameRotation;
    private android.hardware.Sensor sensor;
    private final float[] headView = new float[16];

    public Sensor(Context context, boolean gameRotation) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.gameRotation = gameRotation;
        android.opengl.Matrix.setIdentityM(headView, 0);
    }

    /** Picks the sensor and starts listening. */
    public void setSensor() {
        sensor = sensorManager.getDefaultSensor(gameRotation
                ? android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR : android.hardware.Sensor.TYPE_ROTATION_VECTOR);
        start();
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void destroy() {
        stop();
        sensor = null;
    }

    public float[] lastHeadView() {
        synchronized (headView) {
            return headView.clone();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (headView) {
            SensorManager.getRotationMatrixFromVector(headView, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
    }
}
