/*
 * Drives two AMap map2d screens and two Google Maps screens against a BackendServer loaded from
 * lines.json, whose URL is written to the gps_server preference. Every test starts from the same
 * rows: two GDMAP fixes for bill 1001 and one for bill 1002. The track screens must therefore draw
 * one line through the first two fixes only, then grow by a point for each live fix fed through
 * TrackFixtures. The route screens must draw a blue and a red line for the bill once the server
 * answers, or toast when there is no bill or the server is down.
 */
package com.quatelin.xcfw.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.qiming.xcfw.test.R;
import com.quatelin.xcfw.MyApplication;
import com.quatelin.xcfw.bean.LocationBean;
import com.quatelin.xcfw.userdata.GrConstantsBean;
import com.quatelin.xcfw.userdata.GrSQLUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PaintActivity / RoteActivity (map2d) and GooglePaintActivity / RodeMapsActivity. */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {
    private Application app;
    private LocationManager lm;
    private BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lm = TrackFixtures.grantLocation();
        server = BackendServer.start("stubs/server/lines.json");
        // commit writes synchronously, so the preference is stored before any screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gps_server", server.url()).commit();
        // Clearing keeps rows from earlier tests out, and the 1002 fix checks that other bills
        // stay off the track.
        GrSQLUtil.getInstance().clearTable(LocationBean.class);
        TrackFixtures.saveFix("1001", "39.90", "116.39");
        TrackFixtures.saveFix("1001", "39.91", "116.40");
        TrackFixtures.saveFix("1002", "31.23", "121.47");
    }

    @After
    public void tearDown() {
        MyApplication.stopLocationGD();
        server.stop();
    }

    /** The extras GaodeLocationActivity sends for on_type "0" (againMap as a String). */
    private Intent fromLocationScreen(Class<?> screen) {
        // The Google track test reuses these extras and then replaces againMap with an int.
        return new Intent(app, screen).putExtra("type", "1").putExtra("bill_id", "1001").putExtra("delegate_id", "d1")
                .putExtra("dispatch_id", "p1").putExtra("againMap", "1").putExtra("sid", "s1")
                .putExtra("params", TrackFixtures.billParams());
    }

    private static AMap aMap(PaintActivity screen) {
        return ((MapView) screen.findViewById(R.id.paint_map)).getMap();
    }

    private static GoogleMap googleMap(GooglePaintActivity screen) {
        // A one-slot array lets the anonymous callback hand the map out. Idling the main looper
        // runs the callback, and null comes back if it never fired.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void gaodeTrackIsTheStoredTrackExtendedByEachLiveFix() throws Exception {
        ActivityController<PaintActivity> controller =
                Robolectric.buildActivity(PaintActivity.class, fromLocationScreen(PaintActivity.class)).setup();
        final AMap map = aMap(controller.get());
        // Lines are found by reflection because map2d has no getter for them. The single line must
        // start at 39.90 and reach 116.40, which are the two stored 1001 fixes.
        List<com.amap.api.maps2d.model.Polyline> lines = TrackFixtures.polylines(map);
        assertEquals(1, lines.size());
        assertEquals(39.90, lines.get(0).getPoints().get(0).latitude, 1e-5);
        assertEquals(116.40, lines.get(0).getPoints().get(1).longitude, 1e-5);
        // The open-map flag in GrConstantsBean is set while the screen lives and must be cleared
        // by destroy.
        assertTrue(GrConstantsBean.getInstance().isIs_open_map());

        // The wait ends when a third point appears. Its latitude is then checked with 0.01 of
        // slack, not the 1e-5 used for the stored points.
        TrackFixtures.feed(lm, 39.92, 116.41, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TrackFixtures.polylines(map).get(0).getPoints().size() == 3;
            }
        });
        assertEquals(39.92, TrackFixtures.polylines(map).get(0).getPoints().get(2).latitude, 0.01);
        controller.pause().stop().destroy();
        assertFalse(GrConstantsBean.getInstance().isIs_open_map());
    }

    @Test
    public void gaodeRouteDrawsTheBillsLinesOrSaysWhyNot() throws Exception {
        Intent intent = new Intent(app, RoteActivity.class).putExtra("bill_id", "1001").putExtra("tech_id", "7");
        final AMap map = aMap(Robolectric.buildActivity(RoteActivity.class, intent).setup().get());
        // Polls until the server's two lines are drawn: the first is blue and starts at longitude
        // 116.3975, the second is red with two points.
        TrackFixtures.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TrackFixtures.polylines(map).size() == 2;
            }
        });
        List<com.amap.api.maps2d.model.Polyline> lines = TrackFixtures.polylines(map);
        assertEquals(Color.BLUE, lines.get(0).getColor());
        assertEquals(116.3975, lines.get(0).getPoints().get(0).longitude, 1e-5);
        assertEquals(Color.RED, lines.get(1).getColor());
        assertEquals(2, lines.get(1).getPoints().size());

        // Reset before each case so that toast() waits for a new text instead of reading the
        // previous one.
        ShadowToast.reset();
        Robolectric.buildActivity(RoteActivity.class).setup(); // from the menu: no bill, no lines
        assertEquals("暂无路线", toast());
        server.stop();
        ShadowToast.reset();
        // This is the same bill intent as above, but with the server stopped the screen must show
        // a different toast.
        Robolectric.buildActivity(RoteActivity.class, intent).setup();
        assertEquals("请求失败", toast());
    }

    private static String toast() throws Exception {
        // Gives null if no toast shows within 8 s, which then fails the caller's assertion.
        TrackFixtures.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void googleTrackIsDrawnOnceTheMapIsReadyAndExtendedByLiveFixes() throws Exception {
        Intent intent = fromLocationScreen(GooglePaintActivity.class).putExtra("tech_id", "7").putExtra("againMap", 1);
        final GoogleMap map = googleMap(Robolectric.buildActivity(GooglePaintActivity.class, intent).setup().get());
        List<Polyline> lines = map.getPolylines();
        assertEquals(1, lines.size());
        assertEquals(new LatLng(39.90, 116.39), lines.get(0).getPoints().get(0));
        // With the track drawn, the camera must sit on the last stored fix, 39.91, 116.40.
        assertEquals(new LatLng(39.91, 116.40), map.getCameraPosition().target);

        TrackFixtures.feed(lm, 39.92, 116.41, new Callable<Boolean>() {
            public Boolean call() {
                return map.getPolylines().get(0).getPoints().size() == 3;
            }
        });
        assertEquals(39.92, map.getPolylines().get(0).getPoints().get(2).latitude, 0.01);
    }

    @Test
    public void googleRouteDrawsTheBillsLines() throws Exception {
        Intent intent = new Intent(app, RodeMapsActivity.class).putExtra("bill_id", "1001").putExtra("tech_id", "7");
        final GoogleMap map = googleMap(Robolectric.buildActivity(RodeMapsActivity.class, intent).setup().get());
        TrackFixtures.await(new Callable<Boolean>() {
            public Boolean call() {
                return map.getPolylines().size() == 2;
            }
        });
        assertEquals(Color.BLUE, map.getPolylines().get(0).getColor());
        // The camera target is compared as an exact LatLng here, unlike the latitudes elsewhere,
        // which are checked with a tolerance.
        assertEquals(new LatLng(39.9125, 116.4052), map.getCameraPosition().target);
        assertEquals(Color.RED, map.getPolylines().get(1).getColor());
    }
}
