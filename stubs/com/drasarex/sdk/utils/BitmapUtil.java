// Stand-in for the AR SDK's com.drasarex.sdk.utils.BitmapUtil (SDK not available).
package com.drasarex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import com.drasarex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /** Saves the bitmap as a JPEG in the public Pictures folder and tells the media scanner. */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, "AR_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /** Reads the rectangle's pixels from the current GL framebuffer (run on the GL thread). */
    public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
        if (w <= 0 || h <= 0) {
            return null;
        }
        int[] rgba = new int[w * h];
        IntBuffer buffer = IntBuffer.wrap(rgba);
        buffer.position(0);
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // GL rows run bottom-up and pixels are RGBA bytes; bitmaps run top-down in ARGB
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int pixel = rgba[row * w + col];
                int blue = (pixel >> 16) & 0xff;
                int red = (pixel << 16) & 0x00ff0000;
                argb[(h - row - 1) * w + col] = (pixel & 0xff00ff00) | red | blue;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    /** A copy of the shot with the scene logo drawn in its top-left corner; null for no shot. */
    public static Bitmap mergeBitmap(Context context, Bitmap shot) {
        if (shot == null) {
            return null;
        }
        Bitmap merged = shot.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.scene_logo);
        if (logo != null) {
            new Canvas(merged).drawBitmap(logo, 0, 0, null);
            logo.recycle();
        }
        return merged;
    }
}
