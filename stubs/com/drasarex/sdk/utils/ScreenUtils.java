// Stand-in for the AR SDK's com.drasarex.sdk.utils.ScreenUtils (SDK not available).
package com.drasarex.sdk.utils;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
