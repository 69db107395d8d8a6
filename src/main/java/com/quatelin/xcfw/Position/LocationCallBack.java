package com.quatelin.xcfw.Position;

/**
 * Receives each location fix of the running location service.
 */
public interface LocationCallBack {
    void callback(double lng, double lat);
}
