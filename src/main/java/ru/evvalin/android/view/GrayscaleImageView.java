/*
 * An image view that uses its selected state to choose full color or a desaturated rendering, and
 * can overlay a lock icon stretched over the whole view. The flag lives in its own field, not the
 * platform's state, and grayscale(true) equals setSelected(false).
 */
package ru.evvalin.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ru.evvalin.lite.R;

public class GrayscaleImageView extends AppCompatImageView{

	/**
	 * Starts true, so setSelected(true) in the constructors returns early and applies no filter;
	 * only the constructor given false applies gray.
	 */
	private boolean selected = true;
	
	private boolean locked = false;
	
	public GrayscaleImageView(Context context) {
		super(context);
		setSelected(true);
	}

	public GrayscaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelected(true);
	}

	public GrayscaleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setSelected(true);
	}
	
	public GrayscaleImageView(Context context, boolean selected) {
		super(context);
		setSelected(selected);
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	public void grayscale(boolean gray) {
		setSelected(!gray);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(locked) {
			Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
			canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, 
					getWidth(), getHeight()), new Paint());
			src.recycle();
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		// An unchanged value skips rebuilding the filter and the redraw.
		if(selected == this.selected) {
			return;
		}		
		this.selected = selected;
        if(selected) {
        	
            setColorFilter(null);
        }
        else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            setColorFilter(filter);
        }
		invalidate();
		requestLayout();
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
		// Only a redraw is requested, as the overlay does not change the size.
		invalidate();
	}
}
