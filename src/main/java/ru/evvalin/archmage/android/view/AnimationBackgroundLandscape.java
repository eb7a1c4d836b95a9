/*
 * Custom view that plays a looping frame animation. Each onDraw loads the next numbered JPEG from
 * assets, stretches it over the view, lays images/archmage.gif over the same area and schedules
 * the next redraw. The frame counter pointer is the only state carried between draws; type is only
 * stored and read back.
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
import ru.evvalin.archmage.android.view.paint.PaintHelper;

public class AnimationBackgroundLandscape extends View {

	public AnimationBackgroundLandscape(Context context) {
		super(context);
		init(null);
	}

	public AnimationBackgroundLandscape(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AnimationBackgroundLandscape(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

	}

	private String type;
	/**
	 * Frame counter that runs from 1 to 20, starting at 1.
	 */
	private int pointer = 1;

	public void onDraw(Canvas canvas) {
		// The file number is pointer + 1000, so the frames are ww1001.jpg to ww1020.jpg. After
		// ww1020 the counter reaches 21, is reset to 1, and the loop starts again at ww1001.
		Bitmap bm = PaintHelper.getBitmap("anim/ww" + (pointer + 1000)
				+ ".jpg", getResources().getAssets(), false);
		pointer++;
		if (pointer > 20) {
			pointer = 1;
		}
		canvas.drawBitmap(bm, new Rect(0, 0,
				bm.getWidth(), bm.getHeight()), new Rect(0, 0,
				getWidth(), getHeight()), null);

		// Drawn after the frame so that it sits on top.
		Bitmap gifPic = PaintHelper.getBitmap("images/archmage.gif",
				getResources().getAssets(), true);
		Rect srcRect = new Rect(0, 0, gifPic.getWidth(), gifPic.getHeight());
		canvas.drawBitmap(gifPic, new Rect(0, 0, gifPic.getWidth(),
				gifPic.getHeight()), new Rect(0, 0, getWidth(), getHeight()),
				null);
		// The frame bitmap is recycled right after drawing, since each frame loads its own.
		bm.recycle();
		try {
			// The next frame is drawn 100 ms later, about ten frames a second, without blocking
			// the UI thread.
			postInvalidateDelayed(100);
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
