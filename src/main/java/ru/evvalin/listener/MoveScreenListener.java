/*
 * Touch listener base that passes each touch to moveScreenTouch while screenMove is true. It
 * returns false, so the event is not consumed. getInterpolator builds a new AccelerateInterpolator
 * on every call.
 */
package ru.evvalin.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class MoveScreenListener implements OnTouchListener {
	
	private boolean screenMove = true;
	private View next;
	private float oldTouchValue;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(screenMove) {
			moveScreenTouch(v, event);
		}
		return false;
	}

	public boolean moveScreenTouch(View v, MotionEvent event) {
		return false;
	}

	public Interpolator getInterpolator() {
		return new AccelerateInterpolator();
	}
}
