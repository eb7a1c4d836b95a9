package ru.evvalin.archmage.model.events;

/**
 * Socket event: type from {@link SocketEventType} and the trimmed message text
 * (empty when no message was given).
 */
public class SocketEvent {

    private SocketEventType type;
    private String message;

    public SocketEvent(SocketEventType type, String message) {
        this.type = type;
        // Because of this, getMessage never returns null, and callers can use string methods on it
        // without a check.
        if (message != null) {
            this.message = message.trim();
        } else {
            this.message = "";
        }
    }

    public SocketEventType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
