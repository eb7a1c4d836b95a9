/*
 * Serializable data for an opened game: its id, PlayerInfo for player and enemy, the id of the
 * player being waited on, and two PlayerCard lists, cards and history. A no-argument constructor
 * and setters allow bean-style population, and each getter returns the stored object itself.
 */
package ru.evvalin.archmage.model.game;

import java.io.Serializable;
import java.util.List;

import ru.evvalin.archmage.model.PlayerCard;

public class OpenGameResponse implements Serializable {

    private String id;

    private PlayerInfo player;

    private PlayerInfo enemy;

    /**
     * An Integer rather than an int, so it can be null when no value was set, unlike the int
     * waitPlayerId in PlayerMoveResponse.
     */
    private Integer waitPlayerId;

    private List<PlayerCard> cards;

    private List<PlayerCard> history;

    public OpenGameResponse() {}

    public OpenGameResponse(String id, PlayerInfo player, PlayerInfo enemy, Integer waitPlayerId, List<PlayerCard> cards, List<PlayerCard> history) {
        this.id = id;
        this.player = player;
        this.enemy = enemy;
        this.waitPlayerId = waitPlayerId;
        this.cards = cards;
        this.history = history;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PlayerInfo getPlayer() {
        return player;
    }

    public void setPlayer(PlayerInfo player) {
        this.player = player;
    }

    public PlayerInfo getEnemy() {
        return enemy;
    }

    public void setEnemy(PlayerInfo enemy) {
        this.enemy = enemy;
    }

    public Integer getWaitPlayerId() {
        return waitPlayerId;
    }

    public void setWaitPlayerId(Integer waitPlayerId) {
        this.waitPlayerId = waitPlayerId;
    }

    public List<PlayerCard> getCards() {
        return cards;
    }

    public void setCards(List<PlayerCard> cards) {
        this.cards = cards;
    }

    public List<PlayerCard> getHistory() {
        return history;
    }

    public void setHistory(List<PlayerCard> history) {
        this.history = history;
    }
}
