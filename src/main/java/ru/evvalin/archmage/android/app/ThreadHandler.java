/*
 * Android Handler subclass that also stores a GameMessageHandler. Its four constructors mirror
 * Handler's and pass any looper and callback to super. The stored handler is only assigned here,
 * and no Handler method is overridden.
 */
package ru.evvalin.archmage.android.app;

import android.os.Handler;
import android.os.Looper;

import ru.evvalin.archmage.android.activity.GameMessageHandler;

/**
 * Handler class to bind communication from HTTP Server and some thread
 */
public class ThreadHandler extends Handler {
    private GameMessageHandler httpCallback;

    public ThreadHandler(GameMessageHandler httpCallback) {
        this.httpCallback = httpCallback;
    }

    public ThreadHandler(Callback callback, GameMessageHandler httpCallback) {
        super(callback);
        this.httpCallback = httpCallback;
    }

    public ThreadHandler(Looper looper, GameMessageHandler httpCallback) {
        super(looper);
        this.httpCallback = httpCallback;
    }

    public ThreadHandler(Looper looper, Callback callback, GameMessageHandler httpCallback) {
        super(looper, callback);
        this.httpCallback = httpCallback;
    }
}
