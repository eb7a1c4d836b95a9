/*
 * Recursively walks a view hierarchy and makes every descendant not clickable.
 */
package ru.evvalin.archmage.helper

import android.view.ViewGroup
import androidx.core.view.children

class ViewUtil {

    companion object{
        fun setChildsNotClickable(view: ViewGroup?, clickable: Boolean) {
            // A null group changes nothing.
            if (view == null)
                return
            for (childView in view.children) {
                childView.isClickable = false
                // Nested groups recurse so deeper descendants are reached; the top group itself
                // stays unchanged.
                if (childView is ViewGroup)
                    setChildsNotClickable(childView, clickable)
            }
        }
    }
}
