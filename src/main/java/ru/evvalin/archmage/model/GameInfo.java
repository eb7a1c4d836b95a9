package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One open game of the network games list, as the server describes it: the game and the player
 * who waits in it. The list keeps one game per player name.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameInfo implements Serializable {
    private String gameId;
    private Integer userId;
    private String playerName;
    private String img;
    /**
     * MD5 of the game password, null for a game without one.
     */
    private String password;
    /**
     * Null for a plain game, or "CHELLENGE" or "deathmatch".
     */
    private String type;
    private boolean bot;
    private int wins;
    private int games;
}
