/*
 * Message with no fields of its own, also marked Serializable. toJSONString only wraps the
 * parent's text in braces.
 */
package ru.calvalin.model;

import java.io.Serializable;

import org.json.JSONString;

public class WinByTime extends Message implements Serializable, JSONString {
    public WinByTime() {
    }

    public WinByTime( int userId, int gameId) {
        super( userId, gameId);
    }

    public WinByTime( int id, int userId, int gameId) {
        super( id, userId, gameId);
    }

    @Override
    public String toJSONString() {
        return "{"+super.toJSONString()+"}";
    }

}
