/*
 * Static drawing helpers: they load bitmaps through ImageCache, centre text inside a rectangle,
 * and test the screen height.
 */
package ru.evvalin.archmage.android.view.paint;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ImageCache;

public class PaintHelper {

    /**
     * Returns the cached bitmap when the key has a non-null entry. Otherwise it decodes the image
     * and, when cache is true, stores it permanently. A relative key is cast to String, so it must
     * be a String. An IOException is logged and null is returned.
     */
    public static Bitmap getBitmap(Object objectForCache, AssetManager assetManager, boolean cache) {
        Bitmap bitmap = null;
        if (ImageCache.contains(objectForCache) && ImageCache.getImage(objectForCache) != null) {
            bitmap = ImageCache.getImage(objectForCache);
        } else {
            InputStream ims = null;
            try {
                // absolute paths are loaded from the file system, the rest from assets
                if (objectForCache.toString().startsWith("/")) {
                    bitmap = BitmapFactory.decodeFile(objectForCache.toString());
                } else {
                    ims = assetManager.open((String) objectForCache);
                    bitmap = BitmapFactory.decodeStream(ims);
                }
                // A null decode result can be stored here, but the non-null check above makes the
                // next call decode again.
                if (cache) {
                    ImageCache.addPermanentImage(objectForCache, bitmap);
                }
            } catch (IOException e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            } finally {
                // The asset stream is closed even when decoding throws, and a failed close is
                // ignored.
                if (ims != null) {
                    try {
                        ims.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bitmap;
    }


    /**
     * Draws the text centred in rect with the paint.
     */
    public static void drawTextOnCenter(Canvas canvas, String text, Rect rect, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // getTextBounds measures from the baseline origin, so subtracting the bounds' centre
        // places the text's visual centre on the rect's centre. Example: rect centre (100, 50) and
        // bounds centre (30, -8) draw at (70, 58).
        canvas.drawText(text, rect.exactCenterX() - bounds.exactCenterX(), rect.exactCenterY() - bounds.exactCenterY(), paint);
    }

    /**
     * Screens 480 pixels high or less are painted low-res (the older PaintFactory's rule).
     */
    public static boolean isLowResPaintHelper() {
        // Resources.getSystem reads the whole display's metrics, not those of any activity.
        return Resources.getSystem().getDisplayMetrics().heightPixels <= 480;
    }
}
