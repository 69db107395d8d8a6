/*
 * Keeps one process-wide Gaode location client as static state. startLocationGD creates and starts
 * it once; later calls only swap the screen callback and the bill parameters. stopLocationGD tears
 * it down and clears both. Each successful fix is first stored through saveLocation and then
 * passed to the callback while GrConstantsBean says the map is open. onCreate must have run before
 * startLocationGD, because the client and the system services use the stored application instance.
 */
package com.quatelin.xcfw;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quatelin.xcfw.Position.LocationCallBack;
import com.quatelin.xcfw.bean.LocationBean;
import com.quatelin.xcfw.userdata.GrConstantsBean;
import com.quatelin.xcfw.userdata.GrSQLUtil;

import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * Set in onCreate and used as the context for the client and for system services.
     */
    private static MyApplication instance;
    // The one running Gaode location client, with the bill and the screen its fixes go to.
    private static AMapLocationClient locationClient;
    private static LocationCallBack locationCallBack;
    private static Map<String, Object> locationParams;
    /**
     * This is true from the arrival of new bill parameters until the next saved fix, the only fix
     * marked is_first "1".
     */
    private static boolean isFirstFix;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // GrSQLUtil opens its database through xutils, which needs the application first.
        x.Ext.init(this);
    }

    /**
     * Starts continuous Gaode location (GPS mode), or hands a running one the screen and the bill
     * given (a null one keeps the one it has). Each fix is saved as a GDMAP LocationBean of the
     * bill (none without a bill) and given to the screen while a paint screen is open.
     */
    public static void startLocationGD(LocationCallBack callBack, Map<String, Object> params, int againMap) {
        if (callBack != null) {
            locationCallBack = callBack;
        }
        if (params != null) {
            locationParams = params;
            isFirstFix = true;
        }
        // A client that is already running keeps its options, so a new "time" only applies after
        // stopLocationGD.
        if (locationClient != null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        // The caller's "time" is the interval between fixes, in seconds.
        if (locationParams != null && locationParams.get("time") instanceof Integer) {
            // Example: time 30 gives a fix every 30000 ms; a missing or non-Integer time leaves
            // the library's default interval.
            option.setInterval((Integer) locationParams.get("time") * 1000L);
        }
        locationClient = new AMapLocationClient(instance);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Failed fixes are logged and are neither saved nor passed on.
                if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                    Log.e("startLocationGD", "location failed: "
                            + (aMapLocation == null ? "" : aMapLocation.getErrorInfo()));
                    return;
                }
                // The fix is saved before the callback runs, so the stored track already holds the
                // point the screen is told about.
                saveLocation(aMapLocation);
                if (locationCallBack != null && GrConstantsBean.getInstance().isIs_open_map()) {
                    locationCallBack.callback(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                }
            }
        });
        locationClient.startLocation();
    }

    public static void stopLocationGD() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        // The callback and the bill are dropped even when no client is running, so a later start
        // must supply them again.
        locationCallBack = null;
        locationParams = null;
    }

    /**
     * The bill ids are taken from the parameter map as strings. The GPS and network flags are read
     * when the fix is saved.
     */
    private static void saveLocation(AMapLocation aMapLocation) {
        if (locationParams == null) {
            return;
        }
        LocationBean bean = new LocationBean();
        bean.setTech_id((String) locationParams.get("tech_id"));
        bean.setBill_id((String) locationParams.get("bill_id"));
        bean.setDelegate_id((String) locationParams.get("delegate_id"));
        bean.setDispatch_id((String) locationParams.get("dispatch_id"));
        bean.setMaptype("GDMAP");
        bean.setLongitude(String.valueOf(aMapLocation.getLongitude()));
        bean.setLatitude(String.valueOf(aMapLocation.getLatitude()));
        // This is the fix's own timestamp, formatted in the device's default time zone.
        bean.setPosition_date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(aMapLocation.getTime())));
        LocationManager lm = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
        bean.setIs_gps(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0");
        NetworkInfo info = ((ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        bean.setIs_net(info != null && info.isConnected() ? "1" : "0");
        bean.setIs_first(isFirstFix ? "1" : "0");
        isFirstFix = false;
        // Each new row starts with is_upload "0".
        bean.setIs_upload("0");
        GrSQLUtil.getInstance().save(bean);
    }
}
