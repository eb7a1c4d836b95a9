/*
 * Pairs a MessageEventEnum type with extra data; passing null data keeps the empty map.
 */
package ru.evvalin.archmage.model.events;

import java.util.HashMap;

public final class ViewDestroyEvent {
    /**
     * The only constructor overwrites this default, so a null event argument leaves the field
     * null.
     */
    private MessageEventEnum event = MessageEventEnum.ACTIVITY_DESTROYED;
    private HashMap<String, Object> data = new HashMap<>();

    public ViewDestroyEvent(final MessageEventEnum event, final HashMap<String, Object> data) {
        this.event = event;
        if (data != null) {
            this.data = data;
        }
    }

    public MessageEventEnum getEvent() {
        return event;
    }

    public HashMap<String, Object> getData() {
        return data;
    }
}
