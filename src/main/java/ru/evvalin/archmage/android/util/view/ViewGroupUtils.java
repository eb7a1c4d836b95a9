/*
 * Static helpers for views: collecting all descendants of a given type, reading the status bar
 * height, and wrapping a view's screen position in a Point.
 */
package ru.evvalin.archmage.android.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewGroupUtils {

	/**
	 * Searches depth-first through all descendants, not only direct children. A nested group's
	 * matches are added before the group itself, so searching View.class in a layout that holds
	 * FrameLayout F with TextView T inside gives [T, F]. The root v is never included.
	 */
	public static <T extends View> ArrayList<T> getViewsByType(ViewGroup v, Class<T> classType) {
		ArrayList<T> result = new ArrayList<T>();
		for (int i = 0, child = v.getChildCount(); i < child; i++) {
			View curChild = v.getChildAt(i);
			if (curChild instanceof ViewGroup) {
				result.addAll(getViewsByType((ViewGroup) curChild, classType));
			}
			if (classType.isInstance(curChild)) {
				T cur = classType.cast(curChild);
				result.add(cur);
			}
		}
		return result;
	}
	/**
	 * Returns the status bar height in pixels from the platform "status_bar_height" dimension, or
	 * 0 when that resource does not exist.
	 */
	public static int getBarHeight(Context c){
		int result = 0;
	    int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = c.getResources().getDimensionPixelSize(resourceId);
	    }

	    TypedArray styledAttributes = c.getTheme().obtainStyledAttributes(
	            new int[] { android.R.attr.actionBarSize });
	    float mActionBarSize = styledAttributes.getDimension(0, 0);
	    styledAttributes.recycle();
	    resourceId = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        mActionBarSize += c.getResources().getDimensionPixelSize(resourceId);
	    }
	    
	    return result;
	}
	public static Point getLocationOnScreen(View v){
		int[] location = new int[2];
		// Fills location with the x and y of the view's top-left corner in screen coordinates.
		v.getLocationOnScreen(location);
		return new Point(location[0], location[1]);
	}
}
