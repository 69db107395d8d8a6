/*
 * Shows a single Gaode fix. onCreate starts location at once when fine location is granted;
 * otherwise it asks, and onRequestPermissionsResult starts location after a grant. startLocation
 * builds the client and its listener, the listener calls showLocation or toasts the error, and
 * onDestroy stops the client. startLocation and showLocation are protected, so a subclass can take
 * the fix from another provider and reuse the display.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.qiming.xcfw.test.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 高德单次定位: one fix from AMapLocationClient in once mode, shown as longitude, latitude and time.
 */
public class GaoDeDanCiLocationActivity extends GrBaseActivity {
    private TextView tvLongitude;
    private TextView tvLatitude;
    private TextView tvTime;
    /**
     * This is only set once startLocation has run, hence the null check in onDestroy.
     */
    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danci_location);
        setHeader(getString(R.string.btn_gaode_danci_location));
        tvLongitude = (TextView) findViewById(R.id.tv_longitude);
        tvLatitude = (TextView) findViewById(R.id.tv_latitude);
        tvTime = (TextView) findViewById(R.id.tv_time);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and requestCode is not, so any granted request starts
        // location.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    protected void startLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        // In once mode the client delivers a single fix.
        option.setOnceLocation(true);
        // The application context keeps the client from holding this activity.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 is a successful fix; any other code shows the library's error text
                // in a toast.
                if (aMapLocation.getErrorCode() == 0) {
                    showLocation(aMapLocation.getLongitude(), aMapLocation.getLatitude(), aMapLocation.getTime());
                } else {
                    Toast.makeText(GaoDeDanCiLocationActivity.this, aMapLocation.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        locationClient.startLocation();
    }

    /**
     * Both providers end here. The time shown is the fix's own timestamp, formatted in the
     * device's time zone.
     */
    protected void showLocation(double longitude, double latitude, long time) {
        tvLongitude.setText(getString(R.string.tracks_longitude, String.valueOf(longitude)));
        tvLatitude.setText(getString(R.string.tracks_latitude, String.valueOf(latitude)));
        tvTime.setText(getString(R.string.tracks_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time))));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }
}
