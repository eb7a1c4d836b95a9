/*
 * Keeps one shared Toast so that only one message shows at a time. Each show and each activity
 * start first cancels the current toast and hides its view. The show methods then reuse that
 * Toast, updating its text and duration, make its view visible again and show it at the requested
 * position.
 */
package ru.evvalin.service;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * singleton для toast-сообщений
 * убирает тосты при старте активити
 * Надо сообщить о старте активити методом activityStart()
 */
public class ToastManager {

    private static ToastManager ourInstance = new ToastManager();
    private Toast activeToast;

    public static ToastManager getInstance() {
        return ourInstance;
    }

    private ToastManager() {
    }

    /**
     * должны позвать при старте нового активити
     */
    public void activityStart() {
        hideActiveToast();
    }

    /**
     * передать для скрытия
     */
    public void setActiveToast(Toast activeToast) {
        hideActiveToast();
        this.activeToast = activeToast;
    }

    /**
     * The view is set to GONE before cancel; the show methods set it back to VISIBLE, so the
     * hidden state does not carry into the next message.
     */
    private synchronized void hideActiveToast() {
        if(activeToast!=null) {
            activeToast.setDuration(Toast.LENGTH_SHORT);
            activeToast.getView().setVisibility(View.GONE);
            activeToast.cancel();
        }
    }

    public void createToastAndShow(Context activity, CharSequence text, int lengthLong) {
        hideActiveToast();

        if(activeToast == null) {
            // The application context is used, so the toast is not tied to the activity that was
            // passed in.
            activeToast = Toast.makeText(activity.getApplicationContext(), text, lengthLong);
        } else {
            activeToast.setText(text);
            activeToast.setDuration(lengthLong);
        }
        activeToast.getView().setVisibility(View.VISIBLE);
        // This overload always places the toast at the bottom with no offset.
        activeToast.setGravity(Gravity.BOTTOM, 0, 0);
        activeToast.show();

    }

    public void createToastAndShow(Context activity, CharSequence text, int lengthLong
            , int gravity, int x, int y) {
        hideActiveToast();

        if(activeToast == null) {
            activeToast = Toast.makeText(activity.getApplicationContext(), text, lengthLong);
        } else {
            activeToast.setText(text);
            activeToast.setDuration(lengthLong);
        }
        activeToast.getView().setVisibility(View.VISIBLE);
        activeToast.setGravity(gravity, x, y);
        activeToast.show();

    }
}
