/*
 * Unpacks a zip archive to disk one entry at a time, under a target folder.
 */
package com.quatelin.xcfw.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AntZipUtils {

    /**
     * Extracts every entry of the zip into targetDir, keeping the folders the entries name.
     */
    public static void unZip(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir);
        // The canonical target path gets a trailing separator, so a sibling such as /data/outX
        // does not pass as being inside /data/out.
        String targetRoot = target.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // an entry naming a place outside targetDir ("../") is not written
                if (!out.getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }
                // Folder entries only create folders. File entries create their own parent
                // folders, since an archive can hold a file without a separate entry for its
                // folder.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                // Any existing file at the same path is overwritten.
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
        } finally {
            zip.close();
        }
    }
}
