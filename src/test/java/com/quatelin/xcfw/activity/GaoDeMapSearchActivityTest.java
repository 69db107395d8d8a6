/*
 * Tests the Gaode place picker and supplies the static helpers that GoogleMapsSearchActivityTest
 * reuses. The flow runs in order: the menu opens the picker for a result, the picker shows an own
 * fix or a tapped point, a keyword search lists places, and a pick fills the coordinates. The
 * commit then finishes the picker, and its result is handed back to the menu through
 * receiveResult. The menu logs the result under the tag "======onActivityResult", which
 * commitToMenu reads. Location permissions are granted before every test.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.qiming.xcfw.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Place picking on the Gaode map, opened from the menu (request 1), result logged by the menu. */
@RunWith(RobolectricTestRunner.class)
public class GaoDeMapSearchActivityTest {
    /**
     * Address the picker is expected to show for the own fix fed at 39.99483, 116.46794.
     */
    static final String WANGJING = "北京市朝阳区望京街9号望京晨光咖啡";

    @Before
    public void grant() {
        // Fine and coarse location are granted before each test so the picker can ask for updates
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Taps a menu button and returns the Intent it sent: no earlier point. */
    static Intent openFromMenu(GrGuideActivity menu, int button) {
        menu.findViewById(button).performClick();
        // getNextStartedActivityForResult pops the Intent the click sent with a request code;
        // empty longitude and latitude mean the menu passes no earlier point.
        Intent sent = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals("", sent.getStringExtra("longitude"));
        assertEquals("", sent.getStringExtra("latitude"));
        return sent;
    }

    /** Types the keyword, taps the search button and lets the answer arrive. */
    static ListView search(Activity screen, String keyword) {
        ((TextView) screen.findViewById(R.id.search_input)).setText(keyword);
        // The search button id comes from the com.drasarex R class, not the app's own; the idle
        // lets the search answer posted to the main looper arrive.
        screen.findViewById(com.drasarex.R.id.search_go_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) screen.findViewById(R.id.ll);
    }

    /** Taps a row of the result list; returns the tick of that row as the list now draws it. */
    static View pick(ListView list, int position) {
        // Clicks with a row view built by the adapter and uses the position as id. The row is then
        // built again so the tick reflects the adapter's state after the click, not the stale
        // view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.yes);
    }

    /** Commits, hands the result to the menu and returns what the menu logged. */
    static String commitToMenu(GrGuideActivity menu, Intent sent, Activity screen) {
        // The log is cleared first so get(0) is the menu's line for this result, not an earlier
        // one.
        ShadowLog.clear();
        screen.findViewById(R.id.btn_commit).performClick();
        assertTrue(screen.isFinishing());
        // Delivers the picker's result code and Intent to the menu as if it had returned, using
        // the Intent sent earlier so the request code matches. The menu logs
        // "address,longitude,latitude".
        shadowOf(menu).receiveResult(sent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return ShadowLog.getLogsForTag("======onActivityResult").get(0).msg;
    }

    /**
     * A wait condition for TrackFixtures: true once the given label shows exactly the expected
     * text.
     */
    static Callable<Boolean> shows(final Activity screen, final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, id).equals(expected);
            }
        };
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ownFixThenKeywordSearchPickAndCommitReturnsThePlaceToTheMenu() throws Exception {
        GrGuideActivity menu = Robolectric.buildActivity(GrGuideActivity.class).setup().get();
        Intent sent = openFromMenu(menu, R.id.btn_gaode_search);
        GaoDeMapSearchActivity screen = Robolectric.buildActivity(GaoDeMapSearchActivity.class, sent).setup().get();

        // AMap turns the GPS fix into its own coordinates, about 600 m north-east of it here.
        TrackFixtures.feed((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE),
                39.99483, 116.46794, shows(screen, R.id.tv_address, WANGJING));
        // The address label reads WANGJING here, so the own fix was turned into that address.
        assertEquals(WANGJING, text(screen, R.id.tv_address));

        screen.findViewById(R.id.search).performClick();
        // A keyword of only spaces gives an empty result list; the search icon was tapped first to
        // enter search mode.
        assertEquals(0, search(screen, "  ").getAdapter().getCount());
        ListView list = search(screen, "咖啡");
        // "咖啡" yields 4 places. Picking row 1 ticks it, hides the list and fills the longitude
        // label with that place's value, 116.45431.
        assertEquals(4, list.getAdapter().getCount());
        View tick = pick(list, 1);
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("116.45431", text(screen, R.id.tv_jingdu));

        assertEquals("朝阳区三里屯拾光咖啡馆,116.45431,39.93425", commitToMenu(menu, sent, screen));
    }

    @Test
    public void theFirstFixShowsTheEarlierPointTheCallerSent() throws Exception {
        // The caller's earlier point and address are shown instead of the first own fix; the wait
        // ends when the longitude label holds the caller's value.
        GaoDeMapSearchActivity screen = Robolectric.buildActivity(GaoDeMapSearchActivity.class,
                new Intent().putExtra("longitude", "121.4764").putExtra("latitude", "31.2359")
                        .putExtra("address", "上次的地点")).setup().get();
        TrackFixtures.feed((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE),
                39.99483, 116.46794, shows(screen, R.id.tv_jingdu, "121.4764"));
        assertEquals("31.2359", text(screen, R.id.tv_weidu));
        assertEquals("上次的地点", text(screen, R.id.tv_address));
    }

    @Test
    public void searchModeIsLeftByTheIconOrBack() throws Exception {
        GaoDeMapSearchActivity screen = Robolectric.buildActivity(GaoDeMapSearchActivity.class,
                new Intent().putExtra("longitude", "").putExtra("latitude", "").putExtra("address", ""))
                .setup().get();
        // The location panel is hidden while searching and must come back whichever way search
        // mode is left.
        View panel = screen.findViewById(R.id.ll_location);
        screen.findViewById(R.id.search).performClick();
        ListView list = search(screen, "咖啡");
        // A second tap on the search icon leaves search mode: the list hides and the panel
        // returns. The back key below does the same.
        screen.findViewById(R.id.search).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        screen.findViewById(R.id.search).performClick();
        search(screen, "咖啡");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void aTapGivesTheNearestAddressOrNoneAndALaterOwnFixKeepsIt() throws Exception {
        GaoDeMapSearchActivity screen = Robolectric.buildActivity(GaoDeMapSearchActivity.class,
                new Intent().putExtra("longitude", "").putExtra("latitude", "").putExtra("address", ""))
                .setup().get();
        String expected = "北京市海淀区中关村大街27号中关村创新大厦";
        // onMapClick is called directly, without a real map tap; the address for the point arrives
        // later, so it is awaited.
        screen.onMapClick(new LatLng(39.9839, 116.3170));
        TrackFixtures.await(shows(screen, R.id.tv_address, expected));
        assertEquals(expected, text(screen, R.id.tv_address));
        assertEquals("39.9839", text(screen, R.id.tv_weidu));

        // A point with no known address: the longitude shows as "116.2", Double's text for 116.20,
        // and the address stays empty.
        screen.onMapClick(new LatLng(39.80, 116.20));
        assertEquals("116.2", text(screen, R.id.tv_jingdu));
        // The condition should never hold, because the tapped point came first. The assertions
        // after the feed check that the own fix replaced neither the point nor the empty address.
        TrackFixtures.feed((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE),
                39.99483, 116.46794, shows(screen, R.id.tv_address, WANGJING), 3000);
        assertEquals("116.2", text(screen, R.id.tv_jingdu));
        assertEquals("", text(screen, R.id.tv_address));
    }
}
