/*
 * Finishes the activity passed to the constructor each time a view carrying this listener is
 * clicked.
 */
package ru.evvalin.archmage.android.view.dialogue;

import android.app.Activity;
import android.view.View;

public class CloseActivityListener implements View.OnClickListener {
    private Activity activity;
    public CloseActivityListener(Activity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
