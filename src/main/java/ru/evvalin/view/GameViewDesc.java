/*
 * Serializable description of one game offered in the games list, holding its id, name, password
 * flag, card game type, game type, player stats, version and display color, plus a Player set
 * later. toString returns the name, and equality uses only the id, name and password flag.
 */
package ru.evvalin.view;

import java.io.Serializable;

import ru.calvalin.logic.Player;

public class GameViewDesc implements Serializable
{
    private int gameId;
    private String name; 
    private boolean needPassword;
    private int cardGameType;
    private int gameType;
    private String userStats;
    private String version;
    private String color;
    /**
     * Not set by the constructor, so it stays null until setPlayer is called.
     */
    private Player player;

    /**
     * Parameter order differs from field order: version comes before gameType, and color is last.
     */
    public GameViewDesc(int gameId, String name, boolean needPassword, int cardGameType, String userStats, String version, int gameType, String color)
    {
        this.gameId = gameId;
        this.name = name;
        this.needPassword = needPassword;
        this.cardGameType = cardGameType;
        this.gameType = gameType;
        this.userStats = userStats;
        this.version = version;
        this.color = color;
    }

    public int getGameId()
    {
        return gameId;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public boolean isNeedPassword()
    {
        return needPassword;
    }

    public void setNeedPassword(boolean needPassword)
    {
        this.needPassword = needPassword;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        // Type, stats, version, color and player are ignored, so two descriptions that differ only
        // in those are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameViewDesc that = (GameViewDesc) o;

        if (gameId != that.gameId) return false;
        if (needPassword != that.needPassword) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals; e.g. id 5, a null name and a password give (5*31 +
        // 0)*31 + 1 = 4806.
        int result = gameId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (needPassword ? 1 : 0);
        return result;
    }

    public int getGameType()
    {
        return gameType;
    }

    public void setGameType(int gameType)
    {
        this.gameType = gameType;
    }

    public String getUserStats()
    {
        return userStats;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public int getCardGameType()
    {
        return cardGameType;
    }

    public void setCardGameType(int cardGameType)
    {
        this.cardGameType = cardGameType;
    }

    public Player getPlayer()
    {
        return player;
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }
}
