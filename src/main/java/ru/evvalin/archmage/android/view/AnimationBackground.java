/*
 * Custom view that, on each draw, loads anim/background.jpg from the app's assets, stretches it
 * over the whole view and then recycles it, so no bitmap is kept between frames. The type property
 * is only stored and read back.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.util.AppUtils;
import ru.evvalin.archmage.android.view.paint.PaintHelper;

public class AnimationBackground extends View {
	public AnimationBackground(Context context) {
		super(context);
		init(null);
	}

	public AnimationBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AnimationBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

	}

	private String type;
	private int pointer = 1;

	public void onDraw(Canvas canvas) {
		pointer = 2;
		try {
			AppUtils.gc();
			// The image is loaded again on every onDraw, which costs decoding time but means the
			// bitmap is not held in memory.
			Bitmap bm = PaintHelper.getBitmap("anim/background.jpg", getResources().getAssets(), false);
			canvas.drawBitmap(bm, new Rect(0, 0,
					bm.getWidth(), bm.getHeight()), new Rect(0, 0,
					getWidth(), getHeight()), null);
			bm.recycle();
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
