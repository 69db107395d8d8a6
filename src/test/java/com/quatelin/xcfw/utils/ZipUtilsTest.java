/*
 * Checks ZipUtils.Unzip on a package zip under a doc/AR folder. The archive is extracted beside
 * itself, its contents are copied into 6dm3 on external storage after that folder's old files are
 * removed, a log.txt holding 1 is written in the target, and the zip is deleted. A file that is
 * not a valid zip is left in place and no log is written. Unzip returns before this work is done,
 * so both tests step the main looper before asserting.
 */
package com.quatelin.xcfw.utils;

import android.os.Environment;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An AR package zip is extracted, copied to 6dm3, logged and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipIsExtractedCopiedToSixDm3LoggedAndDeleted() throws Exception {
        File arDir = tmp.newFolder("doc", "AR1");
        File zip = new File(arDir, "pkg.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry comes first, then two files nested under pkg, so both directory
        // creation and nested paths are exercised.
        out.putNextEntry(new ZipEntry("pkg/"));
        out.putNextEntry(new ZipEntry("pkg/model/reco.json"));
        out.write("[]".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("pkg/model/key/engine.db"));
        out.write("HIARQ-KEY 1.0.0\nPOSTER\n".getBytes("UTF-8"));
        out.close();
        File sixDm3 = new File(Environment.getExternalStorageDirectory(), "6dm3");
        File stale = new File(sixDm3, "old.txt");
        sixDm3.mkdirs();
        // old.txt is put in 6dm3 beforehand to show that the copy replaces the old contents rather
        // than merging with them.
        stale.createNewFile();

        String target = arDir.getPath() + "/pkg";
        ZipUtils.Unzip(zip.getPath(), target);
        // The zip's deletion is taken as the sign the work is done. The loop allows about 5 s and
        // idles the main looper so that posted results run.
        for (int i = 0; i < 500 && zip.exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(zip.exists());
        assertEquals("[]", read(new File(arDir, "pkg/model/reco.json")));
        assertEquals("HIARQ-KEY 1.0.0\nPOSTER\n", read(new File(sixDm3, "model/key/engine.db")));
        assertTrue(new File(sixDm3, "model/reco.json").isFile());
        assertFalse(stale.exists());
        assertEquals("1", read(new File(target, "log.txt")));
    }

    @Test
    public void aZipThatCannotBeExtractedIsKeptAndNotLogged() throws Exception {
        // AsyncTask work runs inline on the calling thread, so a single idle of the main looper is
        // enough before asserting.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        File zip = new File(tmp.newFolder("doc", "AR2"), "pkg.zip");
        FileOutputStream out = new FileOutputStream(zip);
        out.write("not a zip".getBytes("UTF-8"));
        out.close();

        ZipUtils.Unzip(zip.getPath(), zip.getParent() + "/pkg");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(zip.exists());
        assertFalse(new File(zip.getParent(), "pkg/log.txt").exists());
    }

    private static String read(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        int n = in.read(data);
        in.close();
        // Math.max turns a -1 result from read into an empty string.
        return new String(data, 0, Math.max(n, 0), "UTF-8");
    }
}
