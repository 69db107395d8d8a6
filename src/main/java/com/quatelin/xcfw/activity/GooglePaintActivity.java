/*
 * Draws a travel route as polylines on a Google map, in one of two modes picked by the "look"
 * extra. With look 0 it draws the stored track from TrackLines.getStoredTrack, then passes itself
 * to MyApplication.startLocationGD; each callback(lng, lat) it receives appends a point to latLngs
 * and posts to handler, which redraws that one polyline. Otherwise it fetches lines through
 * TrackLines.getNetLines and draws them all, the first in blue and the rest in red. Separately, a
 * fused location request is checked against device settings and started only after the settings
 * pass and the API client connects; its first fix hides the my-location layer and removes the
 * updates.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.quatelin.xcfw.MyApplication;
import com.quatelin.xcfw.Position.LocationCallBack;
import com.quatelin.xcfw.Position.TrackLines;
import com.quatelin.xcfw.userdata.GrConstantsBean;
import com.qiming.xcfw.test.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * description 谷歌画轨迹
 */
public class GooglePaintActivity extends GrBaseActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        LocationCallBack {
    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "GoogleMapsSearchActivity";

    /**
     * Passed to startResolutionForResult for the settings dialog and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTING = 2;
    /**
     * Bundle key under which onSaveInstanceState writes mLocationUpdate.
     */
    private static final String REQUESTING_LOCATION_UPDATES_KEY = "location_update";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * default zoom scale
     */
    private static final int DEFAULT_ZOOM_SCALE = 12;
    /**
     * 设备默认位置-- 北京天安门
     */
    private static final LatLng mDefaultLocation = new LatLng(39.9, 116.39);
    /*
    When the google places api search the places near you , the result is a several number
    MAX_LIKELYPLACE_NUMBER is yourself definition to limit the max number of LIKELYPLACENUMBER
    */
    private static final int MAX_LIKELYPLACE_NUMBER = 5;
    /**
     * Marker to represent your current position
     */
    private Marker myPositionMarker;

    /**
     * Created in onCreate; any message it receives, whatever its what value, triggers paint().
     */
    private Handler handler;
    /**
     * Set when fine location is already granted or the user grants it; startLocationUpdate and
     * stopLocationUpdate do nothing while it is false.
     */
    private boolean mLocationPermissionGranted;
    /**
     * Null until onMapReady runs; paint, initLines, paintAll and the fused location callback all
     * dereference it.
     */
    private GoogleMap mMap;//google Map
    private GeoDataClient mGeoDataClient;//google Geo dataUtil

