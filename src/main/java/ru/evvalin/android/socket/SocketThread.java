/*
 * Polls SocketClient on a background thread every 1.5 s, reopening the connection when it reports
 * disconnected and resending the user id whenever a profile exists. The thread is kept in a static
 * field, so start creates and starts a new one only when none is alive.
 */
package ru.evvalin.android.socket;

import android.os.Process;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;

/**
 * Polling task for {@link SocketClient}
 *
 */

public class SocketThread implements Runnable {
    private SocketClient socketClient;
    private SocketListener context;
    /**
     * Volatile so a stop() call from another thread is seen by the loop, which exits at its next
     * check, within about 1.5 s.
     */
    private volatile boolean stop = false;
    private static Thread inner;

    public void start(SocketListener context) {
        if (inner == null || !inner.isAlive()) {
            inner = new Thread(this);
        }

        this.context = context;
        this.stop = false;
        if (!inner.isAlive()) {
            inner.start();
        }
    }

    public void stop() {
        this.stop = true;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (socketClient == null) {
            socketClient = SocketClient.getInstance();
        }
        while (!stop) {

            if (!socketClient.isConnected()) {
                socketClient.openConnection();
            }

            if (ArchmageClientApplication.getArchmageApplication().getProfile() != null) {
                socketClient.send(ArchmageClientApplication.getArchmageApplication().getProfile().getUserId().toString());
            }

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
        }
    }

    public void setSocketListener(SocketListener context) {
    }
}
