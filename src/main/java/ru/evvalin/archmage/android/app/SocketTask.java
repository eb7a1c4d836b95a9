/*
 * Keeps a TCP connection open from a background Android service and passes lines between it and
 * the app. onStartCommand creates or restarts one SocketThread, held in a static field shared by
 * all service instances, and runs it on a Thread; later start commands wake that thread through
 * awaike. Each pass of the thread's loop connects if needed and writes queued requests, moving
 * them to sended, or else a block of tag, user and game header lines. It then reads only the bytes
 * already available and hands complete lines to postReadedData. postReadedData broadcasts each
 * distinct line, matching JSON replies by id to the requests in sended through getRequest.
 */
package ru.evvalin.archmage.android.app;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvalin.archmage.model.NetworkException;

public class SocketTask extends BaseService {
    /**
     * Milliseconds slept between loop passes while not paused, and after a failed pass before the
     * socket is reset.
     */
    private static final int WAIT = 2000;

    private Thread thread;

    /**
     * Static, so it outlives a single service instance; a restart extra or a null intent replaces
     * or clears it, and onDestroy clears it.
     */
    private static SocketThread socketThread = null;

    /**
     * Built once from the application's request host and port and reused by every later connect;
     * it is rebuilt only while it is null or unresolved.
     */
    private SocketAddress socketAddress = null;

    /**
     * Ends every line written, and is the delimiter postReadedData splits incoming text on.
     */
    private static final String CARRET_MOVE = "\r\n";

