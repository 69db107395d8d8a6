// Stand-in for the AR SDK's com.drasarex.sdk.utils.MathUtil (SDK not available).
package com.drasarex.sdk.utils;

public class MathUtil {

    public static double radianToDegree(double radian) {
        return radian * 180.0 / Math.PI;
    }
}
