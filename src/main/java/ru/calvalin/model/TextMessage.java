/*
 * Message carrying a text, a user name and an integer type. toJSONString writes all three after
 * the parent's text.
 */
package ru.calvalin.model;

import org.json.JSONObject;
import org.json.JSONString;

public class TextMessage extends Message implements JSONString {
    /**
     * The type codes are static but not final, so any code can reassign them. The default type 0
     * equals MESSAGE_TYPE_USER.
     */
    public static int MESSAGE_TYPE_USER = 0;
    public static int MESSAGE_TYPE_SERVER = 2;
    public static int MESSAGE_TYPE_ALERT = 3;
    public static int MESSAGE_TYPE_USER_ERROR = 200;
    private String text;
    private String userName;
    private int type;

    public TextMessage() {
    }

    /**
     * Leaves type at its default of 0, the value of MESSAGE_TYPE_USER.
     */
    public TextMessage( int userId, int gameId, String text) {
        super( userId, gameId);
        this.text = text;
    }

    public TextMessage(int type, int userId, int gameId, String text) {
        super( userId, gameId);
        this.setType(type);
        this.text = text;
    }

    @Override
    public String toJSONString() {
        // The type goes in single quotes, e.g. type 3 gives type:'3'. userName and text go through
        // JSONObject.quote, which escapes them.
        return "{"+super.toJSONString()+",type:'" + type + '\'' +
                ",userName:" + JSONObject.quote(getUserName()) +
                " , text:"  + JSONObject.quote(getText()) +"}";
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        this.userName = name;
    }
}
