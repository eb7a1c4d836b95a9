/*
 * Older singleton wrapper around a single OkHttp WebSocket to the one URL in client.websocket.
 * getInstance creates it lazily. openConnection replaces any existing socket, and send or sendAck
 * write text frames, closing the socket when OkHttp refuses a frame. Callers poll isConnected to
 * decide when to reopen.
 */
package ru.evvalin.android.socket;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import ru.evvalin.archmage.android.app.ArchmageApplication;

/**
 * Web Socket Client manager
 *
 */
@Deprecated
public class SocketClient {
    private static final String ACK= "ack.";
    private static SocketClient socketClient;
    private OkHttpClient client;
    private Request request;
    private SocketClientListener socketClientListener;
    private WebSocket webSocket;
    private boolean connected = true;

    private SocketClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(5, TimeUnit.SECONDS)
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);

        client = builder.build();


        // Unlike SocketService, the property is used as one URL and is not split on commas.
        this.request = new Request.Builder().url(ArchmageApplication.getArchmageApplication().getProperty("client.websocket")).build();
        this.socketClientListener = new SocketClientListener();

        socketClient = this;
    }

    protected void sendAck(String message) {
        if (this.webSocket != null && message != null) {
            // OkHttp's send returns false when the frame can't be queued, such as after closing
            // has begun; the socket is then closed normally with the reason "no response".
            if (!this.webSocket.send(ACK + message)) {
                this.webSocket.close(1000, "no response");
            }
        }
    }

    public void send(String message) {
        if (this.webSocket != null && message != null) {
            if (!this.webSocket.send(message)) {
                this.webSocket.close(1000, "no response");
            }
        }
    }

    public void openConnection() {
        Log.d(ArchmageApplication.APPLICATION_TAG, "socket open to " + ArchmageApplication.getArchmageApplication().getProperty("client.websocket"));

        if (this.webSocket != null) {
            this.webSocket.close(1000, "closed");
        }

        this.webSocket = client.newWebSocket(this.request, this.socketClientListener);
        connected = true;
    }

    /**
     * Synchronized so two threads calling at once can't each build an instance.
     */
    public synchronized static SocketClient getInstance() {
        if (socketClient == null) {
            socketClient = new SocketClient();
        }
        return  socketClient;
    }

    public boolean isConnected() {
        // Also requires a socket, so this is false until openConnection has run, even though the
        // flag starts true.
        return connected && this.webSocket != null;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
