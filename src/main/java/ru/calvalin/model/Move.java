package ru.calvalin.model;

import org.json.JSONString;

/**
 * Move message. A request carries the card, the action and an internal card id. Other fields carry
 * a new card, a game state, an end state, statistics and coins. Fields are written only when set,
 * except where the getters below turn null into empty strings. An arrival time is kept on the
 * object but never written to its JSON.
 */
public class Move extends Message implements JSONString {

    public static final int PLAY = 1;
    public static final int DISCARD = 2;

    private int cardId;
    private int actionId;
    private int internalCardId;
    private String newCard;

    private String gameState;
    private int endState;
    private String statistics;
    private long arrivedTime;
    private int coins;


    public Move() {
    }

    public Move(int userId, int gameId) {
        super(userId, gameId);
    }

    public Move(int id, int userId, int gameId) {
        super(id, userId, gameId);
    }

    /**
     * Sets card and action while keeping a fresh random message id.
     */
    public Move(int userId, int gameId, int cardId, int actionId) {
        super(userId, gameId);
        this.cardId = cardId;
        this.actionId = actionId;
    }


    @Override
    public String toJSONString() {
        StringBuffer sb = new StringBuffer("{");
        sb.append(super.toJSONString());
        if (getCardId() > 0) {
            sb.append(",cardId:'");
            sb.append(getCardId());
            sb.append("'");
        }
        // Written whenever non-zero, negatives included, and without quotes, unlike the other
        // fields.
        if (getInternalCardId() != 0) {
            sb.append(",internalCardId:");
            sb.append(getInternalCardId());
        }
        // actionId defaults to 0, so it is written unless set negative.
        if (getActionId() > -1) {
            sb.append(",actionId:'");
            sb.append(getActionId());
            sb.append("'");
        }
        // getNewCard maps null to "", so this check always passes and newCard:'' appears even when
        // unset. The same holds for gameState and statistics below.
        if (getNewCard() != null) {
            sb.append(",newCard:'");
            sb.append(getNewCard());
            sb.append("'");
        }
        if (getGameState() != null) {
            sb.append(",gameState:'");
            sb.append(getGameState());
            sb.append("'");
        }
        // Zero end state is left out, so it decodes back to 0.
        if (getEndState() != 0) {
            sb.append(",endState:'");
            sb.append(getEndState());
            sb.append("'");
        }
        if (getStatistics() != null) {
            sb.append(",statistics:'");
            sb.append(getStatistics());
            sb.append("'");
        }
        if (getCoins() > 0) {
            sb.append(",coins:'");
            sb.append(getCoins());
            sb.append("'");
        }
        sb.append("}");

        return sb.toString();
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }


    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getInternalCardId() {
        return internalCardId;
    }

    public void setInternalCardId(int internalCardId) {
        this.internalCardId = internalCardId;
    }

    /**
     * Never returns null; unset reads as an empty string.
     */
    public String getNewCard() {
        return newCard == null ? "" : newCard;
    }

    public void setNewCard(String newCard) {
        this.newCard = newCard;
    }

    public String getGameState() {
        return gameState == null ? "" : gameState;
    }

    public void setGameState(String gameState) {
        this.gameState = gameState;
    }


    public int getEndState() {
        return endState;
    }

    public void setEndState(int endState) {
        this.endState = endState;
    }

    public String getStatistics() {
        return statistics == null ? "" : statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    /**
     * Not written by toJSONString, so it does not survive a round trip through JSON.
     */
    public long getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(long arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
