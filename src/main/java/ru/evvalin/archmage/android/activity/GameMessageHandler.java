/*
 * Contract for posting a plain message, or an ActionMessage with data, to a handler.
 */
package ru.evvalin.archmage.android.activity;

import ru.evvalin.archmage.android.listener.ActionMessage;

public interface GameMessageHandler {
    public void postMessage(Object message);
    public void postMessage(ActionMessage message, Object data);
}
