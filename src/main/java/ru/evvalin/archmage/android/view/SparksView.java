/*
 * Animates a list of Explosion objects supplied through setSparks. Each draw paints the live
 * explosions, removes finished ones from that same list, and redraws about every 20 ms while any
 * remain.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;

public class SparksView extends View {
	
	private ArrayList<Explosion> sparks = null;
	

	public SparksView(Context context) {
		super(context);
	}

	public SparksView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SparksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	public void onDraw(Canvas canvas) {

		if (sparks != null && !sparks.isEmpty()) {
			// Finished explosions are collected and removed after the loop so the index-based pass
			// is not disturbed.
			List<Explosion> forRemove = new ArrayList<Explosion>();
			for (int i = 0; i < sparks.size(); i++) {
				Explosion explosion = sparks.get(i);
				if (explosion.isAlive()) {
					explosion.draw(canvas);
				} else {
					forRemove.add(explosion);
				}
			};
			 sparks.removeAll(forRemove);
		}
		if (sparks != null && !sparks.isEmpty()) {
			// The 20 ms pause before invalidate sets the frame interval, and drawing stops once
			// the list is empty.
			try {Thread.sleep(20);} catch(InterruptedException e) {Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);};
			invalidate();
		}
	}

	public void setSparks(ArrayList<Explosion> sparks) {
		// The caller's list is stored as it is, so removals during drawing change that list.
		this.sparks = sparks;
	}

}
