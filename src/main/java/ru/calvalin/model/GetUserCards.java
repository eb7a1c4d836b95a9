package ru.calvalin.model;

import org.json.JSONString;

/**
 * Message carrying a version, a cards string and a card id, all always written.
 */
public class GetUserCards extends Message implements JSONString {

    private String version;
    private String cards;
    private int cardId;

    @Override
    public String toJSONString() {
        // Null version or cards are written as the text null inside quotes, because string
        // concatenation renders null that way.
        return "{" +
                super.toJSONString() + " , version='" + this.getVersion() +
                "', cards='" + this.getCards() +
                "', cardId='" + getCardId() +
                "' }";
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCards() {
        return cards;
    }

    public void setCards(String cards) {
        this.cards = cards;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }
}
