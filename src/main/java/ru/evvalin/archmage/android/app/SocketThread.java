/*
 * Keeps one background TCP connection to the application's request host and exchanges CRLF-ended
 * lines over it. The static methods drive a single shared instance and its thread: startService
 * starts or wakes it, pauseService and stopService change its flags, and sendMessage queues a
 * Request and interrupts the thread so it stops sleeping. On each pass run connects if needed,
 * writes the tag header lines and every queued request (moving each into sended), reads whatever
 * bytes are buffered, and keeps any unfinished line for the next pass. Complete lines go through
 * postReadedData and onReceive to the registered activity. JSON replies are matched by id against
 * sended.
 */
package ru.evvalin.archmage.android.app;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.model.NetworkException;

/**
 * TCP socket client thread
 */
public class SocketThread implements Runnable {
    /**
     * Milliseconds slept per pass while paused (5,000,000 ms); an interrupt from startService or
     * sendMessage ends the sleep early.
     */
    private static final int PAUSE_WAIT = 5000000;
    /**
     * Milliseconds between normal passes, and also the wait after a failed connect.
     */
    private static final int NORMAL_WAIT = 2000;
    /**
     * Ends every outgoing tag line and splits incoming data into messages.
     */
    private static final String CARRET_MOVE = "\r\n";
    private static final String TAG = "tag:";
    private static Thread thread = null;
    /**
     * The instance the static methods act on; stopService swaps in a fresh one so that a later
     * startService starts a new thread.
     */
    private static SocketThread socketThread = new SocketThread();
    /**
     * Requests not yet written; static methods guarded by the class lock add to it and take from
     * it. stopService sets it to null and startService creates it again.
     */
    protected static List<Request> messages = new ArrayList<Request>();
    /**
     * Requests already written that wait for a JSON reply with the same id; getRequest removes
     * each one when its reply arrives.
     */
    protected static List<Request> sended = new ArrayList<Request>();
    private List undelivered = new ArrayList();
    /**
     * Activity that gets every delivered message through postMessage; cleared by stopService and
     * when run ends.
     */
    private BaseActivity receiver;
    private String HTTP_SOURCE = "http";
    private SocketAddress sa = null;
    private Socket socket = null;
    private boolean pause;
    /**
     * Volatile because stopService sets it from the caller's thread while the worker loop reads
     * it.
     */
    private volatile boolean stop;
    private String tag = null;
    /**
     * Time of the last pass that read bytes. The value 0 means nothing has arrived since the
     * socket opened, which turns off the idle timeout.
     */
    private long lastDataTime = 0;
    /**
     * Received bytes after the last CRLF, carried over to the next pass; closeSocket discards
     * them.
     */
    private ByteArrayOutputStream pendingData = new ByteArrayOutputStream();
    private ArchmageApplication application = ArchmageApplication.getArchmageApplication();

    public void registerReceiver(BaseActivity receiver) {
        this.receiver = receiver;
    }

