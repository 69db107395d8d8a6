package com.quatelin.xcfw;

import android.app.Application;

import com.quatelin.xcfw.Position.LocationCallBack;

import org.xutils.x;

import java.util.Map;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // GrSQLUtil opens its database through xutils, which needs the application first.
        x.Ext.init(this);
    }

    public static void startLocationGD(LocationCallBack callBack, Map<String, Object> params, int againMap) {
    }

    public static void stopLocationGD() {
    }
}
