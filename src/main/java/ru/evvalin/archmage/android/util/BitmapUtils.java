/*
 * Decodes drawable resources at a reduced sample size and rescales bitmaps to exact pixel sizes.
 */
package ru.evvalin.archmage.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Decodes the resource with the largest power-of-two sample size that keeps it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // E.g. 1000x800 asked for 200x200: 2 gives 500x400, 4 gives 250x200, 8 would give 125x100,
        // too small, so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