    /**
     * Time in milliseconds when new bytes last arrived; 0 means none since the last reset, which
     * keeps the staleness check in run from firing on a connection that has never received data.
     */
    private long lastDataTime = 0;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            final int res = super.onStartCommand(intent, flags, startId);
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, "SocketTaskOld started");
            // Without an application object nothing is started, and the base class result is still
            // returned.
            if (ArchmageApplication.getArchmageApplication() != null) {
                if (socketThread == null)
                    socketThread = new SocketThread(System.currentTimeMillis());

                // A null intent stops and discards the current socket thread; the block below
                // needs a non-null intent, so this call starts nothing new.
                if (intent == null) {
                    socketThread.stop();
                    socketThread = null;
                }

                if (intent != null) {
                    // A restart extra with any value stops the running thread, so a fresh
                    // SocketThread with a new socket is made just below.
                    if (intent.getStringExtra("restart") != null)
                        if (socketThread != null) {
                            socketThread.stop();
                            socketThread = null;
                        }

                    // Pairs a new SocketThread with a new Thread when either is missing; an old
                    // Thread still running a stopped SocketThread leaves its loop once it sees
                    // active is false.
                    if (thread == null || socketThread == null) {
                        socketThread = new SocketThread(System.currentTimeMillis());
                        thread = new Thread(socketThread);
                    }

                    // A finished Thread cannot be started again, so a new one is made over the
                    // current SocketThread; a live one is only woken, so its next pass runs at
                    // once.
                    if (!thread.isAlive()) {
                        thread = new Thread(socketThread);
                        thread.start();
                    } else
                        awaike();

                    if (intent.getIntExtra("user", 0) > 0)
                        if (ArchmageApplication.isDebug())
                            Log.d(ArchmageApplication.APPLICATION_TAG, "set userid: " + intent.getIntExtra("user", 0));

                    // run reads the tag on each pass and sends it as a tag line in the header
                    // block.
                    if (socketThread != null && intent != null)
                        if (intent.hasExtra("tag"))
                            socketThread.setTag(intent.getStringExtra("tag"));

                    if (socketThread != null) {
                    }
                    service = this;
                }
            }
            return res;
        } catch (Exception e) {
            // The loop returns on its first pass, so any exception is logged once and the service
            // is not sticky.
            for (; ; ) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                try {
                    return START_NOT_STICKY;
                } catch (Exception e1) {
                }
            }
        }
    }

    @Override
    public void onCreate() {
        String methodName = getClass().getSimpleName() + ".onCreate";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            super.onCreate();

            // The static socketThread may still be null here; onStartCommand later replaces any
            // Thread that is no longer alive.
            if (thread == null)
                thread = new Thread(socketThread);
            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    @Override
    public void onDestroy() {
        String methodName = getClass().getSimpleName() + ".onDestroy";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // Stopping closes the socket so the loop ends; clearing the static field lets the next
            // start build a fresh SocketThread.
            if (socketThread != null)
                socketThread.stop();
            socketThread = null;
            service = null;
            super.onDestroy();
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only through start commands.
        return null;
    }

    @Override
    protected void awaike() {
        // Clearing the pause flag switches the loop from its 400000 ms sleep to the 2000 ms one;
        // the interrupt ends any sleep in progress, which run treats as an ordinary wake-up.
        ArchmageApplication.getArchmageApplication().setOnPause(false);
        if (thread != null)
            if (thread.isAlive())
                thread.interrupt();

    }

    /**
     * Runs the connection loop on its own Thread; as an inner class it shares socketAddress,
     * lastDataTime, the request lists and the application with the enclosing service.
     */
    class SocketThread implements Runnable {
        private Socket socket = null;
        /**
         * Holds the creation time in milliseconds passed in by onStartCommand.
         */
        private long threadId = 0;
        /**
         * Volatile so that stop, called from another thread, is seen by the loop in run, which
         * checks it before each pass.
         */
        private volatile boolean active;
        private String tag;
        // Bytes read after the last line end, kept until the rest of the line arrives.
        private final ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();

        public SocketThread(final long id) {
            threadId = id;
            active = true;
        }

        /**
         * Clearing active before closing means an exception caused in run by the closed socket
         * goes through the error path and then leaves the loop, rather than starting another pass.
         */
        public void stop() {
            active = false;
            try {
                if (socket != null)
                    socket.close();
                socket = null;
            } catch (IOException e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
        }

        /**
         * Returns true when the socket was missing, unconnected, closed or anyway was set. A new
         * socket is only built when the old one is null or closed, so anyway on an open socket
         * replaces nothing. Once the address resolves it is kept for this service instance.
         * Without an application the socket stays unconnected.
         */
        public synchronized boolean connect(boolean anyway) throws IOException {
            String methodName = getClass().getSimpleName() + ".connect";
            try {
                boolean reconnect = false;
                if (socket == null || !socket.isConnected() || socket.isClosed() || anyway) {
                    reconnect = true;

                    if (socket == null || socket.isClosed()) {
                        if (ArchmageApplication.isDebug())
                            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName + " create new socket");
                        socket = new Socket();
                        socket.setKeepAlive(true);
                        socket.setTcpNoDelay(true);
                        socket.setReuseAddress(true);
                        // run replaces this read timeout with TIMEOUT before reading; the connect
                        // below has its own 10000 ms limit.
                        socket.setSoTimeout(10000);
                        // The cast holds because only this line assigns socketAddress; an
                        // unresolved address is built again on each new socket.
                        if ((socketAddress == null || ((InetSocketAddress) socketAddress).isUnresolved()) && ArchmageApplication.getArchmageApplication() != null) {
                            socketAddress = new InetSocketAddress(ArchmageApplication.getArchmageApplication().getRequestHost(),
                                    ArchmageApplication.getArchmageApplication().getRequestPort());
                        }
                        // With no address the new socket stays unconnected, and getOutputStream in
                        // run then throws, so that pass takes the error path.
                        if (socketAddress != null)
                            socket.connect(socketAddress, 10000);

                    }
                }

                return reconnect;
            } catch (IOException e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                throw e;
            }
        }

        @Override
        public void run() {
            String methodName = null;
            if (ArchmageApplication.isDebug()) {
                methodName = getClass().getSimpleName() + ".onHandleIntent";
                Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
            }

            // Set after a failed pass or a stale connection, and passed as anyway to connect on
            // the next pass.
            boolean reconnect = false;

            try {
                while (active) {
                    try {
                        // a failed connect goes through the error wait below and is retried
                        connect(reconnect);
                        reconnect = false;
                        if (socket != null) {
                            // A new writer wraps the same output stream on each pass; each write
                            // is flushed, so nothing stays buffered in it.
                            OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                            // Header lines, each ending in CRLF: the tag, the user id when
                            // positive, the current game id and its game tag, and the id of the
                            // game's last move.
                            StringBuffer sb = new StringBuffer();
                            if (tag != null)
                                sb.append("tag:" + tag + CARRET_MOVE);

                            boolean toSended = false;
                            ArchmageApplication application = (ArchmageApplication) getApplication();
                            if (application.getUserId() > 0)
                                sb.append("uid:" + application.getUserId() + CARRET_MOVE);
                            if (application.getNetworkGame() != null) {
                                sb.append("gid:" + application.getNetworkGame().getId() + CARRET_MOVE);
                                sb.append("tag:game." + application.getNetworkGame().getId() + CARRET_MOVE);
                            }
                            if (application.getNetworkGame() != null && !application.getNetworkGame().getMove().isEmpty())
                                sb.append("lmid:" + application.getNetworkGame().getMove().get(application.getNetworkGame().getMove().size() - 1).getId() + CARRET_MOVE);

                            // Each queued request goes out on its own line and moves to sended,
                            // where it waits for a JSON reply with its id.
                            while (!messages.isEmpty()) {
                                Request request = messages.remove(0);
                                String message = request.toSocketString();
                                if (ArchmageApplication.isDebug())
                                    Log.d(ArchmageApplication.APPLICATION_TAG, "send message > " + message);
                                writeSocketData(message, writer);
                                sended.add(request);
                                toSended = true;
                            }
                            // The header block is written only on passes that sent no requests;
                            // writeSocketData adds one more CRLF, so the block ends with an empty
                            // line. With no tag, user or game it is a lone CRLF.
                            if (!toSended) {
                                writeSocketData(sb.toString(), writer);
                            }

                            socket.setSoTimeout(TIMEOUT);
                            InputStream input = socket.getInputStream();
                            // Bytes of an unfinished line left from earlier passes; comparing the
                            // buffer size against this later shows whether this pass received
                            // anything.
                            int pendingSize = readBuffer.size();
                            byte[] bytes = new byte[100];
                            int read = 0;
                            // Reads only bytes already buffered, so this never blocks waiting for
                            // a reply. A reply that arrives later is picked up on a later pass; an
                            // unfinished line is kept until the rest of it arrives.
                            while (input.available() > 0 && (read = input.read(bytes)) > 0) {
                                readBuffer.write(bytes, 0, read);
                            }
                            // Cuts the buffer after its last newline byte: complete lines are
                            // decoded and posted, and the tail goes back into readBuffer. For
                            // example, a kept d, e plus new bytes f, CR, LF, g gives 6 bytes; end
                            // stops at 5, def is posted and g is kept.
                            byte[] data = readBuffer.toByteArray();
                            int end = data.length;
                            while (end > 0 && data[end - 1] != '\n')
                                end--;
                            readBuffer.reset();
                            readBuffer.write(data, end, data.length - end);
                            // Cutting only after a newline byte keeps multi-byte UTF-8 characters
                            // whole, since that byte never occurs inside one.
                            String readedSocketData = new String(data, 0, end, "UTF-8");
                            if (data.length > pendingSize)
                                lastDataTime = System.currentTimeMillis();
                            readedSocketData = readedSocketData.trim();
                            if (readedSocketData.length() > 0) {
                                if (ArchmageApplication.isDebug())
                                    Log.d(ArchmageApplication.APPLICATION_TAG, "read from socket: " + readedSocketData);
                                postReadedData(readedSocketData.trim());
                            }
                            // When data has arrived before but none for more than TIMEOUT ms, the
                            // socket is dropped and the next pass builds a new one; unlike on the
                            // error path, requests in sended stay there.
                            if (lastDataTime > 0 && lastDataTime < System.currentTimeMillis() - TIMEOUT) {
                                reconnect = true;
                                if (socket != null)
                                    socket.close();
                                socket = null;
                                lastDataTime = 0;
                                readBuffer.reset();
                            }

                        } else
                            Log.i(ArchmageApplication.APPLICATION_TAG, methodName + " socket is null");

                        // awaike interrupts these sleeps, so a start command cuts a long paused
                        // wait short.
                        if (ArchmageApplication.getArchmageApplication().isOnPause())
                            Thread.sleep(400000);
                        else
                            Thread.sleep(WAIT);
                    } catch (InterruptedException e) {
                        // An interrupt only ends the wait; the socket and the queues are left as
                        // they are.
                        if (ArchmageApplication.isDebug())
                            Log.d(ArchmageApplication.APPLICATION_TAG, "socket thread wait Interrupted");
                    } catch (Exception e) {
                        Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage());
                        // An interrupt during this wait only cuts it short.
                        try {
                            Thread.sleep(WAIT);
                        } catch (InterruptedException e1) {
                        }
                        // Requests sent on the failed connection will get no reply there, so they
                        // go back to messages and are resent after reconnecting; a partial line
                        // from the old socket cannot be completed on a new one, so the buffer and
                        // timer are cleared.
                        messages.addAll(sended);
                        sended.clear();
                        reconnect = true;
                        lastDataTime = 0;
                        readBuffer.reset();

                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception e1) {
                        }
                        try {
                            socket = null;
                        } catch (Exception e1) {
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
            } finally {
                if (ArchmageApplication.isDebug())
                    Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
            }
        }

        /**
         * Builds a bare HTTP/1.1 GET line for the request host followed by a blank line, both
         * ending in LF only.
         */
        private String getRequestHeader() {
            StringBuffer buf = new StringBuffer(512);
            buf.append("GET http://");
            buf.append(ArchmageApplication.getArchmageApplication().getRequestHost());
            buf.append(" HTTP/1.1\n");
            buf.append('\n');
            return buf.toString();
        }

        /**
         * Errors are logged and the socket closed rather than rethrown; the next socket call in
         * run then throws on the closed socket and takes the error path.
         */
        private void writeSocketData(final String message, final Writer output) throws IOException {
            String methodName = getClass().getSimpleName() + ".writeSocketData";
            try {
                output.append(message);
                output.append(CARRET_MOVE);
                output.flush();
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage());
                socket.close();
            }
        }

        /**
         * Collects every line the reader reports as ready, each ended again with CRLF; on an error
         * it closes the socket and returns what it had read so far.
         */
        private String readSocketData(final BufferedReader bufferedReader) throws IOException {
            String methodName = getClass().getSimpleName() + ".readSocketData";
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
            StringBuffer sb = new StringBuffer();
            try {
                while (bufferedReader.ready()) {
                    sb.append(bufferedReader.readLine());
                    sb.append(CARRET_MOVE);
                }
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage());
                socket.close();
            } finally {
                if (ArchmageApplication.isDebug()) {
                    if (sb.length() > 0)
                        Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName + " " + sb.toString());
                    else
                        Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
                }
            }
            return sb.toString();
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    private void postReadedData(final String socketData) {
        // Splits on CRLF only, so text separated by a bare LF stays one item. Empty and repeated
        // lines are dropped in first-seen order: a, b, a yields broadcasts for a and b.
        String[] readData = socketData.trim().split(CARRET_MOVE);
        ArrayList<String> readedList = new ArrayList<String>(3);
        for (int i = 0; i < readData.length; i++) {
            String string = readData[i];
            if (string.length() > 0 && !readedList.contains(string)) {
                readedList.add(string);
            }
        }

        for (int i = 0; i < readedList.size(); i++) {
            String readedItem = readedList.get(i);
            // One broadcast per distinct line; its source is the service's simple class name for
            // plain lines and http for JSON replies.
            Intent intent = new Intent("ru.evvalin.archmage.android.app.NetworkBroadcastReceiver");
            intent.putExtra("source", getClass().getSimpleName());
            // A line starting with a brace is read as a reply with id, data and status; a true
            // status carries a Response and a false one a NetworkException, each built around the
            // matched request.
            if (readedItem.startsWith("{")) {
                intent.putExtra("source", "http");
                try {
                    JSONObject jsonObject = new JSONObject(readedItem);
                    final int requestId = jsonObject.getInt("id");
                    final String requestData = jsonObject.getString("data");
                    Request request = getRequest(requestId);
                    // When no sent request has the id, or the JSON cannot be parsed, the broadcast
                    // still goes out without a received extra.
                    if (request != null)
                        if (jsonObject.getBoolean("status")) {
                            Response response = new Response(request.getAction(), requestData, request);
                            intent.putExtra("received", response);
                        } else {
                            NetworkException networkException = new NetworkException(null, request, null, 0, request.getAction(), requestData);
                            intent.putExtra("received", networkException);
                        }
                } catch (JSONException e) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                }
            } else
                intent.putExtra("received", readedItem);
            sendBroadcast(intent);
        }
        readedList.clear();
    }

    /**
     * Finds the first sent request with the given id and removes it, so each request is matched by
     * at most one reply; returns null when none matches.
     */
    private synchronized Request getRequest(int requestId) {
        Request request = null;
        for (int i = 0; i < sended.size(); i++) {
            Request nextRequest = sended.get(i);
            if (nextRequest.getId() == requestId) {
                sended.remove(i);
                request = nextRequest;
                break;
            }
        }
        return request;
    }

}
