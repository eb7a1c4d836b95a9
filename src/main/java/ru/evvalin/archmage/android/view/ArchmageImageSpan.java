/*
 * ImageSpan that draws its image only while it is still usable. A drawable that is not a
 * BitmapDrawable, or whose bitmap has been recycled, is skipped, so the text around the span still
 * renders.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.Log;

import ru.evvalin.archmage.android.app.ArchmageApplication;

public class ArchmageImageSpan extends ImageSpan {

	public ArchmageImageSpan(Context context, Bitmap b, int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text,
			int start, int end, float x, 
			int top, int y, int bottom, Paint paint) {
		
		Drawable b = getDrawable();
		if(b instanceof BitmapDrawable && !((BitmapDrawable) b).getBitmap().isRecycled()){
			try{
				// A runtime exception from drawing is logged at debug level and swallowed, so it
				// does not stop the text from being drawn.
				super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			}catch (RuntimeException e){
				Log.d(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
			}
		}
	}
}
