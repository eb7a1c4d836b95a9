/*
 * Paints a single static background frame when the surface is first created. Every constructor
 * registers the view as its own holder callback. surfaceCreated then locks the canvas, draws a
 * full-canvas background image only when the host is LoadingActivity, and posts the frame; the
 * other callbacks are empty, so the frame is never redrawn.
 */
package ru.evvalin.archmage.android.view.surface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ru.evvalin.archmage.android.activity.LoadingActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;

public class InitialiserSurface extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private DisplayMetrics metrics = new DisplayMetrics();

    public InitialiserSurface(Context context) {
        super(context);
        init();
    }

    public InitialiserSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InitialiserSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private synchronized void init() {
        holder = this.getHolder();
        holder.addCallback(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Canvas canvas = null;
        try {
            // A null dirty rect asks for the whole surface; if no canvas is returned, the later
            // calls throw into the catch and nothing is posted.
            canvas = holder.lockCanvas(null);

            ArchmageApplication application = (ArchmageApplication) ((Activity) getContext()).getApplication();
        	int width = canvas.getWidth();
        	int height = canvas.getHeight();

			Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			int dheight = metrics.heightPixels;
			int dwidth = metrics.widthPixels;

			// Absolute value of the summed width and height gaps between canvas and display: a
			// 1080x1800 canvas on a 1080x1920 display gives |0 - 120| = 120.
			int diff = Math.abs(width - dwidth + height - dheight);

			int backgroundWidth;
			int backgroundHeight;

        	// In portrait the derived background size is taller by diff and narrower by diff.
        	if (width < height) {
        		backgroundHeight = height + diff;
        		backgroundWidth = canvas.getWidth() - diff;
        	}

            if (getContext() instanceof LoadingActivity){
                // A resolution below 1 selects ww1002.jpg instead of background.jpg; either image
                // is stretched over the whole canvas.
                if(application.getGraphicsData().getResolution() < 1){
                    Bitmap bmpBackground = PaintHelper.getBitmap("anim/ww1002.jpg", getResources().getAssets(), false);
                    canvas.drawBitmap(bmpBackground, new Rect(0, 0, bmpBackground.getWidth(), bmpBackground.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint());
                    // The bitmap is freed right after drawing because the posted frame no longer
                    // needs it.
                    bmpBackground.recycle();
                }else{
                    Bitmap bmpBackground = PaintHelper.getBitmap("anim/background.jpg", getResources().getAssets(), false);
                    canvas.drawBitmap(bmpBackground, new Rect(0, 0, bmpBackground.getWidth(), bmpBackground.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint());
                    bmpBackground.recycle();
                }

            }

        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            try {
                // Posts only when a canvas was obtained; errors here are logged, not rethrown.
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
            	Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
