// Stand-in for the AR SDK's native recognition engine com.drasarex.sdk.core.NativeInterface (SDK not available).
package com.drasarex.sdk.core;

import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain recognition engine. A key file (".db") is a header line "HIARQ-KEY major.minor.patch"
 * and a line of the marker's feature bytes; a camera frame shows the marker when it holds them.
 * Engines and galleries are handles (longs) into tables kept here.
 */
public class NativeInterface {
    private static final String KEY_HEADER = "HIARQ-KEY ";
    private static final int[] ALGORITHM_VERSION = {1, 0, 0};

    private static long nextHandle = 1;
    private static final Map<Long, Long> galleryOfEngine = new HashMap<Long, Long>();
    private static final Map<Long, List<Marker>> galleries = new HashMap<Long, List<Marker>>();
    private static String resourcePath;

    private static class Marker {
        final String name;
        final byte[] feature;

        Marker(String name, byte[] feature) {
            this.name = name;
            this.feature = feature;
        }
    }

    /** Folder of the 3D engine's resources. */
    public static synchronized void setResourcePath(String path) {
        resourcePath = path;
    }

    public static synchronized long hiarqCreate() {
        long engine = nextHandle++;
        long gallery = nextHandle++;
        galleries.put(gallery, new ArrayList<Marker>());
        galleryOfEngine.put(engine, gallery);
        return engine;
    }

    public static synchronized long hiarqGetGallery(long hiar) {
        Long gallery = galleryOfEngine.get(hiar);
        return gallery == null ? 0 : gallery;
    }

    public static void hiarqGetAlgorithmVersion(HiarqVersion[] version) {
        version[0].major = ALGORITHM_VERSION[0];
        version[0].minor = ALGORITHM_VERSION[1];
        version[0].patch = ALGORITHM_VERSION[2];
    }

    /** Reads the version from a key file's header; returns 0, or -1 when it is no key file. */
    public static int hiarqGetKeyVersion(String keyPath, HiarqVersion[] version) {
        byte[] key = readKey(keyPath);
        if (key == null) {
            return -1;
        }
        String[] parts = headerOf(key).substring(KEY_HEADER.length()).trim().split("\\.");
        try {
            version[0].major = Integer.parseInt(parts[0]);
            version[0].minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            version[0].patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        } catch (NumberFormatException e) {
            return -1;
        }
        return 0;
    }

    /** Adds the key file's marker to the gallery under name; returns its index or -1. */
    public static int hiarqAddMarker(long gallery, String name, String keyPath) {
        byte[] key = readKey(keyPath);
        if (key == null) {
            return -1;
        }
        int start = Math.min(headerOf(key).length() + 1, key.length);
        int end = start;
        while (end < key.length && key[end] != '\n') {
            end++;
        }
        byte[] feature = new byte[end - start];
        System.arraycopy(key, start, feature, 0, feature.length);
        if (feature.length == 0) {
            return -1;
        }
        synchronized (NativeInterface.class) {
            List<Marker> markers = galleries.get(gallery);
            if (markers == null) {
                return -1;
            }
            markers.add(new Marker(name, feature));
            return markers.size() - 1;
        }
    }

    /** Fills info for the marker at index; returns 0, or -1 when there is none. */
    public static synchronized int hiarqGetMarkerInfo(long gallery, int index, HiarqMarkerInfo info) {
        List<Marker> markers = galleries.get(gallery);
        if (markers == null || index < 0 || index >= markers.size()) {
            return -1;
        }
        info.name = markers.get(index).name;
        return 0;
    }

    /**
     * Picks the preview size closest to 640x480 and fills calib for it (principal point at the
     * centre, focal length for a 60 degree horizontal view); returns the size's index.
     */
    public static int hiarqGetPreferredCameraInfo(List<Camera.Size> sizes, Integer selectedNo, HiarqCameraCalib calib) {
        int best = 0;
        for (int i = 1; i < sizes.size(); i++) {
            if (distance(sizes.get(i)) < distance(sizes.get(best))) {
                best = i;
            }
        }
        Camera.Size size = sizes.get(best);
        calib.fx = calib.fy = (float) (size.width / 2 / Math.tan(Math.toRadians(30)));
        calib.cx = size.width / 2f;
        calib.cy = size.height / 2f;
        return best;
    }

    private static int distance(Camera.Size size) {
        return Math.abs(size.width - 640) + Math.abs(size.height - 480);
    }

    public static synchronized void hiarqSetCameraInfo(long hiar, Camera.Size size, HiarqCameraCalib calib) {
        // frames are matched on their bytes, so the size and intrinsics change nothing here
    }

    /**
     * Looks for the gallery's markers in a camera frame; the first one found goes to targets[0].
     * Returns the number of targets found (0 or 1).
     */
    public static int hiarqProcessFrame(long hiar, long gallery, byte[] frame, HiarqTargetInfo[] targets) {
        List<Marker> markers;
        synchronized (NativeInterface.class) {
            markers = galleries.get(gallery);
            markers = markers == null ? new ArrayList<Marker>() : new ArrayList<Marker>(markers);
        }
        for (int i = 0; i < markers.size(); i++) {
            if (contains(frame, markers.get(i).feature)) {
                targets[0].markerIndex = i;
                return 1;
            }
        }
        return 0;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static String headerOf(byte[] key) {
        int end = 0;
        while (end < key.length && key[end] != '\n') {
            end++;
        }
        return new String(key, 0, end);
    }

    private static byte[] readKey(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] key = out.toByteArray();
            return headerOf(key).startsWith(KEY_HEADER) ? key : null;
        } catch (IOException e) {
            return null;
        }
    }
}
