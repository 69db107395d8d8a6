/*
 * In the background, unzips params[0] into params[1] with AntZipUtils, clears the 6dm3 folder on
 * external storage and copies into it the folder whose path is the zip path without ".zip". Back
 * on the main thread, a successful, uncancelled run appends "1" to log.txt in the folder given by
 * params[2] and deletes the zip; writeTxtToFile relies on makeFilePath and makeRootDirectory to
 * create that folder and file first.
 */
package com.quatelin.xcfw.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

public class UnZipTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "UnZipTask";
    private String zipPath;
    private String artagPath;
    private String targetDirPath; //解压后存储路径
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute: 正在解压...");
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            try {
                zipPath = params[0];
                targetDirPath = params[1];
                artagPath = params[2];
                // An exception from unZip skips the clearing and the copy and yields null.
                AntZipUtils.unZip(zipPath, targetDirPath);

                //清空6dm3目录
                String androidDir = Environment.getExternalStorageDirectory() + File.separator + "6dm3" + File.separator;

                File androidFile = new File(androidDir);
                if(androidFile.exists())  FileUtils.deleteDirectory(androidDir);

                // replace removes every ".zip" in the path, so "/x/pkg.zip" becomes "/x/pkg".
                String  ftpDir = zipPath.replace(".zip","");
                if (!FileUtils.copyFolder(ftpDir,androidDir)) { //将解压出的文件夹拷贝到6dm3下面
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
        // A failed run (null result) leaves log.txt and the zip as they were.
        if (isCancelled() || result == null) {
            return;
        }
        try {
            Log.w(TAG, "result=" + result);
        } catch (Exception e) {
            if (!isCancelled()) {
                Log.e(TAG, "文件解压失败");
            }
        } finally {
            if (!isCancelled()) {
                Log.e(TAG, "解压完成");
                writeTxtToFile("1",artagPath,"log.txt");
            }

            //删除zip文件
            File zipFile = new File(zipPath);
            if(zipFile.exists()){
                zipFile.delete();
            }
        }
    }

    /**
     * 追加写入文本文件
     * */
    public void writeTxtToFile(String strcontent, String path, String strFilePath) {
        makeFilePath(path, strFilePath);
        // Path and file name are joined directly, so path must end with a separator, as ZipUtils
        // supplies.
        String strFilePath1 = path + strFilePath;
        try {
            File file = new File(strFilePath1);
            if (!file.exists()) {
                Log.d(TAG, "Create the file:" + strFilePath1);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Seeking to the current length makes each call append; "rwd" mode writes the content
            // through to storage synchronously.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strcontent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e(TAG, "Error on write File:" + e);
        }
    }

    /**
     * 生成文件
     */
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        // mkdir creates only the last folder level; if a parent is missing, createNewFile throws,
        // the error is printed and the File is still returned.
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 生成文件夹
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

}
