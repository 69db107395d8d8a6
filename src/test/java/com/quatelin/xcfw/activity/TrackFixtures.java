/*
 * Helpers for the track screen tests. They grant location permission, push simulated GPS fixes
 * through Robolectric's LocationManager shadow while stepping the main looper, seed and read bill
 * 1001's location rows through GrSQLUtil, and dig drawn lines out of an AMap map by reflection.
 * The waiting helpers poll a Callable with real sleeps up to a time limit and simply return when
 * time runs out, so callers must assert the outcome themselves.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.interfaces.IPolyline;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Polyline;
import com.quatelin.xcfw.bean.LocationBean;
import com.quatelin.xcfw.userdata.GrSQLUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the track tests: location permission, GPS fixes, bill 1001's rows, map2d's lines. */
class TrackFixtures {

    /**
     * Both fine and coarse permission are granted, so a screen checking either one finds it held.
     */
    static LocationManager grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs the main looper until done, for at most 8 s. */
    static void await(Callable<Boolean> done) throws Exception {
        // Each round drains the main-looper tasks that are due, then sleeps 20 ms so work on other
        // threads can post back. done is checked first, so a condition that is already true
        // returns at once.
        long end = System.currentTimeMillis() + 8000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Feeds a GPS fix again and again (AMap drops some) until arrived, at most 8 s or millis. */
    static void feed(LocationManager lm, double lat, double lng, Callable<Boolean> arrived) throws Exception {
        feed(lm, lat, lng, arrived, 8000);
    }

    static void feed(LocationManager lm, double lat, double lng, Callable<Boolean> arrived, long millis)
            throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!arrived.call() && System.currentTimeMillis() < end) {
            // Each fix moves the looper clock 2100 ms ahead, so fixes arrive over two seconds
            // apart. Up to ten 50 ms idle rounds, about half a second, follow before the same fix
            // is sent again.
            simulate(lm, lat, lng, 2100);
            for (int i = 0; i < 10 && !arrived.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
    }

    /** A GPS fix, millis after the last one on the main looper's clock. */
    static void simulate(LocationManager lm, double lat, double lng, long millis) {
        // Advancing the paused main looper runs the tasks due within that span, and the fix then
        // carries both wall time and elapsed-realtime nanos.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    static HashMap<String, Object> billParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tech_id", "7");
        params.put("bill_id", "1001");
        params.put("delegate_id", "d1");
        params.put("dispatch_id", "p1");
        return params;
    }

    static void saveFix(String billId, String lat, String lng) {
        LocationBean bean = new LocationBean();
        bean.setBill_id(billId);
        bean.setDelegate_id("d1");
        bean.setMaptype("GDMAP");
        bean.setLatitude(lat);
        bean.setLongitude(lng);
        GrSQLUtil.getInstance().save(bean);
    }

    /** Bill 1001's stored GDMAP rows (work type "1": by delegate_id), oldest first. */
    static List<LocationBean> billFixes() {
        List<LocationBean> rows = GrSQLUtil.getInstance().getLocationBeanListAll("1", "1001", "d1", "p1", "GDMAP");
        // A null result becomes an empty list, so rows can always take its size.
        return rows == null ? new ArrayList<LocationBean>() : rows;
    }

    static Callable<Boolean> rows(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return billFixes().size() >= count;
            }
        };
    }

    /** The lines on a real map2d map, looked for in its fields (it has no getter). */
    static List<Polyline> polylines(AMap map) throws Exception {
        List<Polyline> found = new ArrayList<>();
        collect(map, 0, new IdentityHashMap<Object, Boolean>(), found);
        return found;
    }

    private static void collect(Object o, int depth, IdentityHashMap<Object, Boolean> seen, List<Polyline> found)
            throws Exception {
        // Recursion stops on null, beyond six levels, or on an object already visited.
        // IdentityHashMap compares by reference, so cycles and shared objects are walked only
        // once.
        if (o == null || depth > 6 || seen.put(o, true) != null) {
            return;
        }
        if (o instanceof IPolyline) {
            found.add(new Polyline((IPolyline) o));
        } else if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) {
                collect(e, depth + 1, seen, found);
            }
        } else {
            // Only classes in com.amap packages are searched, climbing the superclass chain until
            // a class lies outside them, so JDK and platform internals are skipped; static and
            // primitive fields are skipped too.
            for (Class<?> c = o.getClass(); c.getName().startsWith("com.amap."); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        collect(f.get(o), depth + 1, seen, found);
                    }
                }
            }
        }
    }
}
