package ru.calvalin.model;

/**
 * Checked exception thrown when Message.unSerializable cannot build a message.
 */
public class NotJSONMessageException extends Exception {
}
