/*
 * Message subclass that carries a connection error text, read back through getMessage.
 */
package ru.evvalin.service;

import ru.calvalin.model.Message;

public class ConnectionException extends Message {

    private String message;

    public ConnectionException(String object) {
        message = object;
    }

    public String getMessage() {
        return message;
    }
}
