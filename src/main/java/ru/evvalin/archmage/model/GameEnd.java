/*
 * Records how a match ended: the winner's id, the win condition, move count, coins, rewards, a
 * statistic text and a message. Three integer constants name ways a game can close: a regular win,
 * a timeout, or a player closing it.
 */
package ru.evvalin.archmage.model;

import java.io.Serializable;
import java.util.List;

public class GameEnd implements Serializable, Cloneable {

    public static final int REGULAR_WIN = 0;
    public static final int CLOSE_BY_TIMEOUT = 1;
    public static final int CLOSE_BY_PLAYER = 2;

    private int movesCount = 0;
    private int coins = 0;
    /**
     * The winner id stays -1 until one is set; the no-argument constructor keeps it, while the
     * two-argument one replaces it.
     */
    private int winPlayerId = -1;
    private WinCondition winCondition;
    /**
     * Rewards are typed as plain objects, so callers decide what each element holds.
     */
    private List<Object> rewards;
    private String statistic;

    private String message;

    public GameEnd() {
    }

    public GameEnd(WinCondition condition, int winPlayerId) {
        winCondition = condition;
        this.winPlayerId = winPlayerId;
    }

    public int getMovesCount() {
        return movesCount;
    }

    public void setMovesCount(int movesCount) {
        this.movesCount = movesCount;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public List<Object> getRewards() {
        return rewards;
    }

    public void setRewards(List<Object> rewards) {
        this.rewards = rewards;
    }

    public String getStatistic() {
        return statistic;
    }

    public void setStatistic(String statistic) {
        this.statistic = statistic;
    }

    public int getWinPlayerId() {
        return winPlayerId;
    }

    public void setWinPlayerId(int winPlayerId) {
        this.winPlayerId = winPlayerId;
    }

    public WinCondition getWinCondition() {
        return winCondition;
    }

    public void setWinCondition(WinCondition winCondition) {
        this.winCondition = winCondition;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Builds a one-line dump of every field, quoting the statistic and message strings.
     */
    @Override
    public String toString() {
        return "GameEnd{" +
                "movesCount=" + movesCount +
                ", coins=" + coins +
                ", winPlayerId=" + winPlayerId +
                ", winCondition=" + winCondition +
                ", rewards=" + rewards +
                ", statistic='" + statistic + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
