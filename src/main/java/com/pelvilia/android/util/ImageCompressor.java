package com.pelvilia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvilia.android.logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before upload.
 */
public class ImageCompressor {

    private static final long MAX_BYTES = 1024 * 1024;
    private static final int MAX_SIDE = 1280;

    /**
     * Returns file itself when it is at most 1 MB. A larger picture is scaled down to at most
     * 1280 px on its longer side and written as a JPEG (quality 80) to a new file in the cache
     * folder, which is returned. If that fails, file is returned unchanged.
     */
    public static File compressIfLarge(Context context, String tag, File file) {
        if (file == null || file.length() <= MAX_BYTES) {
            return file;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) > MAX_SIDE * sample) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            AppLogger.logError(tag, "compressIfLarge: cannot decode " + file);
            return file;
        }
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            AppLogger.logException(tag, "" + e);
            return file;
        } finally {
            bitmap.recycle();
        }
        AppLogger.logDebug(tag, "compressIfLarge: " + file.length() + " -> " + out.length() + " bytes");
        return out;
    }
}
