/*
 * Kinds of socket event, stored as the type of each SocketEvent.
 */
package ru.evvalin.archmage.model.events;

public enum SocketEventType {
    INIT, CONNECT, CONNECTED, DISCONNECT, MESSAGE, SEND, SEND_ACK, ERROR
}
