/*
 * Serializable data sent when a player leaves a game: the game id, a GameEnd, the player's
 * PlayerInfo and a remaining time held as a long. When Jackson reads it, unknown JSON properties
 * are ignored.
 */
package ru.evvalin.archmage.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameLeaveResponse implements Serializable {

    private String gameId;

    private GameEnd gameEnd;

    private PlayerInfo player;

    /**
     * A primitive long, so it reads as 0 when the JSON omits it.
     */
    private long remainTime;

    /**
     * Jackson needs this no-argument constructor and then fills each field through the setters
     * below.
     */
    public GameLeaveResponse() {}

    public GameLeaveResponse(String gameId, GameEnd gameEnd, PlayerInfo player, long remainTime) {
        this.gameId = gameId;
        this.gameEnd = gameEnd;
        this.player = player;
        this.remainTime = remainTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public GameEnd getGameEnd() {
        return gameEnd;
    }

    public void setGameEnd(GameEnd gameEnd) {
        this.gameEnd = gameEnd;
    }

    public PlayerInfo getPlayer() {
        return player;
    }

    public void setPlayer(PlayerInfo player) {
        this.player = player;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }
}
