/*
 * Callback for a single incoming text message.
 */
package ru.evvalin.android.socket;

public interface SocketListener {
    void onMessage(String message);
}
