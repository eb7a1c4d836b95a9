package ru.calvalin.model;

import org.json.JSONString;

/**
 * Message naming a card id, which is always written to its JSON, even when zero. Its constructors
 * either reuse a given message id or draw a fresh random one.
 */
public class NoMove extends Message implements JSONString {
    private int cardId;

    public NoMove() {
    }

    /**
     * Keeps the given message id, as with a reply to an earlier message, and records the card.
     */
    public NoMove(int id, int userId, int gameId, int cardId) {
        super(id, userId, gameId);
        this.cardId = cardId;
    }

    public NoMove(int userId, int gameId) {
        super(userId, gameId);
    }

    public NoMove(int id, int userId, int gameId) {
        super(id, userId, gameId);
    }

    @Override
    public String toJSONString() {
        return "{" + super.toJSONString() +
                ", cardId:'" + cardId + "'" +
                "}";
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }
}
