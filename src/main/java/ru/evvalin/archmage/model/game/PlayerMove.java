/*
 * Move data for a game: a game id, the int cid and a PlayerCardAction, compared by value over all
 * three fields. When Jackson reads it, unknown JSON properties are ignored.
 */
package ru.evvalin.archmage.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

import ru.evvalin.archmage.model.PlayerCardAction;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerMove {

    private String gameId;

    private int cid;

    private PlayerCardAction action;

    public PlayerMove() {}

    public PlayerMove(String gameId, int cid, PlayerCardAction action) {
        this.gameId = gameId;
        this.cid = cid;
        this.action = action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerMove that = (PlayerMove) o;
        // gameId is compared in a null-safe way, while action uses ==, so two moves match only
        // when they hold the same action reference and an equal cid.
        return cid == that.cid &&
               Objects.equals(gameId, that.gameId) &&
               action == that.action;
    }

    @Override
    public int hashCode() {
        return Objects.hash(gameId, cid, action);
    }

    @Override
    public String toString() {
        // Yields text such as PlayerMove{gameId='g1', cid=5, action=X}, where X is the action's
        // own toString output.
        return "PlayerMove{" +
               "gameId='" + gameId + '\'' +
               ", cid=" + cid +
               ", action=" + action +
               '}';
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public PlayerCardAction getAction() {
        return action;
    }

    public void setAction(PlayerCardAction action) {
        this.action = action;
    }
}
