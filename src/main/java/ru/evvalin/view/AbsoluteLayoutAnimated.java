/*
 * Adds child-order operations to a FrameLayout: finding the first visible child, swapping two
 * children, and moving a child to index 0, where a FrameLayout draws it beneath the others.
 */
package ru.evvalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AbsoluteLayoutAnimated extends FrameLayout
{
    public AbsoluteLayoutAnimated(Context context)
    {
        super(context);
    }

    public AbsoluteLayoutAnimated(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AbsoluteLayoutAnimated(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public int getDisplayedIndex()
    {
        int ch = getChildCount();
        for (int i = 0; i < ch; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) return i;
        }
        // Also 0 when no child is visible or there are no children.
        return 0;
    }

    public void replaceViews(View view1, View view2)
    {
        int ch = getChildCount();
        int index1 = 0;
        int index2 = 0;
        for (int i = 0; i < ch; i++)
        {
            View child = getChildAt(i);
            if (child == view1) index1 = i;
            if (child == view2) index2 = i;
        }

        // The higher index is removed first so the lower one still points at the right child, and
        // the lower slot is filled first so the higher index lands correctly; e.g. children
        // A,B,C,D with B and D swapped become A,D,C,B.
        if (index1 < index2)
        {
            removeViewAt(index2);
            removeViewAt(index1);
            this.addView(view2, index1);
            this.addView(view1, index2);
        }
        else
        {
            removeViewAt(index1);
            removeViewAt(index2);
            this.addView(view1, index2);
            this.addView(view2, index1);
        }
    }

    public void setViewFirst(View next)
    {
        int viewIndex = indexOfChild(next);
        removeViewAt(viewIndex);
        this.addView(next, 0);
    }
}
