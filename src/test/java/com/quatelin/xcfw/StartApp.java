/*
 * Starts the app under Robolectric and reports its first screen. The flow runs in order through
 * start(): it brings up the local backend and writes its url into the default preferences, then
 * builds the target Intent. Each -Dextras entry goes through putExtra, and the named activity
 * class is loaded and set up. printTexts walks the view tree, and the decor view is drawn into a
 * bitmap. The finally block ties the server's lifetime to the run, so it is stopped even when
 * launching or drawing throws.
 */
package com.quatelin.xcfw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric, its host here (see README): not a test, and not in the
 * default test run. It starts the backend replacement and points the app's settings at it, launches
 * the manifest's launcher activity, or the one named by -Dactivity with the extras of -Dextras
 * ("key=text;flag:boolean=true;look:int=1;time:long=5"), idles the main looper, prints the texts on
 * screen and writes a picture of the screen to screen.png in the build folder (target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the try so that the finally only ever stops a server that exists; if
        // start throws, there is nothing to stop.
        BackendServer server = BackendServer.start("stubs/server/lines.json");
        // Both keys get the same url, and commit() writes synchronously, so the values are in
        // place before the activity below is created and reads its settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("gps_server", server.url()).putString("live_server", server.url()).commit();
        try {
            // An empty name, the default, selects the manifest's launcher activity instead of an
            // explicit class.
            String name = System.getProperty("activity", "");
            Intent intent = name.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            // With no -Dextras the split yields one empty string; putExtra ignores it because it
            // has no '='. Entries without '=' such as "a;b=1" likewise drop "a" and keep "b".
            for (String extra : System.getProperty("extras", "").split(";")) {
                putExtra(intent, extra);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, postCreate, resume and visible;
            // the idle afterwards runs what those callbacks posted, so the screen is settled
            // before it is read.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // "(finished)" marks an activity that called finish() during setup, for example one
            // that forwards to another screen at once.
            System.out.println("=== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            printTexts(screen);
            // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never
            // laid out still yields a 1×1 picture instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The folder comes from -DbuildDir and defaults to "target"; the parent is therefore
            // never null and mkdirs creates it if needed.
            File png = new File(System.getProperty("buildDir", "target"), "screen.png");
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("=== screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Parses one "name[:type]=value" entry; only the first '=' splits, so "a=b=c" stores "b=c".
     * Example "look:int=1": '=' is at 6, the key splits to ["look","int"], and putExtra("look", 1)
     * is called. A missing or unknown type such as "x:float=2" stores the text "2". Bad numbers
     * for int or long throw NumberFormatException, while boolean gives false for anything but
     * "true" in any case.
     */
    private static void putExtra(Intent intent, String extra) {
        int equals = extra.indexOf('=');
        if (equals < 0) {
            return;
        }
        String[] key = extra.substring(0, equals).split(":");
        String value = extra.substring(equals + 1);
        String type = key.length > 1 ? key[1] : "string";
        if (type.equals("boolean")) {
            intent.putExtra(key[0], Boolean.parseBoolean(value));
        } else if (type.equals("int")) {
            intent.putExtra(key[0], Integer.parseInt(value));
        } else if (type.equals("long")) {
            intent.putExtra(key[0], Long.parseLong(value));
        } else {
            intent.putExtra(key[0], value);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so returning here skips the whole hidden subtree,
        // not just this view.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print as well; empty texts are skipped so
        // blank fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in their order in the group, so the printed lines
            // follow the layout tree order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
