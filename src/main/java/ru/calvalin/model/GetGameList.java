package ru.calvalin.model;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * Game-list reply carrying a games string, three coin counts, a messages string and a notifier
 * value. Its JSON adds to the base fields only what is set, using '=' separators.
 */
public class GetGameList extends Message implements JSONString {
    private String games;
    private int coperCoins;
    private int silverCoins;
    private int goldCoins;
    private String messages;
    private int notifier;


    @Override
    public String toJSONString() {
        StringBuffer sb = new StringBuffer("{");
        sb.append(super.toJSONString());
        // Coin counts and notifier are written only when positive, so zero and negative values are
        // both left out.
        if (this.getCoperCoins() > 0) {
            sb.append(",coperCoins=");
            sb.append(coperCoins);
        }
        if (this.getSilverCoins() > 0) {
            sb.append(",silverCoins=");
            sb.append(silverCoins);
        }
        if (this.getGoldCoins() > 0) {
            sb.append(",goldCoins=");
            sb.append(goldCoins);
        }
        if (getNotifier() > 0) {
            sb.append(",notifier=");
            sb.append(notifier);
        }
        // getGames maps null to "", so only the length test decides; the raw field is then quoted
        // with escaping.
        if (getGames() != null && getGames().length() > 0) {
            sb.append(",games=");
            sb.append(JSONObject.quote(games));
        }
        if (getMessages() != null && getMessages().length() > 0) {
            sb.append(",messages=");
            sb.append(JSONObject.quote(messages));

        }
        sb.append("}");
        return sb.toString();
    }


    /**
     * Never returns null; an unset games string reads as empty.
     */
    public String getGames() {
        return games == null ? "" : games;
    }

    public void setGames(String games) {
        this.games = games;
    }

    public int getCoperCoins() {
        return coperCoins;
    }

    public void setCoperCoins(int coperCoins) {
        this.coperCoins = coperCoins;
    }

    public int getSilverCoins() {
        return silverCoins;
    }

    public void setSilverCoins(int silverCoins) {
        this.silverCoins = silverCoins;
    }

    public int getGoldCoins() {
        return goldCoins;
    }

    public void setGoldCoins(int goldCoins) {
        this.goldCoins = goldCoins;
    }

    /**
     * Never returns null; an unset messages string reads as empty.
     */
    public String getMessages() {
        return messages == null ? "" : messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public int getNotifier() {
        return notifier;
    }

    public void setNotifier(int notifier) {
        this.notifier = notifier;
    }
}
