/*
 * Keeps a static queue of outgoing requests shared by the whole process. sendMessage appends to
 * the queue and wakes the running service instance, if any, through awaike, which subclasses
 * implement to process the queue. Requests remain queued while no instance is set.
 */
package ru.evvalin.archmage.android.app;

import android.app.Service;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseService extends Service {
    protected static final String SERVICE_RECEIVER = "ru.evvalin.archmage.android.app.NetworkBroadcastReceiver";
    protected static final String CARRET_MOVE = "\r\n";

    protected static List<Request> messages = new ArrayList<Request>();
    protected static List<Request> sended = new ArrayList<Request>();
    /**
     * The timeout comes from the "socket.timeout" property with a default of "10000", or is 10 *
     * 1000 when the application object is not yet available at class load.
     */
    protected static int TIMEOUT = ArchmageApplication.getArchmageApplication() != null ?
            Integer.parseInt(ArchmageApplication.getArchmageApplication()
                    .getProperty("socket.timeout", "10000"))
            :
            10 * 1000;
    protected static BaseService service;

    /**
     * Being static and synchronized, this serializes queue scans and appends with any other static
     * synchronized method of this class.
     */
    public static synchronized void sendMessage(Request request) {
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > BaseService.sendMessage");

        try {

            // When the request's flag is set, it is dropped if a queued request already has the
            // same action, compared case-insensitively.
            if (request.isIgnoreInStack()) {
                for (int i = 0; i < messages.size(); i++) {
                    Request r = messages.get(i);
                    if (r.getAction().equalsIgnoreCase(request.getAction())) {
                        return;
                    }
                }
            }

            messages.add(request);

            if (service != null)
                service.awaike();
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }

    protected abstract void awaike();
}
