/*
 * Request body posted to the add-coins endpoint, with Lombok accessors on each field and a
 * hand-written toString for logging.
 */
package ru.evvalin.archmage.model.user;

import lombok.Getter;
import lombok.Setter;

public class AddCoinsRequest
{
    public AddCoinsRequest()
    {
    }

    /**
     * Sets only gameId and coins, leaving meta null and userId 0 until their setters are called.
     */
    public AddCoinsRequest(String gameId, int coins)
    {
        this.gameId = gameId;
        this.coins = coins;
    }

    @Getter
    @Setter
    private String gameId, meta;

    @Getter
    @Setter
    private int coins;

    @Getter
    @Setter
    private int userId;

    @Override
    public String toString()
    {
        // Wraps gameId and meta in quotes, so a null shows as 'null' and an empty string as ''.
        return "AddCoinsRequest{" +
                "gameId='" + gameId + '\'' +
                ", meta='" + meta + '\'' +
                ", coins=" + coins +
                ", userId=" + userId +
                '}';
    }
}
