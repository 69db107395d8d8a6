// Stand-in for the AR SDK's com.drasarex.sdk.utils.FileUtil (SDK not available).
package com.drasarex.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Copies the assets folder assetDir ("" for all assets) with its subfolders into dir. Files
     * already there are kept unless cover is true. Returns whether everything was copied.
     */
    public static boolean CopyAssets2SDcard(Context context, String assetDir, String dir, boolean cover) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            File target = new File(dir);
            if (!target.isDirectory() && !target.mkdirs()) {
                return false;
            }
            for (String name : names) {
                String assetPath = assetDir.length() == 0 ? name : assetDir + "/" + name;
                File out = new File(target, name);
                String[] children = assets.list(assetPath);
                if (children != null && children.length > 0) {
                    if (!CopyAssets2SDcard(context, assetPath, out.getPath(), cover)) {
                        return false;
                    }
                } else if (cover || !out.exists()) {
                    // some asset managers list nested files by their path ("model/key/a.db")
                    out.getParentFile().mkdirs();
                    copy(assets.open(assetPath), out);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy of assets/" + assetDir + " failed", e);
            return false;
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            in.close();
            os.close();
        }
    }
}
