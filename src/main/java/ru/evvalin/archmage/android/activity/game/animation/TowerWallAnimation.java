/*
 * Slides a view vertically by animating its top margin toward a target value, and keeps the view
 * on a hardware layer only while the animation runs. The animation registers itself as its own
 * listener, so the layer switch at start and end needs no outside setup.
 */
package ru.evvalin.archmage.android.activity.game.animation;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;

public class TowerWallAnimation extends Animation implements Animation.AnimationListener {

	private ViewGroup.MarginLayoutParams margin;
	private View view;
	private int heightTo;

	public TowerWallAnimation(View view, int time, int height) {
		super();
		this.setDuration(time);
		// The view must already carry margin layout params or this cast fails; the same params
		// object is edited and reapplied on every frame.
		margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		this.view = view;
		heightTo = height;
		setAnimationListener(this);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Each frame closes a fraction of the remaining gap from the current margin: with margin
		// 100, target 0 and progress 0.5, the margin becomes 50.
		margin.topMargin = (int) (margin.topMargin + (heightTo - margin.topMargin) * interpolatedTime);
		view.setLayoutParams(margin);
	}

	public void onAnimationEnd(Animation animation) {
		try {
			view.setLayerType(View.LAYER_TYPE_NONE, null);
		} catch (Exception e) {
			Log.d(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

}
