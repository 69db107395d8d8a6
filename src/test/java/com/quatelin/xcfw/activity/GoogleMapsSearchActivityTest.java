/*
 * Tests the Google place picker with the same flow as the Gaode one, reusing its static helpers.
 * start optionally grants fine location, builds the screen and idles. fix pushes a GPS location
 * through the shadow LocationManager. geocoderKnows sets what the screen's own Geocoder answers,
 * and map retrieves the GoogleMap for marker and camera checks. Results return to the menu through
 * commitToMenu exactly as in the Gaode test.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.qiming.xcfw.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.quatelin.xcfw.activity.GaoDeMapSearchActivityTest.commitToMenu;
import static com.quatelin.xcfw.activity.GaoDeMapSearchActivityTest.openFromMenu;
import static com.quatelin.xcfw.activity.GaoDeMapSearchActivityTest.pick;
import static com.quatelin.xcfw.activity.GaoDeMapSearchActivityTest.search;
import static com.quatelin.xcfw.activity.GaoDeMapSearchActivityTest.shows;
import static com.quatelin.xcfw.activity.GaoDeMapSearchActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Place picking on the Google map, opened from the menu (request 2), result logged by the menu. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsSearchActivityTest {

    private GoogleMapsSearchActivity start(Intent intent, boolean granted) {
        if (granted) {
            // Only ACCESS_FINE_LOCATION is granted; with granted false the screen registers no
            // location listener, as the permission test checks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        GoogleMapsSearchActivity screen = Robolectric.buildActivity(GoogleMapsSearchActivity.class, intent).setup().get();
        // Idling after setup runs posted work such as the map-ready callback, so markers and
        // listeners exist before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void fix(Context context, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // simulateLocation delivers the fix to the listeners registered with this LocationManager;
        // the idle then runs what they posted to the main thread.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's geocoder holds no data: it is given the one address it answers for any point, or none. */
    private static void geocoderKnows(GoogleMapsSearchActivity screen, String line) {
        // A null line leaves the list empty, so every lookup finds no address.
        List<Address> found = new ArrayList<>();
        if (line != null) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, line);
            found.add(address);
        }
        // The Geocoder is read from the private field "mGeocoder" by name, so renaming that field
        // in the activity breaks this helper at run time.
        shadowOf((Geocoder) ReflectionHelpers.getField(screen, "mGeocoder")).setFromLocation(found);
    }

    private static GoogleMap map(GoogleMapsSearchActivity screen) {
        // A one-element array holds the result because the anonymous callback can only capture
        // effectively final locals. The idle lets the callback run; if it never does, null is
        // returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void ownFixThenKeywordSearchPickAndCommitReturnsThePlaceToTheMenu() throws Exception {
        GrGuideActivity menu = Robolectric.buildActivity(GrGuideActivity.class).setup().get();
        Intent sent = openFromMenu(menu, R.id.btn_google_search);
        GoogleMapsSearchActivity screen = start(sent, true);

        // The geocoder answer is set before the fix, so the lookup the fix triggers returns this
        // line.
        geocoderKnows(screen, "北京市朝阳区工体北路21号");
        fix(screen, 39.9343, 116.4544);
        TrackFixtures.await(shows(screen, R.id.tv_address, "北京市朝阳区工体北路21号"));
        assertEquals("北京市朝阳区工体北路21号", text(screen, R.id.tv_address));
        // The first marker sits exactly on the fixed point.
        assertEquals(new LatLng(39.9343, 116.4544), map(screen).getMarkers().get(0).getPosition());

        // A blank keyword leaves the result list hidden rather than showing an empty one.
        ListView list = search(screen, " ");
        assertEquals(View.GONE, list.getVisibility());
        list = search(screen, "维修");
        // "维修" yields 3 places; picking row 2 ticks it and hides the list.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, pick(list, 2).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Idles again before reading the camera, so main-thread work queued by the pick has run
        // and the target is the picked place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(23.1188, 113.3248), map(screen).getCameraPosition().target);

        // The logged result is "address,longitude,latitude" of the picked place, matching the
        // camera target above.
        assertEquals("广州市天河区花城大道66号珠江新城维修服务中心,113.3248,23.1188", commitToMenu(menu, sent, screen));
    }

    @Test
    public void withoutPermissionNoFixIsAskedButATapGivesItsAddressOrNone() throws Exception {
        GoogleMapsSearchActivity screen = start(new Intent().putExtra("longitude", "").putExtra("latitude", "")
                .putExtra("address", ""), false);
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // Without the permission the screen asks for no updates, so no listener is registered.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());

        GoogleMap map = map(screen);
        geocoderKnows(screen, "上海市浦东新区陆家嘴环路1000号");
        map.performMapClick(new LatLng(31.2373, 121.5013));
        TrackFixtures.await(shows(screen, R.id.tv_address, "上海市浦东新区陆家嘴环路1000号"));
        assertEquals("上海市浦东新区陆家嘴环路1000号", text(screen, R.id.tv_address));
        geocoderKnows(screen, null);
        // With no address known there is no text to wait for, so a fixed pause gives the lookup
        // time before the idle; the label then stays empty.
        map.performMapClick(new LatLng(31.0, 121.0));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("121.0", text(screen, R.id.tv_jingdu));
        assertEquals("", text(screen, R.id.tv_address));
        // Each tap replaces the marker instead of adding one, so only one remains after two taps.
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void theFirstFixShowsTheEarlierPointTheCallerSentALaterOneTheFixUnlessATapCameFirst() {
        GoogleMapsSearchActivity screen = start(new Intent().putExtra("longitude", "121.4764")
                .putExtra("latitude", "31.2359").putExtra("address", "上次的地点"), true);
        // The first fix keeps the caller's point and address on screen.
        fix(screen, 39.9343, 116.4544);
        assertEquals("121.4764", text(screen, R.id.tv_jingdu));
        assertEquals("上次的地点", text(screen, R.id.tv_address));

        // Tapping tv_get_location asks again, and the next fix then replaces the shown point.
        screen.findViewById(R.id.tv_get_location).performClick();
        fix(screen, 39.9343, 116.4544);
        assertEquals("116.4544", text(screen, R.id.tv_jingdu));

        // After asking again, a map tap that comes before the fix wins: the later fix leaves the
        // tapped longitude in place.
        screen.findViewById(R.id.tv_get_location).performClick();
        map(screen).performMapClick(new LatLng(31.0, 121.0));
        fix(screen, 39.9343, 116.4544);
        assertEquals("121.0", text(screen, R.id.tv_jingdu));
    }
}
