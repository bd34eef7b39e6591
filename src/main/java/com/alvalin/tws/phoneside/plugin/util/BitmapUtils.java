/*
 * Loads an image file at a reduced resolution that still covers the requested size, to save
 * memory. A bounds-only pass reads the dimensions, the sample size is doubled while both halved
 * sides still reach the request, and then the real decode runs.
 */
package com.alvalin.tws.phoneside.plugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    /**
     * Decodes the file scaled down by a power of two while it stays at least reqWidth x reqHeight.
     * Returns null when the file is missing or not an image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: a 1000x800 file with a 200x200 request gives 2 (500x400), then 4 (250x200), and
        // stops before 8 because 1000/8 = 125 < 200, so the result is decoded at 250x200.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
