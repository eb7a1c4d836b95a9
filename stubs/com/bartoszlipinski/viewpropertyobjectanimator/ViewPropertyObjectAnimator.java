// Stand-in for com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator (not served by
// the registries here): a small working replacement on ObjectAnimator. It gathers the view's
// translations and settings, and get() returns an ObjectAnimator, not yet started, that moves the view
// from where it stands at the start to the given values.
package com.bartoszlipinski.viewpropertyobjectanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPropertyObjectAnimator {

    private final View view;

    private final List<PropertyValuesHolder> values = new ArrayList<>();

    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();

    private long duration = -1;

    private TimeInterpolator interpolator;

    private ViewPropertyObjectAnimator(View view) {
        this.view = view;
    }

    public static ViewPropertyObjectAnimator animate(View view) {
        return new ViewPropertyObjectAnimator(view);
    }

    /** Draws the view on a hardware layer while it moves, and restores its layer type after. */
    public ViewPropertyObjectAnimator withLayer() {
        listeners.add(new AnimatorListenerAdapter() {
            private int layerType;

            @Override
            public void onAnimationStart(Animator animation) {
                layerType = view.getLayerType();
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(layerType, null);
            }
        });
        return this;
    }

    public ViewPropertyObjectAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewPropertyObjectAnimator setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewPropertyObjectAnimator addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        return this;
    }

    public ViewPropertyObjectAnimator translationX(float translationX) {
        values.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX));
        return this;
    }

    public ViewPropertyObjectAnimator translationY(float translationY) {
        values.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY));
        return this;
    }

    public ObjectAnimator get() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values.toArray(new PropertyValuesHolder[0]));
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        return animator;
    }
}