    public void run() {
        String method = "SocketThread.run";
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + method);
        }
        while (!stop && application != null) {
            try {
                // connect also returns true when the current socket is still open, so the tag
                // lines are written again on every pass, not only after a reconnect.
                if (connect()) {
                    // init tags
                    try {
                        OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                        StringBuilder tagsBuilder = prepareGameSpecificTags();
                        writeSocketData(tagsBuilder.toString(), writer);

                        // send queued messages and remember them until answered
                        while (hasMessages()) {
                            Request request = pollMessage();
                            String toSend = request.toSocketString();
                            if (ArchmageApplication.isDebug()) {
                                Log.d(ArchmageApplication.APPLICATION_TAG, "send message > " + toSend);
                            }
                            writeSocketData(toSend, writer);
                            // A request is recorded as sent only after writeSocketData returns
                            // without throwing.
                            sended.add(request);
                        }
                        InputStream inputStream = socket.getInputStream();
                        int read;
                        boolean received = false;
                        byte[] buff = new byte[40];
                        // Checking available() first means the read never blocks, so a pass never
                        // waits out the 10-second socket timeout when nothing has arrived.
                        while (inputStream.available() > 0 && (read = inputStream.read(buff)) > 0) {
                            pendingData.write(buff, 0, read);
                            received = true;
                        }
                        // Only whole CRLF-ended lines are decoded; the rest waits for the next pass.
                        byte[] bytes = pendingData.toByteArray();
                        // For example, buffered bytes "a\r\nb" give complete = 3: "a\r\n" is
                        // decoded now and "b" goes back into pendingData.
                        int complete = completeLength(bytes);
                        String s = new String(bytes, 0, complete, "UTF-8");
                        pendingData.reset();
                        pendingData.write(bytes, complete, bytes.length - complete);
                        if (received) {
                            lastDataTime = System.currentTimeMillis();
                        }
                        String trim = s.trim();
                        if (trim.length() > 0) {
                            if (ArchmageApplication.isDebug()) {
                                Log.d(ArchmageApplication.APPLICATION_TAG, "read from socket: " + trim);
                            }
                            postReadedData(trim.trim());
                        }
                        // After data has been seen once, 10 seconds of silence close the socket
                        // and the next pass reconnects.
                        if ((lastDataTime > 0) && (lastDataTime < (System.currentTimeMillis() - 10000))) {
                            closeSocket();
                        }
                    } catch (Exception ex) {
                        Log.e(ArchmageApplication.APPLICATION_TAG, " " + method + " " + ex.getMessage(), ex);
                        closeSocket();
                    }
                }
                if (pause) {
                    Thread.sleep(PAUSE_WAIT);
                    // An interrupt during the pause sleep jumps to the InterruptedException catch
                    // and skips this close, so startService gets an immediate pass.
                    closeSocket();
                } else {
                    Thread.sleep(NORMAL_WAIT);
                }
            } catch (InterruptedException ex) {
                // ignore it
            } catch (Exception ex) {
                // a failed connect waits a normal pass before the next try
                try {
                    Thread.sleep(NORMAL_WAIT);
                } catch (InterruptedException ignored) {
                }
            }
        }
        // Runs once the loop ends through stop.
        closeSocket();
        receiver = null;
        undelivered.clear();
        sa = null;
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, " < " + method);
        }
    }

    /**
     * Builds the header lines, each ending in CRLF. Example: tag "x", user id 7 and game 3 whose
     * last move has id 12 give "tag:x\r\nuid:7\r\ngid:3\r\ntag:game.3\r\nlmid:12\r\n". With
     * nothing set the result is empty.
     */
    private StringBuilder prepareGameSpecificTags() {
        StringBuilder tagsBuilder = new StringBuilder();
        if (tag != null) {
            tagsBuilder.append(TAG);
            tagsBuilder.append(tag);
            tagsBuilder.append(CARRET_MOVE);
        }
        if (application.getUserId() > 0) {
            tagsBuilder.append("uid:" + application.getUserId() + CARRET_MOVE);
        }
        if (application.getNetworkGame() != null) {
            tagsBuilder.append("gid:" + application.getNetworkGame().getId() + CARRET_MOVE);
            tagsBuilder.append(TAG + "game." + application.getNetworkGame().getId() + CARRET_MOVE);
        }
        if ((application.getNetworkGame() != null && !application.getNetworkGame().getMove().isEmpty())) {
            tagsBuilder.append("lmid:" + application.getNetworkGame().getMove().get(application.getNetworkGame().getMove().size() - 1).getId() + CARRET_MOVE);
        }
        return tagsBuilder;
    }

    /**
     * Clears the pause flag and binds the receiver. A null tag keeps the previous one. The first
     * call starts the thread, and later calls interrupt it so it runs a pass at once. messages is
     * created again after stopService has set it to null.
     */
    public static synchronized void startService(BaseActivity receiver, String tag) {
        try {
            if (messages == null) {
                messages = new ArrayList<Request>();
            }
            if (socketThread != null) {
                socketThread.pause = false;
                socketThread.registerReceiver(receiver);
            }
            if (tag != null) {
                socketThread.tag = tag;
            }
            if (thread == null) {
                thread = new Thread(socketThread);
                thread.start();
            } else {
                thread.interrupt();
            }
        } catch (Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Приостанавливает работу клиентского сокета
     */
    public static void pauseService() {
        // Not synchronized and only sets the flag; the worker acts on it at the end of its current
        // pass.
        if (socketThread != null) {
            socketThread.pause = true;
        }
    }

    /**
     * Interrupts the worker and marks the current instance stopped, then replaces it with a fresh
     * one that keeps the tag.
     */
    public static synchronized void stopService() {
        try {
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception ignored) {
        }
        if (socketThread != null) {
            socketThread.registerReceiver(null);
            socketThread.stop = true;
            messages.clear();
            String lastTag = socketThread.tag;
            // The old instance keeps running until its loop next sees stop.
            socketThread = new SocketThread();
            socketThread.tag = lastTag;
        }
        thread = null;
        messages = null;
    }

    /**
     * Resets the idle timer and the partial-line buffer. socket is set to null in finally, so
     * connect builds a new one even if close failed.
     */
    public synchronized void closeSocket() {
        try {
            lastDataTime = 0;
            pendingData.reset();
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
        } finally {
            socket = null;
        }
    }

    /**
     * Reuses the socket while it is connected and not closed. Otherwise it opens a new one with a
     * 10-second connect timeout and a 10-second read timeout. The address is resolved once and
     * kept. Returns false only when no address could be built. A connect IOException is logged and
     * rethrown to run's outer catch.
     */
    private synchronized boolean connect() throws IOException {
        boolean connected;
        String method = this.getClass().getSimpleName() + ".connect";
        try {
            connected = true;
            if (socket == null || !socket.isConnected() || socket.isClosed()) {
                if (ArchmageApplication.isDebug()) {
                    Log.d(ArchmageApplication.APPLICATION_TAG, " > " + method + " create new socket");
                }
                // Once the address resolves it is cached until run() ends.
                if ((sa == null || ((InetSocketAddress) sa).isUnresolved()) && application != null) {
                    sa = new InetSocketAddress(application.getRequestHost(), application.getRequestPort());
                }
                if (sa == null) {
                    connected = false;
                } else {
                    socket = new Socket();
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);
                    socket.setReuseAddress(true);
                    socket.setSoTimeout(10000);
                    socket.connect(sa, 10000);
                }
            }
        } catch (IOException e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            throw e;
        }
        return connected;
    }

    /**
     * Flushes after each write so the tag block and each request go out at once.
     */
    private void writeSocketData(String data, Writer writer) throws Exception {
        String method = this.getClass().getSimpleName() + ".writeSocketData";
        try {
            writer.append(data);
            writer.flush();
        } catch (Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, method + " " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Splits the text into lines and drops empty lines and repeats within the batch, keeping
     * first-seen order: "a\r\nb\r\na" becomes ["a", "b"].
     */
    private void postReadedData(String s) {
        s = s.trim();
        String[] data = s.split(CARRET_MOVE);
        ArrayList sortedData = new ArrayList(3);
        for (int i = 0; i < data.length; i++) {
            String message = data[i];
            if (message.length() > 0) {
                if (!sortedData.contains(message)) {
                    sortedData.add(message);
                }
            }
        }

        for (int i = 0; i < sortedData.size(); i++) {
            String message = (String) sortedData.get(i);
            String source = this.getClass().getSimpleName();
            Object params = message;
            // A JSON line carries id, data and status. If the id matches a sent request it becomes
            // a Response (status true) or a NetworkException (status false). If nothing matches or
            // parsing fails, the raw string is still delivered under the http source.
            if (message.startsWith("{")) {
                source = HTTP_SOURCE;
                try {
                    JSONObject event = new JSONObject(message);
                    int id = event.getInt("id");
                    String data1 = event.getString("data");
                    Request request = getRequest(id);
                    if (request != null) {
                        if (event.getBoolean("status")) {
                            params = new Response(request.getAction(), data1, request);
                        } else {
                            params = new NetworkException(null, request, null, 0, request.getAction(), data1);
                        }
                    }
                } catch (JSONException ex) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
                }
            }
            onReceive(source, params);
        }
        sortedData.clear();
    }

    /**
     * Linear search that removes the first match, so each reply is paired once; a second reply
     * with the same id gets null.
     */
    private synchronized Request getRequest(int id) {
        Request request = null;
        for (int i = 0; i < sended.size(); i++) {
            Request tmp = sended.get(i);
            if (tmp.getId() == id) {
                sended.remove(i);
                request = tmp;
                break;
            }
        }
        return request;
    }

    private static synchronized boolean hasMessages() {
        return !messages.isEmpty();
    }

    private static synchronized Request pollMessage() {
        // run calls this only right after hasMessages returned true.
        return messages.remove(0);
    }

    /**
     * Scans back from the end for the last CRLF and returns the length up to and including it, or
     * 0 if there is none. For "ab\r\ncd" the check at i = 4 finds bytes 2 and 3, so the result is
     * 4.
     */
    private static int completeLength(byte[] bytes) {
        for (int i = bytes.length; i >= 2; i--) {
            if (bytes[i - 2] == '\r' && bytes[i - 1] == '\n') {
                return i;
            }
        }
        return 0;
    }

    /**
     * Null params are dropped. http-source items go out as SERVER_ERROR when they are a
     * NetworkException and as HTTP_RESPONSE otherwise; everything else goes out as SOCKET_DATA.
     */
    public void onReceive(String action, Object params) {
        if (params != null) {
            if (HTTP_SOURCE.equalsIgnoreCase(action)) {
                if (params instanceof NetworkException) {
                    receiver.postMessage(ActionMessage.SERVER_ERROR, params);
                } else {
                    receiver.postMessage(ActionMessage.HTTP_RESPONSE, params);
                }
            } else {
                if (ArchmageApplication.isDebug()) {
                    Log.d(ArchmageApplication.APPLICATION_TAG, "receive for " + receiver.getClass().getSimpleName() + " data: " + params);
                }
                receiver.postMessage(ActionMessage.SOCKET_DATA, params);
            }
        }
    }

    /**
     * A request marked isIgnoreInStack is discarded when a queued request has the same action,
     * compared case-insensitively. Otherwise it is queued and the thread is interrupted to cut its
     * sleep short. If there is no thread, that failure is only logged and the request stays
     * queued.
     */
    public static synchronized void sendMessage(Request request) {
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, " > BaseService.sendMessage");
        }
        try {
            if (request.isIgnoreInStack()) {
                for (int i = 0; i < messages.size(); i++) {
                    Request old = messages.get(i);
                    if (old.getAction().equalsIgnoreCase(request.getAction())) {
                        return;
                    }
                }
            }
            messages.add(request);
            try {
                SocketThread.thread.interrupt();
            } catch (Exception ex) {
                Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
            }
        } catch (Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, ex.getMessage(), ex);
        }
    }
}
