/*
 * Drives a timed countdown bar: the image inside a frame layout slides left by its own width over
 * a given number of seconds. When that slide completes, the stored ProgressBarNotifier gets
 * progressEnd. start records the notifier and cancels any earlier run before animating. stop and
 * hide put the image back at its full position, and update sets the position directly from a
 * percentage. The controller is its own animation listener, and only the end callback does work.
 */
package ru.evvalin.components.progress;

import android.animation.Animator;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.lite.R;

public class ProgressBarController implements Animator.AnimatorListener {
	private ImageView progress;
	private FrameLayout layout;
	private ViewPropertyAnimator animator;
	private ProgressBarNotifier notifier;

	public ProgressBarController(Activity activity) {
		progress = (ImageView) activity.findViewById(R.id.progress);
		layout = (FrameLayout) activity.findViewById(R.id.progressbar);
	}

	public void start(long seconds, ProgressBarNotifier notifier) {
		this.notifier = notifier;
		layout.setVisibility(View.VISIBLE);
		// Detaching the listener before cancel keeps the old run's end callback from firing
		// progressEnd for the new notifier. It also resets the image to zero before the new slide
		// starts.
		stop();
		animator = progress.animate()
			.setInterpolator(new LinearInterpolator())
			.translationX(-progress.getWidth())
			.setDuration(seconds * 1000L)
			.setListener(this);
		animator.start();
	}

	public void stop() {
		if (animator != null) {
			animator.setListener(null);
			animator.cancel();
		}
		progress.setTranslationX(0);
	}

	public void update(float percent) {
		// Example: percent 25 on a 400 px wide image gives w 100 and translation -100. Percent 0
		// leaves the bar full, and 100 slides it fully out.
		int w = (int) (percent * (float) progress.getWidth() / (float) 100);
		progress.setTranslationX(-w);
	}

	public void hide() {
		layout.setVisibility(View.GONE);
		stop();
	}

	public void show() {
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animation, boolean isReverse) {
		// Forwards here so that both end-callback forms share the same handling.
		this.onAnimationEnd(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		animation.getListeners().clear();
		Log.d(ArchmageApplication.APPLICATION_TAG, this.getClass().getSimpleName() + " > progress expired.");
		if (notifier != null) {
			Log.d(ArchmageApplication.APPLICATION_TAG, this.getClass().getSimpleName() + " > notifier " + notifier.getClass().getSimpleName());
			notifier.progressEnd();
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}
