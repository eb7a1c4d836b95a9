/*
 * LinearLayout subclass whose onAnimationEnd override only calls the parent, so it behaves as a
 * plain LinearLayout.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutAnimated extends LinearLayout {
    public LinearLayoutAnimated(Context context) {
        super(context);
    }

    public LinearLayoutAnimated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutAnimated(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }
}
