/*
 * Checks the launcher menu: the manifest's launcher is GrGuideActivity, and every menu button is
 * shown with a label. Each button except btn_ar opens its own screen, the screens outside callers
 * start are exported, and a denied permission closes the menu.
 */
package com.quatelin.xcfw.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.qiming.xcfw.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrGuideActivityTest {

    @Test
    public void launcherShowsEveryMenuButtonAndEachOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch Intent resolves to GrGuideActivity, so StartApp without -Dactivity opens the
        // menu.
        assertEquals(GrGuideActivity.class.getName(), launch.getComponent().getClassName());
        GrGuideActivity menu = Robolectric.buildActivity(GrGuideActivity.class, launch).setup().get();

        // buttons and screens are paired by index; screens is one shorter, so btn_ar, the last
        // button, is only checked for being shown with text here.
        int[] buttons = {R.id.btn_zhibotuiliu, R.id.btn_zhibolaliu, R.id.btn_paint, R.id.btn_car_rote,
                R.id.btn_gaode_location, R.id.btn_gaode_danci_location, R.id.btn_gaode_search,
                R.id.btn_google_paint, R.id.btn_google_rote, R.id.btn_google_location,
                R.id.btn_google_danci_location, R.id.btn_google_search, R.id.btn_ar};
        for (int id : buttons) {
            Button button = (Button) menu.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.getText().toString().isEmpty());
        }

        Class<?>[] screens = {TuiLiuActivity.class, PlayerActivity.class, PaintActivity.class, RoteActivity.class,
                GaodeLocationActivity.class, GaoDeDanCiLocationActivity.class, GaoDeMapSearchActivity.class,
                GooglePaintActivity.class, RodeMapsActivity.class, GoogleLocationActivity.class,
                GoogleDanciLocationActivity.class, GoogleMapsSearchActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity pops one Intent per click, so each check sees only the start
            // caused by the click just made.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theScreensOutsideCallersStartAreExported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] called = {TuiLiuActivity.class, PlayerActivity.class, GaodeLocationActivity.class,
                PaintActivity.class, GaoDeMapSearchActivity.class, GooglePaintActivity.class,
                GoogleLocationActivity.class, GoogleMapsSearchActivity.class, JumpToActivity.class,
                MultiLanguageActivity.class};
        for (Class<?> screen : called) {
            // The class name is the failure message, so a failure names the screen.
            // getActivityInfo throws NameNotFoundException for a class not declared in the
            // manifest, hence throws Exception.
            assertTrue(screen.getName(), app.getPackageManager()
                    .getActivityInfo(new ComponentName(app, screen), 0).exported);
        }
    }

    @Test
    public void aDeniedPermissionClosesTheMenu() {
        GrGuideActivity menu = Robolectric.buildActivity(GrGuideActivity.class).setup().get();
        // An empty grant array counts as denied, and the menu finishes.
        menu.onRequestPermissionsResult(GrGuideActivity.CAMERA_PERMISSION_REQUESTCODE,
                new String[]{android.Manifest.permission.CAMERA}, new int[0]);
        assertTrue(menu.isFinishing());
    }
}
