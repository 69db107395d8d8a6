/*
 * Copies the folder named by the first execute argument into the folder named by the second on a
 * background thread, then logs the outcome on the main thread; the result is "" after a successful
 * copy and null after a failed one.
 */
package com.quatelin.xcfw.utils;

import android.os.AsyncTask;
import android.util.Log;

public class FileTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "UnZipTask";
    private String artagPath;
    private String path; //原始路径
    private String targetDirPath; //拷贝后存储路径

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute: 正在拷贝...");
    }

    @Override
    protected String doInBackground(String... params) {
        // A task cancelled before it starts does no copy; the result is null when the copy failed.
        if (!isCancelled()) {
            try {
                // Fewer than two arguments throw here, and the catch turns that into a null
                // result.
                path = params[0];
                targetDirPath = params[1];
                if (!FileUtils.copyFolder(path, targetDirPath)) {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A cancelled task logs nothing.
        if (isCancelled()) {
            return;
        }
        try {

            Log.w(TAG, "result=" + result);
        } catch (Exception e) {
            if (!isCancelled()) {
                Log.e(TAG, "文件拷贝失败");
            }
        } finally {
            // "Success" is logged only when the copy worked.
            if (result != null) {
                Log.e(TAG, "文件拷贝成功");
            }
        }
    }



}
