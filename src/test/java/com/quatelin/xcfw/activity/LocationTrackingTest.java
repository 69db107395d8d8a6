/*
 * Tests GaodeLocationActivity and its Google twin as an outside caller starts them, along with the
 * background tracking behind them. Each start reads the caller's extras in onCreate. With GPS off
 * it sends the user to location settings; with on_type "0" it opens the matching paint screen;
 * with flag set it starts tracking. Tracking stores each fix as a LocationBean row and calls back
 * only while is_open_map is true. The location table, the tracking started through MyApplication
 * and the GrConstantsBean flag are shared across tests. setUp empties the table and tearDown stops
 * tracking, so no fix from one test lands in the next.
 */
package com.quatelin.xcfw.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.quatelin.xcfw.MyApplication;
import com.quatelin.xcfw.Position.LocationCallBack;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GaodeLocationActivity, the tracking behind it, and its Google twin. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lm = TrackFixtures.grantLocation();
        // The location table is emptied so the row counts asserted below start from zero.
        GrSQLUtil.getInstance().clearTable(LocationBean.class);
    }

    @After
    public void tearDown() {
        // Tracking started by a test keeps running after its screen finishes; stopping it here
        // keeps later fixes out of the next test's table.
        MyApplication.stopLocationGD();
    }

    /** The extras the outside caller sends. */
    private Intent caller(Class<?> screen, boolean flag, String onType) {
        // The ids here end up in every saved row and in the params handed on. time is the fix
        // interval in seconds, and flag decides whether tracking starts.
        return new Intent(app, screen).putExtra("tech_id", "7").putExtra("bill_id", "1001")
                .putExtra("delegate_id", "d1").putExtra("dispatch_id", "p1").putExtra("work_type", "1")
                .putExtra("time", 2).putExtra("on_type", onType).putExtra("sid", "s1")
                .putExtra("location_break_again_time", 600000L).putExtra("flag", flag).putExtra("againMap", "1");
    }

    private Activity start(Class<? extends Activity> screen, boolean flag, String onType) {
        // Only create() runs: the screens under test act and finish inside onCreate, so no further
        // lifecycle steps are needed.
        return Robolectric.buildActivity(screen, caller(screen, flag, onType)).create().get();
    }

    @Test
    public void gpsOffShowsToastAndLocationSettings() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity screen = start(GaodeLocationActivity.class, true, "0");
        assertEquals("请开启GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // With GPS off, the screen toasts, starts the location settings screen and finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingTakesTheBillsFixesByDelegateForStatus1AndByDispatchForStatus2() {
        GrSQLUtil db = GrSQLUtil.getInstance();
        for (String[] ids : new String[][] {{"d1", "p1"}, {"d2", "p2"}}) {
            LocationBean bean = new LocationBean();
            bean.setBill_id("1001");
            bean.setDelegate_id(ids[0]);
            bean.setDispatch_id(ids[1]);
            bean.setTech_id("7");
            bean.setMaptype("GDMAP");
            db.save(bean);
        }
        // Status "1" deletes by delegate id: with delegate d1 the d1/p1 row goes, and the given
        // dispatch p2 is ignored. The d2/p2 row stays until the status "2" call deletes by
        // dispatch p2.
        db.deleteLocation("1", "1001", "d1", "p2", "7");
        assertEquals(0, db.getLocationBeanListAll("1", "1001", "d1", null, "GDMAP").size());
        assertEquals(1, db.getLocationBeanListAll("2", "1001", null, "p2", "GDMAP").size());
        db.deleteLocation("2", "1001", "d2", "p2", "7");
        assertEquals(0, db.getLocationBeanListAll("2", "1001", null, "p2", "GDMAP").size());
    }

    @Test
    public void onType0OpensThePaintScreenOfItsMap() {
        Class<?>[][] pairs = {{GaodeLocationActivity.class, PaintActivity.class},
                {GoogleLocationActivity.class, GooglePaintActivity.class}};
        for (Class<?>[] pair : pairs) {
            Activity screen = start((Class<? extends Activity>) pair[0], true, "0");
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(pair[1].getName(), next.getComponent().getClassName());
            // The paint screen gets type "1", the bill and againMap extras, and a serializable
            // params map that carries tech_id.
            assertEquals("1", next.getStringExtra("type"));
            assertEquals("1001", next.getStringExtra("bill_id"));
            assertEquals("1", next.getStringExtra("againMap"));
            assertEquals("7", ((java.util.Map<?, ?>) next.getSerializableExtra("params")).get("tech_id"));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void theCallersTimeIsTheIntervalBetweenFixesInSeconds() throws Exception {
        // The caller's time is lowered to 1 second; the first fed fix must produce one row before
        // the timed fixes start.
        Robolectric.buildActivity(GaodeLocationActivity.class,
                caller(GaodeLocationActivity.class, true, "1").putExtra("time", 1)).create();
        TrackFixtures.feed(lm, 39.91, 116.40, TrackFixtures.rows(1));
        // 1.1 s apart: all are kept at 1 s, every second one at the library's 2 s
        for (int i = 1; i <= 4; i++) {
            TrackFixtures.simulate(lm, 39.91 + i * 0.001, 116.40, 1100);
            // After each timed fix the test waits for exactly one more row; 1 initial row plus 4
            // timed ones make the 5 asserted below.
            TrackFixtures.await(TrackFixtures.rows(i + 1));
        }
        assertEquals(5, TrackFixtures.billFixes().size());
    }

    @Test
    public void flagStartsTrackingThatSavesEachFixAndCallsBackOnlyWhileAMapIsOpen() throws Exception {
        // With no map open, tracking still saves fixes but must not call back.
        GrConstantsBean.getInstance().setIs_open_map(false);
        // Starting with flag finishes the screen at once, while tracking carries on without it.
        assertTrue(start(GaodeLocationActivity.class, true, "1").isFinishing());
        TrackFixtures.feed(lm, 39.91, 116.40, TrackFixtures.rows(1));
        LocationBean row = TrackFixtures.billFixes().get(0);
        assertEquals("7", row.getTech_id());
        assertEquals("GDMAP", row.getMaptype());
        // A new row is marked not uploaded, "0", and as a GPS fix, "1", with the position date as
        // yyyy-MM-dd HH:mm:ss.
        assertEquals("0", row.getIs_upload());
        assertEquals("1", row.getIs_gps());
        assertEquals(39.91, Double.parseDouble(row.getLatitude()), 0.01);
        assertTrue(row.getPosition_date().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        final List<double[]> calls = new ArrayList<>();
        // Registers a callback through MyApplication while is_open_map is still false, so the
        // second fix is saved but calls back nothing.
        MyApplication.startLocationGD(new LocationCallBack() {
            public void callback(double lng, double lat) {
                calls.add(new double[]{lng, lat});
            }
        }, TrackFixtures.billParams(), 0);
        TrackFixtures.feed(lm, 39.92, 116.41, TrackFixtures.rows(2));
        assertEquals(0, calls.size());

        // Once a map counts as open, the next fix calls back with the same longitude and latitude
        // that its row stores as text, which String.valueOf reproduces.
        GrConstantsBean.getInstance().setIs_open_map(true);
        TrackFixtures.feed(lm, 39.93, 116.42, TrackFixtures.rows(3));
        TrackFixtures.await(new Callable<Boolean>() {
            public Boolean call() {
                return calls.size() > 0;
            }
        });
        LocationBean last = TrackFixtures.billFixes().get(2);
        assertEquals(last.getLongitude(), String.valueOf(calls.get(0)[0]));
        assertEquals(last.getLatitude(), String.valueOf(calls.get(0)[1]));

        // no flag: tracking stops, a later fix is neither saved nor handed on
        assertTrue(start(GaodeLocationActivity.class, false, null).isFinishing());
        // The row-count condition should never be met after tracking has stopped, so the counts
        // stay at 3 rows and 1 callback.
        TrackFixtures.feed(lm, 39.94, 116.43, TrackFixtures.rows(4), 3000);
        assertEquals(3, TrackFixtures.billFixes().size());
        assertEquals(1, calls.size());
    }
}
