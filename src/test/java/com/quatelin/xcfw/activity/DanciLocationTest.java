/*
 * Checks the one-shot location screens of both maps. locate grants location, builds the screen and
 * feeds a single fix until the latitude label fills. It also checks that the time label holds a
 * full date and time, then hands the screen to each test for its coordinate checks.
 */
package com.quatelin.xcfw.activity;

import android.app.Activity;
import android.location.LocationManager;
import android.widget.TextView;

import com.qiming.xcfw.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One-shot location on Gaode and on Google, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class DanciLocationTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Activity locate(Class<? extends Activity> type, double lat, double lng) throws Exception {
        LocationManager lm = TrackFixtures.grantLocation();
        final Activity screen = Robolectric.buildActivity(type).setup().get();
        TrackFixtures.feed(lm, lat, lng, new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the latitude label has any text, meaning the fix has been
                // shown.
                return text(screen, R.id.tv_latitude).length() > 0;
            }
        });
        // The time label is a fixed prefix followed by yyyy-MM-dd HH:mm:ss.
        assertTrue(text(screen, R.id.tv_time).matches("时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        return screen;
    }

    @Test
    public void gaodeShowsOneFixInTheGaodeSystem() throws Exception {
        Activity screen = locate(GaoDeDanCiLocationActivity.class, 39.91, 116.40);
        // substring(3) drops the three-character label before the number. The 0.01 tolerance
        // allows for the Gaode screen showing its own converted coordinates rather than the raw
        // GPS values.
        assertEquals(116.40, Double.parseDouble(text(screen, R.id.tv_longitude).substring(3)), 0.01);
        assertEquals(39.91, Double.parseDouble(text(screen, R.id.tv_latitude).substring(3)), 0.01);
    }

    @Test
    public void googleShowsOneFix() throws Exception {
        Activity screen = locate(GoogleDanciLocationActivity.class, 48.85, 2.35);
        // The Google screen shows the fed values unchanged, so the labels are compared as exact
        // text.
        assertEquals("经度：2.35", text(screen, R.id.tv_longitude));
        assertEquals("纬度：48.85", text(screen, R.id.tv_latitude));
    }
}
