/*
 * ImageView that remembers the last bitmap and drawable set on it. It draws only when that bitmap
 * exists and is not recycled, or when a drawable has been set. Any exception thrown while drawing
 * is logged under the "archmage" tag.
 */
package ru.evvalin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RecycleSafeImageView extends ImageView {
    public RecycleSafeImageView(Context context) {
        super(context);
    }

    public RecycleSafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleSafeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Skips the base drawing when neither condition holds, so a bitmap recycled by an
            // adapter cache is not drawn.
            if ((imageBitmap != null && !imageBitmap.isRecycled()) || imageDrawable != null) {
                super.onDraw(canvas);
            }
        } catch (Exception ex) {
            // The exception is logged here instead of leaving onDraw.
            Log.e("archmage", ex.getMessage(), ex);
        }
    }

    private Bitmap imageBitmap;

    @Override
    public void setImageBitmap(Bitmap image) {
        imageBitmap = image;
        super.setImageBitmap(image);
    }


    private Drawable imageDrawable;

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
        super.setImageDrawable(drawable);
    }
}
