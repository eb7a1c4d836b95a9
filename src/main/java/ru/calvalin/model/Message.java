/*
 * Base for every game message. Each message knows its id, user, game, locale and three string
 * fields. It turns itself into lenient JSON-like text: unquoted keys, single-quoted values, and
 * fields left out when unset. Subclasses wrap this base text in braces and append their own
 * fields. unSerializable reverses it. It picks the class from the text, creates it, then feeds
 * each top-level value to the public setter whose name is "set" plus the key, ignoring case.
 * Anything written with a matching setter therefore round-trips.
 */
package ru.calvalin.model;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONString;

public abstract class Message implements Serializable, JSONString {
    private int id;
    private int userId;
    private int gameId;
    private String locale;
    private String light;
    private String uniqId;
    private String longUniqId;

    /**
     * Random id in 0 to 99999; a value of 0.123456 from Math.random gives 12345.
     */
    public Message() {
        this.id = (int) (Math.random() * 100000D);
    }

    /**
     * Same random id as the default constructor, plus the user and game.
     */
    protected Message(int userId, int gameId) {
        this.id = (int) (Math.random() * 100000D);
        this.userId = userId;
        this.gameId = gameId;
    }


    /**
     * Keeps a given id, so a reply can carry the id of the message it answers.
     */
    protected Message(int id, int userId, int gameId) {
        this.id = id;
        this.userId = userId;
        this.gameId = gameId;
    }

    @Override
    public String toJSONString() {
        // Returns fields without braces so each subclass can wrap them and add its own fields
        // after a comma.
        StringBuffer sb = new StringBuffer("messageClass:'" + getClass().getName() + "'");

        // Zero ids are left out, so after decoding they stay at the default 0; a random id of 0 is
        // also dropped this way.
        if (id > 0) {
            sb.append(",id:'");
            sb.append(id);
            sb.append("'");
        }
        if (userId > 0) {
            sb.append(",userId:'");
            sb.append(userId);
            sb.append("'");
        }
        if (getLocale()!=null && getLocale().length()>0){
            sb.append(",locale:'");
            sb.append(getLocale());
            sb.append("'");
        }
        if (gameId > 0) {
            sb.append(",gameId:'");
            sb.append(gameId);
            sb.append("'");
        }
        if (light != null && light.length() > 0) {
            sb.append(",light:'");
            sb.append(getLight());
            sb.append("'");
        }

        if (uniqId != null && uniqId.length() > 0) {
            sb.append(",uniqId:'");
            sb.append(getUniqId());
            sb.append("'");
        }
        if (longUniqId != null && longUniqId.length() > 0) {
            sb.append(",longUniqId:'");
            sb.append(getLongUniqId());
            sb.append("'");
        }

        return sb.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * Throws NotJSONMessageException for null or empty text and for any failure while parsing,
     * loading the class or calling a setter.
     */
    public static Message unSerializable(String data) throws NotJSONMessageException {
        if (data == null || data.length() == 0) {
            throw new NotJSONMessageException();
        }
        try {
            JSONObject json = new JSONObject(data);
            Class messageClass;
            // A short cl key names a class in the model package; without it, messageClass must
            // hold the full class name.
            if (json.isNull("cl")) {
              messageClass = Class.forName((String) json.get("messageClass"));
            } else{
                String className = "ru.calvalin.model." + (String) json.get("cl");
                messageClass = Class.forName(className);
            }
            // only message types may be instantiated from incoming data
            if (!Message.class.isAssignableFrom(messageClass)) {
                throw new NotJSONMessageException();
            }
            // Needs a public no-argument constructor, which every message class here declares or
            // inherits by default.
            Message message = (Message) messageClass.newInstance();
            Method[] methods = messageClass.getMethods();
            for (Iterator keys = json.keys(); keys.hasNext(); ) {
                Object value;
                String key = (String) keys.next();
                value = json.get(key);
                // Nested objects are skipped; only plain values reach a setter.
                if (!(value instanceof JSONObject)) {
                    for (int i = 0; i < methods.length; i++) {
                        Method method = methods[i];
                        // Keys such as cl and messageClass match no setter and are ignored; for
                        // example, playersJSON matches setPlayersJSON.
                        if (method.getName().equalsIgnoreCase("set" + key)) {
                            Class<?> parameterClass = method.getParameterTypes()[0];
                            // String setters get the value's text, with JSON null mapped to null;
                            // any other parameter type gets an int parsed from the text.
                            if (parameterClass.getSimpleName().equals("String")) {
                                method.invoke(message, value == JSONObject.NULL ? null : value.toString());
                                break;
                            } else {
                                // If the text is not an int, for example 3.5, the error is printed
                                // and the search goes on to other setters of that name. The field
                                // keeps its default.
                                try {
                                    method.invoke(message, Integer.parseInt(value.toString()));
                                    break;
                                } catch (Exception e) {
                                    System.out.println(e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            return message;
        } catch (Exception e) {
            throw new NotJSONMessageException();
        }
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getUniqId() {
        return uniqId;
    }

    public void setUniqId(String uniqId) {
        this.uniqId = uniqId;
    }

    public String getLight() {
        return light;
    }

    public String getLongUniqId() {
        return longUniqId;
    }

    public void setLongUniqId(String longUniqId) {
        this.longUniqId = longUniqId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
