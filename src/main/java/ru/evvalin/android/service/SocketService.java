/*
 * Keeps one WebSocket connection open for the app, driven through EventBus events. Each doWork run
 * before setup registers this worker on the bus and posts INIT. INIT builds the shared OkHttp
 * client, loads the endpoint list and posts CONNECT. The listener's open callback returns as
 * CONNECTED, which sets the static connected flag and queues the user id as a SEND. DISCONNECT
 * moves to the next endpoint and reconnects. The client, the flag and the endpoint list are
 * static, so they outlive any single worker instance.
 */
package ru.evvalin.android.service;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.evvalin.android.socket.SocketClientListener;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.SocketEvent;
import ru.evvalin.archmage.model.events.SocketEventType;

public class SocketService extends Worker {
    private WebSocket webSocket;
    private SocketClientListener socketClientListener = new SocketClientListener();
    private Context context;

    private static OkHttpClient client;
    private static final String NEW_LINE = "\r\n";

    /**
     * Set true on CONNECTED and read by send and the login handler before anything is written to
     * the socket.
     */
    public static boolean connected = false;
    private static List<String> socketEndpoints = new ArrayList<>();
    private static int currentEndpoint = 0;

    public SocketService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * After a server login, sends the user id straight to the socket, but only if CONNECTED has
     * already arrived; otherwise connected() sends it once the socket opens, if a profile exists.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getEvent()) {
            case SERVER_LOGIN_SUCCESS:
                if (connected) {
                    send(ArchmageClientApplication.getArchmageApplication().getProfile().getUserId() + "");
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSocketEvent(SocketEvent event) {
        switch (event.getType()) {
            case INIT:
                initSocketClient();
                break;
            case CONNECT:
                connect(event.getMessage());
                break;
            case CONNECTED:
                connected(event.getMessage());
                break;
            case DISCONNECT:
                // Round-robin failover: with three endpoints, index 2 becomes 3, fails the bound
                // check (3 > 2) and wraps to 0, so the first URL is tried again.
                currentEndpoint++;

                //round-robin
                if (currentEndpoint > (socketEndpoints.size() - 1)) {
                    currentEndpoint = 0;
                }
                connect(socketEndpoints.get(currentEndpoint));
                break;
            case SEND:
                send(event.getMessage());
                break;
        }
    }

    private void send(String message) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "Sending socket message: " + message);
        if (this.webSocket != null) {
            if (connected) {
                // Every outgoing message ends in CRLF; messages are dropped without error while no
                // socket exists or before CONNECTED.
                this.webSocket.send(message + NEW_LINE);
            }
        }
    }

    private void connected(String message) {

        connected = true;
        Log.d(ArchmageApplication.APPLICATION_TAG, "Socket connect established");

        if (ArchmageClientApplication.getArchmageApplication().getProfile() != null) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "socket open connection");
            EventBus.getDefault().post(
                    new SocketEvent(SocketEventType.SEND,
                            ArchmageClientApplication.getArchmageApplication().getProfile().getUserId().toString())
            );
        }
    }


    private void initSocketClient() {

        // A read timeout of 0 disables it so an idle socket stays open, the 5 s ping keeps the
        // link alive, and the 1 s connect timeout lets a bad endpoint fail quickly and rotate.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(5, TimeUnit.SECONDS)
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);

        client = builder.build();

        //Round Robin
        String [] endpoints = ArchmageApplication.getArchmageApplication().getProperty("client.websocket").split(",");
        for (String endpoint : endpoints) {
            socketEndpoints.add(endpoint.trim());
        }

        currentEndpoint = 0;
        EventBus.getDefault().post(new SocketEvent(SocketEventType.CONNECT, socketEndpoints.get(currentEndpoint)));
    }

    private void connect(String endpoint) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "socket open to " + endpoint );


        Request request = new Request.Builder().url( endpoint).build();
        if (this.webSocket != null) {
            // Code 1000 is a normal closure; the old socket is closed before the field is replaced
            // so the previous connection is not left open.
            this.webSocket.close(1000, "closed");
        }

        this.webSocket = client.newWebSocket(request, socketClientListener);
    }


    @NonNull
    @Override
    public Result doWork() {

        // A null static client means INIT has not run yet, so later runs neither register another
        // subscriber nor rebuild the client.
        if (client == null) {
            EventBus.getDefault().register(this);

            Log.i(ArchmageClientApplication.APPLICATION_TAG, "Start Socket Service");
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (ArchmageClientApplication.getArchmageApplication() == null) {
                return Result.failure();
            }

            EventBus.getDefault().post(
                    new SocketEvent(SocketEventType.INIT, "")
            );
        }
        // Returns at once; the connection carries on through the registered subscriber methods,
        // not through this call.
        return Result.success();
    }
}
