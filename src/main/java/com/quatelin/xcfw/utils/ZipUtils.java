/*
 * Clears the 6dm3 folder, derives the target folder from targetPath, and starts an UnZipTask with
 * the zip, that folder and targetPath plus a separator.
 */
package com.quatelin.xcfw.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ZipUtils {
    public static final String TAG = "ZIP";
    /**
     * 解压
     */
    public static void Unzip(String zipPath,String targetPath) {
        //删除6dm3目录
        String androidDir = Environment.getExternalStorageDirectory() + File.separator + "6dm3" + File.separator;

        File androidFile = new File(androidDir);
        if(androidFile.exists()) FileUtils.deleteDirectory(androidDir);

        Log.e(TAG, "Unzip: zipPath:"+zipPath );

        int doc= targetPath.lastIndexOf("doc/AR");
        // Keeps one character past "doc/AR": "/s/doc/AR/x" gives index 3 and "/s/doc/AR/".
        String targetDir = targetPath.substring(0,doc+7);

        Log.e(TAG, "Unzip: targetPath:"+targetPath );

        new UnZipTask().execute(zipPath, targetDir,targetPath+ File.separator);
    }
}
