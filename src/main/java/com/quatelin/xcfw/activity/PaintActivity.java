/*
 * Shows an outing route on a Gaode 2D map in one of two modes chosen by the int extra look. With
 * look 0 it loads the bill's stored track into latLngs and draws it, then starts Gaode location
 * through MyApplication. Each location update reaches callback, which appends the point and posts
 * to a main-thread Handler so that paint redraws the whole line. With any other look it asks
 * TrackLines for the bill's lines from the backend and paints them on the UI thread, the first in
 * blue and the rest in red. The shared GrConstantsBean flag is_open_map is true from onCreate
 * until onDestroy, and the MapView receives the activity's lifecycle calls.
 */
package com.quatelin.xcfw.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;
import com.quatelin.xcfw.MyApplication;
import com.quatelin.xcfw.Position.LocationCallBack;
import com.quatelin.xcfw.Position.TrackLines;
import com.quatelin.xcfw.userdata.GrConstantsBean;
import com.qiming.xcfw.test.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * description 高德画轨迹: the Gaode (map2d) twin of GooglePaintActivity, with the same extras.
 * look 0 draws the bill's stored track and each live fix; look 1 the bill's lines from the backend.
 */
public class PaintActivity extends GrBaseActivity implements LocationCallBack {
    private MapView mapView;
    private AMap aMap;
    private Handler handler;
    /**
     * Every point drawn in look 0: the stored track first, then live locations in the order they
     * arrive; the list only ever grows.
     */
    private ArrayList<LatLng> latLngs;
    private String type;
    private String bill_id;
    private String delegate_id;
    private String dispatch_id;
    private String sid;
    private Map<String, Object> map;
    private String tech_id;
    private String lineType;
    private int look;//是否是查看人员轨迹 1--是查看人员
    /**
     * Passed unchanged to MyApplication.startLocationGD; it is 0 when the extra is missing or
     * empty.
     */
    private int againMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);

        type = getIntent().getStringExtra("type");
        bill_id = getIntent().getStringExtra("bill_id");
        delegate_id = getIntent().getStringExtra("delegate_id");
        dispatch_id = getIntent().getStringExtra("dispatch_id");
        tech_id = getIntent().getStringExtra("tech_id");
        sid = getIntent().getStringExtra("sid");
        lineType = getIntent().getStringExtra("lineType");
        look = getIntent().getIntExtra("look", 0);
        // GaodeLocationActivity hands againMap on as a String.
        String again = getIntent().getStringExtra("againMap");
        againMap = TextUtils.isEmpty(again) ? 0 : Integer.parseInt(again);
        // Unchecked cast of the serialized params extra; it is null when the extra is absent, and
        // it is only handed to startLocationGD.
        map = (Map<String, Object>) getIntent().getSerializableExtra("params");

        if (look == 0) {
            setHeader("外出路线");
        } else {
            setHeader("外出路线查看");
        }

        mapView = (MapView) findViewById(R.id.paint_map);
        // The map view gets onCreate with the saved state before its map is fetched and drawn on;
        // the overrides below forward resume, pause, save and destroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Created before initLines fills it and before location starts, so callback always finds a
        // list.
        latLngs = new ArrayList<>();
        // Built on the main thread, so messages are handled on the main looper whatever thread
        // callback runs on; the message's what value 1 is never read.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                paint();
            }
        };

        GrConstantsBean.getInstance().setIs_open_map(true);
        if (look == 0) {
            // The stored track goes into latLngs before location starts, so the first live point
            // extends that track instead of starting a new line.
            initLines();
            MyApplication.startLocationGD(this, map, againMap);
        } else {
            initNetLines();
        }
    }

    /**
     * 地位更新回掉
     */
    @Override
    public void callback(double lng, double lat) {
        Log.d("PaintActivity", "callback " + lat + "," + lng);
        // Arguments arrive as (lng, lat) while LatLng takes (lat, lng); for example,
        // callback(116.4, 39.9) stores LatLng(39.9, 116.4).
        latLngs.add(new LatLng(lat, lng));
        handler.sendEmptyMessage(1);
    }

    private void initLines() {
        // Each entry is a two-element array read as [0] latitude and [1] longitude; an empty list
        // leaves the map untouched.
        List<double[]> track = TrackLines.getStoredTrack(type, bill_id, delegate_id, dispatch_id);
        for (int i = 0; i < track.size(); i++) {
            latLngs.add(new LatLng(track.get(i)[0], track.get(i)[1]));
        }
        if (latLngs.size() > 0) {
            aMap.addPolyline(new PolylineOptions().addAll(latLngs));
            // Zoom level 14, centred on the track's last point.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(latLngs.size() - 1), 14));
        }
    }

    private void initNetLines() {
        TrackLines.getNetLines(this, bill_id, tech_id, dispatch_id, delegate_id, lineType, sid, new TrackLines.LinesCallBack() {
            @Override
            public void onLines(ArrayList<List<double[]>> lines) {
                // Converts each backend line in the same [0] lat, [1] lng order and keeps the line
                // order, so index 0 is still the first line when paintAll colours it.
                final ArrayList<List<LatLng>> allList = new ArrayList<>();
                for (int i = 0; i < lines.size(); i++) {
                    List<LatLng> line = new ArrayList<>();
                    for (int j = 0; j < lines.get(i).size(); j++) {
                        line.add(new LatLng(lines.get(i).get(j)[0], lines.get(i).get(j)[1]));
                    }
                    allList.add(line);
                }
                // The callback thread is not assumed to be the UI thread, so both drawing and
                // toasts are posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paintAll(allList);
                    }
                });
            }

            @Override
            public void onMessage(final String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PaintActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void paintAll(ArrayList<List<LatLng>> allLatLngs) {
        // Clearing first means a repeated onLines replaces the earlier lines instead of stacking
        // new ones on top.
        aMap.clear();
        for (int i = 0; i < allLatLngs.size(); i++) {
            //起点为蓝色  终点为红色
            if (i == 0) {
                aMap.addPolyline(new PolylineOptions()
                        .addAll(allLatLngs.get(i))
                        .width(10)
                        .color(Color.argb(255, 0, 0, 255)));
                // The camera goes to the last point of the first line at zoom 14; later lines
                // never move it.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(allLatLngs.get(i).get(allLatLngs.get(i).size() - 1), 14));
            } else {
                aMap.addPolyline(new PolylineOptions()
                        .addAll(allLatLngs.get(i))
                        .width(10)
                        .color(Color.argb(255, 255, 0, 0)));
            }
        }
    }

    private void paint() {
        // There is nothing to draw before the first point. After that, every update clears the map
        // and redraws the full list as one default-styled polyline.
        if (latLngs.size() < 1) {
            return;
        }
        aMap.clear();
        aMap.addPolyline(new PolylineOptions().addAll(latLngs));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cleared after the map view is destroyed, which pairs with the set in onCreate.
        GrConstantsBean.getInstance().setIs_open_map(false);
    }
}
