/*
 * Keeps a single background connection to the game server. A static instance owns one socket
 * thread that, every 200 ms, drains incoming lines and writes either one queued outgoing message
 * or a keep-alive ping. Incoming JSON messages and other text reach the registered TimerListener
 * as publish commands, and connection progress and errors arrive as the other commands, all as
 * Bundles on the listener's handler. The queue, ping time and listener are shared between UI
 * callers and the socket thread, and queue access goes through synchronized instance methods.
 * lastMoveId ties the ping format to the move stream.
 */
package ru.evvalin.network;

import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

import ru.calvalin.model.Message;
import ru.calvalin.model.Move;
import ru.calvalin.model.NotJSONMessageException;
import ru.calvalin.util.GameConstants;
import ru.evvalin.listener.TimerListener;

public class NetworkService implements Runnable {

    /**
     * Fallback server address in host:port form, used when the settings hold no host.
     */
    private String DEFAULT_SERVER_HOST = "game-server.example:443";
    /**
     * In milliseconds; it serves as the socket read timeout, the connect timeout and the base ping
     * interval.
     */
    private int SERVER_TIMEOUT = 10000;
    /**
     * Updated after each ping sent and each line read, so incoming traffic postpones the next
     * ping.
     */
    private long lastPingTime = 0L;
    private static NetworkService networkService;
    private volatile boolean run = false;
    private LinkedList<Object> messages = new LinkedList<Object>();
    /**
     * Identifies the current socket thread; the loop exits once this no longer points at it.
     */
    private volatile Thread netThread;
    private TimerListener listener;
    /**
     * Id of the last move received. While it is above zero, pings carry it and go out three times
     * as often.
     */
    private static int lastMoveId;

    static {
        networkService = new NetworkService();
    }

    private NetworkService() {
    }

    public synchronized static void startService() {
        // A thread reference that still exists means a connection is active or starting, so
        // repeated calls open no second socket.
        if (networkService.getNetThread() == null) {
            Thread netThread = new Thread(networkService);
            networkService.setNetThread(netThread);
            netThread.start();
        }
    }

    public synchronized static void stopService() {
        if (networkService.getNetThread() != null) {
            // Only clears the flag and the thread reference. The socket thread notices on its next
            // pass and closes the socket itself.
            networkService.stop();
            networkService.setNetThread(null);
        }
    }

    private void stop() {
        run = false;
    }

