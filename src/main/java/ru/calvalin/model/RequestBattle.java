/*
 * Outgoing message that adds a name, a password, two card-list strings and a version to Message
 * and renders them in toJSONString. Every field is always written, and each key is joined to its
 * value with = instead of the colon the other messages use.
 */
package ru.calvalin.model;

import org.json.JSONObject;
import org.json.JSONString;

public class RequestBattle extends Message implements JSONString {
    private String name;
    private String password;
    private String allowedCards;
    private String joinedCards;
    private String version;

    public RequestBattle() {
    }

    public RequestBattle(int userId, int gameId) {
        super(userId, gameId);
    }

    public RequestBattle(int id, int userId, int gameId) {
        super(id, userId, gameId);
    }

    @Override
    public String toJSONString() {
        // The name and password go through JSONObject.quote; the other values go in single quotes
        // unescaped.
        // A null name, password, card list or version appears as an empty string, since their
        // getters map null to "".
        return "{"+super.toJSONString()+" , name=" + JSONObject.quote(getName()) +
                ",password=" + JSONObject.quote(getPassword()) +
                ",allowedCards='" + getAllowedCards() + '\'' +
                ",joinedCards='" + getJoinedCards() + '\'' +
                ",version='" + getVersion() + '\'' +
                '}';
    }

    public String getName() {
        // Returns "" rather than null for a missing name, unlike ReadyForBattle, so a name entry
        // is always present. Line breaks become spaces and the result is trimmed, e.g. "Ann\n"
        // gives "Ann".
        return (name==null)?"":name.replaceAll("\r\n"," ").replaceAll("\r"," ").replaceAll("\n"," ").trim();
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getPassword() {
        return (password==null)?"":password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAllowedCards() {
        return (allowedCards ==null)?"":allowedCards;
    }

    public void setAllowedCards(String allowedCards) {
        this.allowedCards = allowedCards;
    }

    /**
     * The joined card list is written next to allowedCards as joinedCards='...'.
     */
    public String getJoinedCards() {
        return (joinedCards==null)?"":joinedCards;
    }

    public void setJoinedCards(String joinedCards) {
        this.joinedCards = joinedCards;
    }

    public String getVersion() {
        return (version==null)?"":version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
 }
