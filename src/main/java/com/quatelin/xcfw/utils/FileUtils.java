/*
 * Recursive file-system helpers: copyFolder replaces a destination folder with a copy of a source
 * folder's tree, using deleteDirectory to clear the old destination first, and deleteDirectory
 * empties a folder depth-first through deleteFile before removing it. Each method reports success
 * as a boolean rather than throwing and stops at the first failure, which can leave a partly
 * copied or partly deleted tree.
 */
package com.quatelin.xcfw.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
    //复制文件夹
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            boolean isSuccess = true;

            // Any existing destination is deleted first, so files already there are lost even if
            // the copy later fails; mkdir creates only the last path level, so newPath's parent
            // must already exist.
            File fileDir = new File(newPath);
            if (fileDir.exists()) {
                deleteDirectory(newPath);
            }
            fileDir.mkdir();

            File oldDir = new File(oldPath);
            // If oldPath is not a directory, list() returns null and the length access throws,
            // which the outer catch turns into false.
            String[] file = oldDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one, e.g. "/a/" plus
                // "x" gives "/a/x".
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isDirectory()) {   //如果是子文件夹
                    // A subfolder's failure ends the copy with false, like a file's.
                    if (!copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i])) {
                        return false;
                    }
                } else if (temp.exists()) {
                    // An entry that exists but is neither a folder nor a regular file aborts the
                    // copy.
                    if (!temp.isFile()) {
                        isSuccess = false;
                        Log.e("--Method--", "copyFolder:  oldFile not file.");
                        return isSuccess;
                    }
                    if (!temp.canRead()) {
                        isSuccess = false;
                        Log.e("--Method--", "copyFolder:  oldFile cannot read.");
                        return isSuccess;
                    }

                    // Copies in 1 KB chunks; both streams are closed even if a read or write throws.
                    try (FileInputStream fis = new FileInputStream(temp);
                         FileOutputStream fos = new FileOutputStream(newPath + "/" + temp.getName())) {
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = fis.read(b)) != -1) {
                            fos.write(b, 0, len);
                        }
                        fos.flush();
                    }
                } else {
                    // The entry disappeared between list() and this check.
                    isSuccess = false;
                    Log.e("--Method--", "copyFolder:  oldFile not exist.");
                    return isSuccess;
                }

            }
            return isSuccess;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 删除文件夹
     */
    public static boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File dirFile = new File(dir);

        // A missing path or a plain file is reported as failure, not as already deleted.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + dir + "不存在！");
            return false;
        }
        boolean flag = true;

        File[] files = dirFile.listFiles();
        // Children go first because File.delete removes only an empty directory; the first failed
        // child stops the loop and this folder is kept.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag) {
                    break;
                }
            }

        }

        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }

        if (dirFile.delete()) {
            System.out.println("删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }

    }

    /**
     * 删除单个文件
     * */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // Returns false for a missing path and for a directory, which only deleteDirectory
        // removes.
        if (!file.exists() || !file.isFile()) {
            System.out.println("删除单个文件失败：" + fileName + "不存在！");
            return false;
        }

        if (file.delete()) {
            System.out.println("删除单个文件" + fileName + "成功！");
            return true;
        } else {
            System.out.println("删除单个文件" + fileName + "失败！");
            return false;
        }
    }

}
