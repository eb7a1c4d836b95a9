package ru.evvalin.archmage.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.evvalin.archmage.model.WinCondition;

/**
 * The end of a game, carried by the last move. winPlayerId 0 (no player has it) means nobody
 * won, as for a draw. winner is set when the game's owner (this device's player) won. coins is
 * the reward of this game, totalCoins the winner's coins after it.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameEnd implements Serializable {
    private String gameId;
    private int winPlayerId;
    private boolean winner;
    private WinCondition winCondition;
    private int movesCount;
    private int coins;
    private int totalCoins;
}
