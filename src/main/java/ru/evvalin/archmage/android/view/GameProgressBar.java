/*
 * Draws a timed countdown bar for the network game's turn and tells the hosting activity when time
 * runs out. start records a start time and an end time 63 s later for red, or 45 s later for other
 * colours, then asks for a redraw. While the end time is set, each onDraw paints a grey backdrop,
 * a coloured bar that shrinks with elapsed time, and the wait text. It then schedules a redraw of
 * the bar's area one second later. Once the end time has passed, onDraw clears it and posts
 * GAME_TIMER to the context, which must implement GameMessageHandler.
 */
package ru.evvalin.archmage.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Date;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.lite.R;

public class GameProgressBar extends View {
	
	/**
	 * The paints are static, so every instance shares them, and a colour set on progressPaint by
	 * one bar is seen by all bars.
	 */
	private static Paint alphaPaint = new Paint();
	private static Paint progressTextPaint = new Paint();
	private static Paint progressPaint = new Paint();
	static {
		// An alpha of 150 out of 255 makes the backdrop a semi-transparent grey.
		alphaPaint.setColor(Color.argb(150, 66, 66, 66));
		progressTextPaint.setColor(Color.WHITE);
	}
	
	private Date startTime = null;
	private Date endTime = null;
	private Handler mHandler = new Handler();
	

	public GameProgressBar(Context context) {
		super(context);
	}

	public GameProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void calculateDimention() {
		getWidth();
		getHeight();
	}

	
	public void onDraw(Canvas canvas) {
		calculateDimention();
		// The context must be an Activity whose application is ArchmageApplication, and nothing is
		// drawn unless a network game exists.
		ArchmageApplication application = (ArchmageApplication)((Activity) getContext()).getApplication();
		if (application.getNetworkGame() != null) {
	        Game game = application.getNetworkGame();
			String text = getResources().getText(R.string.waitturn).toString();
			if (progressPaint != null) {
				// The colour follows whose turn it is: green when the game waits for this device's
				// owner, and red with the enemy-turn text otherwise. This overrides the colour
				// passed to start.
				if (game.getWaitId() == game.getDeviceOwnerId()) {
					progressPaint.setColor(Color.GREEN);
				} else {
					progressPaint.setColor(Color.RED);
					text = getResources().getText(R.string.waitenemyturn).toString();
				}
			}
			if (endTime != null) {
				// The bar width is the enemy-turn text's measured width plus 6, centred on the
				// canvas, so either text fits the same bar.
				int barLength = (int)progressPaint.measureText(getResources().getText(R.string.waitenemyturn).toString()) + 6;
				int startX = canvas.getWidth() / 2 - barLength / 2;
				final Rect rect = new Rect(startX, 3, startX + barLength, (int)(alphaPaint.getTextSize() + 3));
				canvas.drawRect(rect, alphaPaint);
				Rect progressRect = null;
				if (startTime != null && endTime != null) {
					long diff = endTime.getTime() - startTime.getTime();
					long currDiff = (new Date()).getTime() - startTime.getTime();
					// Example: with a bar of 200, diff 45000 and 9000 ms elapsed, x = 200 - 40 =
					// 160. Once elapsed time reaches diff, x is 0 or less and no bar is drawn.
					int x = (int)(barLength - barLength * currDiff / diff); 
					if (x > 0) {
						progressRect = new Rect(startX, 3, startX + x, (int)(progressPaint.getTextSize() + 3));
					}
				} else {
					progressRect = new Rect(startX, 3, startX + barLength, (int)(progressPaint.getTextSize() + 3));
				}
				if (progressRect != null) {
					canvas.drawRect(progressRect, progressPaint);
				}
				PaintHelper.drawTextOnCenter(canvas, text, rect, progressTextPaint);
				// The bar redraws every second while time remains. The first draw after the end
				// clears the timer, so the message is posted once.
				if (needCheck()) {
					mHandler.postDelayed(new Runnable() {
			            public void run() {
			                invalidate(rect);
			            }
			        }, 1000);
				} else {
					notifiyActivity();
				}
			}
		}
	}

	public Date getStartTime() {
		return startTime;
	}

	private void notifiyActivity() {
		// Clearing endTime first stops later draws from posting again and stops onDraw from
		// drawing the bar.
		if (endTime != null) {
			endTime = null;
			((GameMessageHandler)getContext()).postMessage(ActionMessage.GAME_TIMER);
		}
	}

	private boolean needCheck() {
		return endTime != null && !(new Date()).after(endTime);
	}

	public void start(int color) {
		setVisibility(GameProgressBar.VISIBLE);
		startTime = new Date();
		// Red gives 700*90 = 63000 ms and any other colour gives 500*90 = 45000 ms.
		endTime = new Date(startTime.getTime() + (color == Color.RED ? 700 : 500) * 90);
		progressPaint.setColor(color);
		// invalidate runs on the thread of the handler created with this view.
		mHandler.post(new Runnable() {
            public void run() {
                invalidate();
            }
        });
	}

}
