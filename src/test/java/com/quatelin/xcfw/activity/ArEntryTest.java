/*
 * Tests both ways into AR: the menu path and the outside-caller path. In the menu path, the camera
 * and then the storage permission are answered, and the model files copied under /sdcard/6dm3 let
 * btn_ar open SceneActivity. In the caller path, JumpToActivity receives type "AR" and an arpath
 * folder, copies it in the background, and only a later entry opens the scene. /sdcard here is a
 * real folder on the machine running the JVM. setUp and tearDown record and restore it, so each
 * test leaves that file system as it found it. Results are read from the static
 * SceneActivity.mParam after each start.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drasarex.sample.SceneActivity;
import com.qiming.xcfw.test.R;
import com.quatelin.xcfw.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AR from the menu button btn_ar and from an outside caller's type "AR" + arpath. */
@RunWith(RobolectricTestRunner.class)
public class ArEntryTest {
    /**
     * Text of the toast shown when AR resources are missing; compared word for word with the
     * latest toast.
     */
    private static final String FAILED = "资源加载失败,请重新进入加载资源";
    /**
     * An absolute path on the host machine, not a Robolectric virtual path, so files written under
     * it outlive the test unless tearDown removes them.
     */
    private static final File SDCARD = new File("/sdcard");
    private boolean hadSdcard;
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Recorded before each test so tearDown removes /sdcard only if that test created it,
        // never a folder that was already there.
        hadSdcard = SDCARD.exists();
    }

    @After
    public void tearDown() {
        // Removes the copied models after every test, whichever path wrote them, so the next test
        // starts with no files in place.
        FileUtils.deleteDirectory("/sdcard/6dm3");
        if (!hadSdcard) {
            SDCARD.delete();
        }
    }

    @Test
    public void menuArAsksPermissionsCopiesAssetsAndOpensSceneOrToasts() {
        GrGuideActivity menu = Robolectric.buildActivity(GrGuideActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        // Setting up the menu alone requests the camera permission first;
        // getLastRequestedPermission shows which request is pending.
        assertEquals(GrGuideActivity.CAMERA_PERMISSION_REQUESTCODE, shadow.getLastRequestedPermission().requestCode);
        // The grant goes into the shadow before the result is delivered, so any permission check
        // the menu makes while handling the result sees it as held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu.onRequestPermissionsResult(GrGuideActivity.CAMERA_PERMISSION_REQUESTCODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the camera grant the menu asks for storage, and nothing is copied yet; the copy
        // waits for this second grant.
        assertEquals(GrGuideActivity.WRITE_EXTERNAL_PERMISSION_REQUESTCODE, shadow.getLastRequestedPermission().requestCode);
        assertFalse(new File("/sdcard/6dm3").exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.onRequestPermissionsResult(GrGuideActivity.WRITE_EXTERNAL_PERMISSION_REQUESTCODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The storage grant copies the bundled model files synchronously, since they exist right
        // after the call returns.
        assertTrue(new File("/sdcard/6dm3/model/reco.json").isFile());
        assertTrue(new File("/sdcard/6dm3/model/key/engine.db").isFile());

        menu.findViewById(R.id.btn_ar).performClick();
        assertEquals(SceneActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The key folder is reported with a trailing slash, and the reco entry for "engine"
        // carries productID "engine".
        assertEquals("/sdcard/6dm3/model/key/", SceneActivity.mParam.getKeyFileDir());
        assertEquals("engine", SceneActivity.mParam.getInfoByRecoName("engine").optString("productID"));

        // Clears queued starts so the next getNextStartedActivity sees only the second click; with
        // the model folder deleted, that click starts nothing and toasts instead.
        shadow.clearNextStartedActivities();
        FileUtils.deleteDirectory("/sdcard/6dm3/model");
        menu.findViewById(R.id.btn_ar).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callerArPathIsCopiedThenTheNextEntryOpensTheScene() throws Exception {
        // on a device /sdcard is the external storage
        SDCARD.mkdir();
        // Makes the app's external storage directory the same /sdcard the assertions check, so
        // copies land where the test looks.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // Both permissions are granted up front, so JumpToActivity goes straight to its AR
        // handling without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File arFolder = tmp.newFolder("ar");
        new File(arFolder, "model/key").mkdirs();
        // One reco entry whose recoName matches the key file engine.db written next to it.
        write(new File(arFolder, "model/reco.json"), "[{\"recoName\": \"engine\", \"productID\": \"engine\"}]");
        write(new File(arFolder, "model/key/engine.db"), "HIARQ-KEY 1.0.0\nPOSTER\n");
        Intent intent = new Intent(app, JumpToActivity.class).putExtra("type", "AR").putExtra("arpath", arFolder.getPath());

        // On the first entry the files are not yet under /sdcard: the screen toasts the failure
        // and stays open while the copy from arpath runs.
        JumpToActivity first = Robolectric.buildActivity(JumpToActivity.class, intent).setup().get();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        File key = new File("/sdcard/6dm3/model/key/engine.db");
        File reco = new File("/sdcard/6dm3/model/reco.json");
        // Polls up to 500 times 10 ms, about 5 s, and idles the main looper each round so work
        // posted by the copy can run; it stops early once both files exist.
        for (int i = 0; i < 500 && !(key.isFile() && reco.isFile()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(key.isFile() && reco.isFile());

        // The second entry with the same intent finds the copied files, starts SceneActivity and
        // finishes itself.
        JumpToActivity second = Robolectric.buildActivity(JumpToActivity.class, intent).setup().get();
        assertEquals(SceneActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
        assertEquals("/sdcard/6dm3/model/key/", SceneActivity.mParam.getKeyFileDir());
    }

    /**
     * Writes the text as UTF-8, replacing any existing file.
     */
    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
