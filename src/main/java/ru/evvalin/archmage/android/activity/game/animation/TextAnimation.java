/*
 * Fades a view from fully opaque to transparent over the given time, and lifts it upward during
 * the later part of the fade.
 */
package ru.evvalin.archmage.android.activity.game.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class TextAnimation extends AlphaAnimation {

	private View view;
	private int heightTo;

	public TextAnimation(View view, int time, int height) {
		super(1.0f, 0.0f);
		setDuration(time);
		this.view = view;
		heightTo = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Below 20% progress the view only fades; after that each frame shifts it up by heightTo
		// times progress from its current Y, so the shifts add up across frames.
		if (interpolatedTime > 0.2d) {
			view.setY(view.getY() - (heightTo * interpolatedTime));
		}
	}

}
