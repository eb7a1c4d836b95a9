/*
 * Carries a message, a MessageEventEnum type that starts as DEFAULT, and a map of extra data that
 * starts empty.
 */
package ru.evvalin.archmage.model.events;

import java.util.HashMap;

public class BackgroundEvent {

    // Message of event.
    private String message;

    // Type of the event.
    private MessageEventEnum event = MessageEventEnum.DEFAULT;

    // Map for additional data.
    private HashMap<String, Object> data = new HashMap<>();

    public BackgroundEvent(String message) {
        this.message = message;
    }

    /**
     * Stores data as given, so passing null here leaves getData returning null, unlike the
     * three-argument constructor.
     */
    public BackgroundEvent(String message, HashMap<String, Object> data) {
        this.message = message;
        this.data = data;
    }

    public BackgroundEvent(final String message, final MessageEventEnum event, final HashMap<String, Object> data) {
        this.message = message;
        this.event = event;
        if (data != null) {
            this.data = data;
        }
    }

    public MessageEventEnum getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored map itself, so changes made by a caller show in the event.
     */
    public HashMap<String, Object> getData() {
        return data;
    }
}