    private FusedLocationProviderClient mFusedLocationClient;//google 定位工具
    /**
     * Live track in order: the stored points loaded by initLines first, then each point appended
     * by callback.
     */
    private ArrayList<LatLng> latLngs;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private Location mLastLocation;
    /**
     * Becomes true when the settings check succeeds or the user accepts the settings dialog;
     * onConnected starts updates only when it is set.
     */
    private boolean mLocationUpdate;
    private String type;
    private String bill_id;
    private String delegate_id;
    private String dispatch_id;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private String sid;
    private Map<String, Object> map;
    /**
     * True until a fused fix has been handled with location permission present.
     */
    private boolean isFirst = true;
    private String tech_id;
    private String lineType;
    private int look;//是否是查看人员轨迹 1--是查看人员
    /**
     * Forwarded unchanged to MyApplication.startLocationGD; defaults to 0.
     */
    private int againMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_paint);


        // Ids and filters from the launching Intent; missing string extras stay null and are
        // passed on as null to TrackLines.
        type = getIntent().getStringExtra("type");
        bill_id = getIntent().getStringExtra("bill_id");
        delegate_id = getIntent().getStringExtra("delegate_id");
        dispatch_id = getIntent().getStringExtra("dispatch_id");
        tech_id = getIntent().getStringExtra("tech_id");
        sid = getIntent().getStringExtra("sid");
        lineType = getIntent().getStringExtra("lineType");
        // Missing extra gives 0, which selects the recording mode.
        look = getIntent().getIntExtra("look",0);
        againMap = getIntent().getIntExtra("againMap",0);
        // getSerializableExtra returns null when no "params" extra was put, so map may be null
        // when handed to startLocationGD.
        map = (Map<String, Object>) getIntent().getSerializableExtra("params");

        if (look == 0) {
            setHeader("外出路线");
        } else {
            setHeader("外出路线查看");
        }

        latLngs = new ArrayList<>();
        // The no-argument Handler binds to the looper of the thread that creates it, the main
        // thread here, so paint runs on the UI thread even when callback is invoked elsewhere.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                paint();
            }
        };

        // Connection results arrive in onConnected and onConnectionFailed; onStart connects and
        // onStop disconnects.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)//注册连接回调
                .addOnConnectionFailedListener(this)//注册连接失败回调
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(LocationServices.API)
                .enableAutoManage(this, this)
                .build();

        //initialize FusedLocationProviderClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        //map fragment
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, so nothing may draw before that.
        supportMapFragment.getMapAsync(this);

        //create a location request to update interval location data
        //and set need conditions
        createLocationRequest();
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this);
        // Global flag marking the map screen as open; onDestroy sets it back to false.
        GrConstantsBean.getInstance().setIs_open_map(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mLocationUpdate);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a high-accuracy request (10000 ms interval, 5000 ms fastest) plus its callback, then
     * checks device settings asynchronously; success sets mLocationUpdate, and a resolvable
     * failure shows a system dialog whose answer returns through onActivityResult.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        //set the desired interval for active location  UPDATE
        mLocationRequest.setInterval(10000);
        //set the fastest rate for active location UPDATE
        mLocationRequest.setFastestInterval(5000);
        //set the max priority
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationCallback = new LocationCallback() {
            @Override
            @SuppressLint("LongLogTag")
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    Log.d(TAG, "onLocationResult: 位置更新信息为空");
                } else {
                    // Every location in the batch is logged; only the first handled one changes
                    // state.
                    for (Location location : locationResult.getLocations()) {
                        if (isFirst) {
                            // Without fine or coarse permission it returns early, leaving isFirst
                            // true so the next result checks again.
                            if (ActivityCompat.checkSelfPermission(GooglePaintActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(GooglePaintActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }else{
                                // With permission, the first fix hides the blue-dot layer and
                                // removes the fused updates, so this request yields a single fix.
                                mMap.setMyLocationEnabled(false);
                                stopLocationUpdate();
                            }
                        }
                        isFirst = false;
                        Log.d(TAG, "onLocationResult: 位置更新" + String.format("latitude %f longitude %f",
                                location.getLatitude(),
                                location.getLongitude()));
                    }
                }

            }
        };


        //create a new instance of a location settingsRequest Builder
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);//add mLocationSetting
        //get an instance of the location settingClient
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        //use location setting client to check location settings it is ready to create location requests
        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(builder.build());
        //add the onSuccess and onFailure listener to check whether needs  change lows ettings and notify the user
        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Only records success; the updates themselves start in onConnected or
                // onActivityResult.
                mLocationUpdate = true;
            }
        });
        locationSettingsResponseTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // Failures that cannot be resolved are dropped, leaving mLocationUpdate false so
                // fused updates never start.
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        // Shows the settings dialog; its outcome comes back to onActivityResult
                        // with REQUEST_CHECK_SETTING.
                        resolvable.startResolutionForResult(GooglePaintActivity.this,
                                REQUEST_CHECK_SETTING);
                    } catch (IntentSender.SendIntentException sendExp) {
                        // Ignore the error
                    }
                }
            }
        });


    }

    /**
     * startActive Location Update
     */
    @SuppressLint("LongLogTag")
    private void startLocationUpdate() {
        try {
            if (mLocationPermissionGranted) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null /* Looper */);
            }
        } catch (SecurityException e) {
            // A SecurityException, thrown when permission is revoked, is only logged.
            Log.e(TAG, "locationUpdate: " + e.getMessage());
        }
    }

    /**
     * Stop active Location Update
     */
    @SuppressLint("LongLogTag")
    private void stopLocationUpdate() {
        try {
            if (mLocationPermissionGranted) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "locationUpdate: " + e.getMessage());
        }
    }

    /**
     * get Location Permission and show your location
     */
    private void getLocationPermission() {

        // Only fine location counts here; coarse alone sends the user the request instead.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            //将己方位置在地图中展现出来
            mMap.setMyLocationEnabled(true);//show your test location
        } else {
            // The answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                // grantResults is empty when the request is interrupted, so the length check comes
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: location permission granted ");
                    mLocationPermissionGranted = true;
                    // Only enables the blue dot; fused updates are not started here.
                    mMap.setMyLocationEnabled(true);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTING: {
                // A cancelled dialog leaves mLocationUpdate false, so updates stay off.
                if (resultCode == RESULT_OK) {
                    mLocationUpdate = true;
                    startLocationUpdate();
                }
                break;
            }
        }
    }

    /**
     * @param googleMap config google map ,add zoom control, set map type , compass
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        //是否在右下角放一个指南针图标
        this.mMap.getUiSettings().setCompassEnabled(true);
        //是否在右下角放缩放+ -按钮
        this.mMap.getUiSettings().setZoomControlsEnabled(true);
        //置地图类型为路线图
        this.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Called only after mMap is set, because a granted permission immediately enables the
        // my-location layer on it.
        getLocationPermission();
        // The lines are drawn, and live fixes asked for, once the map is here.
        if (look == 0) {
            initLines();
            MyApplication.startLocationGD(this,map,againMap);
        }else{
            initNetLines();
        }


    }

    //===========================Google API Connection Override Method===========================
    @Override
    @SuppressLint("LongLogTag")
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected: ");
        // Updates start here only if the settings check had already succeeded when the connection
        // came up.
        if (mGoogleApiClient.isConnected() && mLocationUpdate) {
            startLocationUpdate();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    //=================Google activity life cycle Method===========================================

    @Override
    protected void onPause() {
        super.onPause();
        // Removes fused updates on pause; onResume does not add them back, only onConnected or
        // onActivityResult do.
        stopLocationUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on each start pairs with the disconnect in onStop.
        mGoogleApiClient.connect();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-press exit: a press at 5000 ms shows the toast and stores 5000; another at
            // 6500 ms is within 2000 ms and calls System.exit(0), ending the whole process rather
            // than just this activity.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(GooglePaintActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the back key, so the activity is never finished by the
            // default back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assigned in onCreate.
     */
    private PlaceDetectionClient mPlaceDetectionClient;
    private String[] mLikelyPlaceName;
    private LatLng[] mLikelyPlaceLatLng;
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * 地位更新回掉
     * @param lng
     * @param lat
     */
    @Override
    public void callback(double lng, double lat) {
        // Logged as lat,lng although the parameters arrive as lng, lat.
        Log.d("==============", "========" + lat + "," + lng);
        // LatLng takes latitude first, so the two arguments are swapped relative to the method's
        // parameter order.
        latLngs.add(new LatLng(lat, lng));
        // The what value 1 is ignored; the message just schedules a full redraw on the handler's
        // thread.
        handler.sendEmptyMessage(1);
    }

    private void initLines() {

        // Each double[] is read as {latitude, longitude}.
        List<double[]>  locationBeanList = TrackLines.getStoredTrack(type, bill_id, delegate_id, dispatch_id);
        // A null or empty track draws nothing and leaves the camera where it is; later live points
        // still append.
        if (locationBeanList != null  && locationBeanList.size()>0) {
            for (int i = 0; i < locationBeanList.size(); i++) {
                latLngs.add(new LatLng(locationBeanList.get(i)[0], locationBeanList.get(i)[1]));
            }
            mMap.addPolyline(new PolylineOptions().clickable(true).addAll(latLngs));
            // Centres on the most recent stored point at zoom 14.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(latLngs.size() - 1), 14));
        }
    }

    private void initNetLines() {
        // Results and messages may come off the main thread, so both paths go through
        // runOnUiThread before touching the map or showing toasts.
        TrackLines.getNetLines(this, bill_id, tech_id, dispatch_id, delegate_id, lineType, sid, new TrackLines.LinesCallBack() {
            @Override
            public void onLines(ArrayList<List<double[]>> lines) {
                ArrayList<List<LatLng>> allList = new ArrayList<>();
                for (int i = 0; i < lines.size(); i++) {
                    // This local list shadows the field latLngs, so the live track is left
                    // untouched.
                    List<LatLng> latLngs = new ArrayList<>();
                    for (int j = 0; j < lines.get(i).size(); j++) {
                        latLngs.add(new LatLng(lines.get(i).get(j)[0], lines.get(i).get(j)[1]));
                    }
                    allList.add(latLngs);
                }
                // Conversion happens on the calling thread; paintAll switches to the UI thread
                // only for drawing.
                paintAll(allList);
            }

            @Override
            public void onMessage(String text) {
                showToast(text);
            }
        });
    }

    /**
     * OkHttp callbacks run off the main thread, so toasts are posted to the UI thread
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GooglePaintActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void paintAll(final ArrayList<List<LatLng>> allLatLngs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                                // Removes every earlier shape before the lines are redrawn.
                                mMap.clear();
                for (int i = 0; i < allLatLngs.size(); i++) {
                    //起点为蓝色  终点为红色
                    if (i == 0) {
                        mMap.addPolyline(new PolylineOptions()
                                .addAll(allLatLngs.get(i))
                                .width(10)
                                .color(Color.argb(255, 0, 0, 255)));
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(allLatLngs.get(i).get(allLatLngs.get(i).size() - 1), 14));
                    } else {
                        mMap.addPolyline(new PolylineOptions()
                                .addAll(allLatLngs.get(i))
                                .width(10)
                                .color(Color.argb(255, 255, 0, 0)));
                    }
                }

            }
        });
    }

    private void paint() {
        // With no points yet there is nothing to draw, and the map is not cleared.
        if (latLngs.size() < 1) {
            return;
        }

        // Clears and redraws the whole track as one default-styled polyline, so each new point
        // costs a redraw of every point so far.
        mMap.clear();
        mMap.addPolyline(new PolylineOptions().clickable(true).addAll(latLngs));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GrConstantsBean.getInstance().setIs_open_map(false);
    }
}