    @Override
    public void run() {
        run = true;
        sendCommand("showConnectDialog", null);
        Socket socket;
        try {
            socket = openSocketIfNeeded();
        } catch (Exception e) {
            sendCommand("connectionError", e.getMessage());
            return;
        }

        sendCommand("hideConnectDialog", null);
        if (socket != null) {
            BufferedReader bufferedReader;
            BufferedWriter bufferedWriter;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()), 2000);
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()), 3000);
            } catch (IOException e) {
                sendCommand("connectionError", e.getMessage());
                return;
            }
            // Checking the thread identity as well as run lets a stopped thread exit even after a
            // newer thread has set run back to true.
            while (run && netThread == Thread.currentThread()) {
                try {
                    // Polls instead of blocking on the reader, so writes and pings keep flowing
                    // while the server is silent.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                // With no listener, nothing is read or written and queued messages wait.
                if (listener != null) {
                    readSocketData(bufferedReader);
                    writeSocketData(bufferedWriter);
                }
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sends at most one item per call. With an empty queue, a ping goes out once the interval has
     * passed: 10000 ms normally, or 10000 / 3 = 3333 ms while lastMoveId is above zero, in which
     * case the ping names that id.
     */
    private synchronized void writeSocketData(BufferedWriter writer) {
        try {
            if (messages.isEmpty()) {
                // send ping
                int timeout = SERVER_TIMEOUT;
                if (lastMoveId > 0) {
                    timeout = SERVER_TIMEOUT / 3;
                }
                if (lastPingTime == 0 || lastPingTime < System.currentTimeMillis() - timeout) {
                    Log.d("Archmage", "write ping");
                    if (lastMoveId > 0) {
                        writer.write("ping." + lastMoveId);
                    } else {
                        writer.write("ping");
                    }
                    writer.newLine();
                    writer.flush();
                    lastPingTime = System.currentTimeMillis();
                }
            } else {
                if (messages != null && !messages.isEmpty()) {
                    Object message = messages.getFirst();
                    Log.d("Archmage", "write " + message);
                    if (message instanceof Message) {
                        writer.write(((Message) message).toJSONString());
                    } else {
                        writer.write(message.toString());
                    }
                    // Removed only after its write call returns, so a message whose write throws
                    // stays at the head of the queue.
                    messages.remove(message);
                    writer.newLine();
                    writer.flush();
                }
            }

        } catch (IOException e) {
            // Stopping before reporting ends the loop, so no further writes are tried on the
            // broken stream.
            stopService();
            sendCommand("connectionError", e.getMessage());
        }
    }

    /**
     * Reads every line already buffered, not just one, so a burst of server messages is handled in
     * a single pass.
     */
    private synchronized void readSocketData(BufferedReader reader) {
        try {
            reading:
            while (reader.ready()) {
                String data = reader.readLine();
                lastPingTime = System.currentTimeMillis();
                Log.d("Archmage", "read:" + data);
                if (data.startsWith("pong") || data.startsWith("ping")) {
                    continue reading;
                }
                Message message;
                try {
                    if (data.startsWith("{")) {
                        message = Message.unSerializable(data);
                        if (message instanceof Move) {
                            // A move whose id equals the last one is dropped. For example, after
                            // move 12 another 12 is skipped, and 13 is published and stored.
                            if (lastMoveId == message.getId()) {
                                continue reading;
                            }
                            lastMoveId = message.getId();
                            // A positive end state resets the id to zero, which returns pings to
                            // the plain form and the 10 s interval.
                            if (((Move) message).getEndState() > 0) {
                                lastMoveId = 0;
                            }
                        }
                        if (message != null) {
                            sendCommand("publish", message);
                        }
                    } else {
                        // Lines that do not start with a brace are published as plain strings.
                        sendCommand("publish", data);
                    }
                } catch (NotJSONMessageException e) {
                    Log.e("Archmage", "NOT JSON " + data);
                }
            }
        } catch (IOException e) {
            sendCommand("connectionError", e.getMessage());
        }
    }

    /**
     * Packs the command name and payload into a Bundle under command and data, and drops them
     * silently when no listener is registered.
     */
    private void sendCommand(String command, Serializable data) {
        if (listener != null) {
            android.os.Message msg = listener.getHandler().obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("command", command);
            bundle.putSerializable("data", data);
            msg.setData(bundle);
            listener.getHandler().sendMessage(msg);
        }
    }

    /**
     * Creates a new socket on each call, using the stored host setting or the default and saving
     * it back. The host is split on the colon, so host:443 gives host and port 443.
     */
    private synchronized Socket openSocketIfNeeded() throws IOException {
        Socket socket = new Socket();
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        socket.setSoTimeout(SERVER_TIMEOUT);
        String host = GameConstants.getSettings().getPropertyByName("host", DEFAULT_SERVER_HOST);
        GameConstants.getSettings().setPropertyByName("host", host);
        try {
            socket.connect((new InetSocketAddress(host.split(":")[0], Integer.parseInt(host.split(":")[1]))),
                    SERVER_TIMEOUT);
        } catch (IOException e) {
            try {
                // Closes the unconnected socket before rethrowing; run turns the exception into a
                // connectionError command.
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return socket;
    }

    private Thread getNetThread() {
        return netThread;
    }

    private void setNetThread(Thread netThread) {
        this.netThread = netThread;
    }

    public synchronized static void registryListener(TimerListener listener) {
        // Replaces any earlier listener, so only one listener receives commands.
        networkService.setListener(listener);
    }

    private void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public static void sendMessage(Object message) {
        // The socket thread sends queued messages one per 200 ms pass, in the order they were
        // added.
        networkService.addMessage(message);
    }

    private synchronized void addMessage(Object message) {
        messages.addLast(message);
    }

    public static void setLastMoveId(int lastMoveId) {
        NetworkService.lastMoveId = lastMoveId;
    }
}
