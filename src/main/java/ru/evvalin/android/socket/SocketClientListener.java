/*
 * Turns OkHttp WebSocket callbacks into SocketEvent posts on the default EventBus. Opening posts
 * CONNECTED, and closing or failure posts DISCONNECT. Each non-empty text message is published
 * once as MESSAGE and acknowledged with a SEND every time it arrives. The recent-message history
 * and the failure counter are static, so every listener instance shares them.
 */
package ru.evvalin.android.socket;

import android.util.Log;

import java.util.LinkedList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.events.SocketEvent;
import ru.evvalin.archmage.model.events.SocketEventType;

/**
 * Web Socket Client Listener
 */
public class SocketClientListener extends WebSocketListener {
    private static final String ACK = "ack.";
    /**
     * Recent messages kept for duplicate detection; removing the oldest whenever the list exceeds
     * 500 entries keeps it at no more than 501.
     */
    private static LinkedList<String> socketMessages = new LinkedList<String>();
    private static int failure = 0;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        EventBus.getDefault().post(
                new SocketEvent(SocketEventType.CONNECTED, null)
        );
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "socket message: " + text );
        failure = 0;

        //remove first
        if (socketMessages.size() > 500) {
            socketMessages.removeFirst();
        }

        if (!text.isEmpty()) {
            text = text.trim();
            // Prevent duplication
            if (!socketMessages.contains(text)) {
                socketMessages.addLast(text);
                EventBus.getDefault().post(
                        new SocketEvent(SocketEventType.MESSAGE, text)
                );
            }
            // The ack is sent even for a duplicate, so a resent message is acknowledged again but
            // not republished.
            EventBus.getDefault().post(
                    new SocketEvent(SocketEventType.SEND, ACK + text)
            );
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // The back-off counter resets on any received message.
        failure = 0;
        //not implemented
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "socket onMessage bytes");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "socket closing " + reason);
        // A close started by the server also rotates to the next endpoint through SocketService's
        // DISCONNECT handling.
        EventBus.getDefault().post(
                new SocketEvent(SocketEventType.DISCONNECT, reason)
        );
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (t != null && t.getMessage() != null) {
            Log.d(ArchmageClientApplication.APPLICATION_TAG, "socket " + t.getMessage());
        } else {
            Log.d(ArchmageClientApplication.APPLICATION_TAG, "socket general error");
        }

        failure++;

        try {
            // Linear back-off on this OkHttp thread before failing over: failures 1 to 5 sleep 1
            // to 5 s. A sixth raises the count to 6, sleeps 6 s and is then capped to 5, so each
            // later failure sleeps 6 s until a message resets the count.
            Thread.sleep(failure*1000);
        } catch (InterruptedException e) {}

        //cap the retry back-off counter
        if (failure > 5) {
            failure = 5;
        }

        EventBus.getDefault().post(
                new SocketEvent(SocketEventType.DISCONNECT, t.getMessage())
        );
    }
}
