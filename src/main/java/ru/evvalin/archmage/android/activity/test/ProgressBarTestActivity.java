/*
 * Test screen for the game progress bar. Each key press starts the bar in red or green, picked at
 * random with roughly even odds. Both message-handler callbacks ignore their input.
 */
package ru.evvalin.archmage.android.activity.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.view.GameProgressBar;
import ru.evvalin.lite.R;

public class ProgressBarTestActivity extends Activity implements GameMessageHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progresstest);
        final GameProgressBar bar = (GameProgressBar) this.findViewById(R.id.progress);
    }

    @Override
    public void postMessage(ActionMessage method, Object data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final GameProgressBar bar = (GameProgressBar) this.findViewById(R.id.progress);
        // Math.random returns a value in [0, 1), so values above 0.5 give red and the rest give
        // green.
        if (Math.random() > 0.5) bar.start(Color.RED);
        else bar.start(Color.GREEN);

        // Returning true consumes every key, including back.
        return true;
    }

    @Override
    public void postMessage(Object message) {
    }
}
