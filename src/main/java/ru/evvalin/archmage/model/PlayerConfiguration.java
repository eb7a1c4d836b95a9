/*
 * Holds one player's game setup and win tallies as a Jackson-readable bean, with Lombok's @Data
 * supplying the remaining accessors and unknown JSON properties ignored; the overall win count and
 * per-bot win counts are read and raised through the hand-written overloads below.
 */
package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;

import lombok.Data;
import ru.evvalin.archmage.model.game.PlayerInfo;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerConfiguration {

    public int wins;
    public int botId;
    /**
     * A threshold of 70 stays in place whenever the input JSON does not set this field.
     */
    public int minimum = 70;
    public boolean english;
    public PlayerInfo player;
    public String originalLng;
    public List<Integer> playerCards;
    public List<Integer> computerCards;
    public HashMap<String, Integer> botWins = new HashMap<>();

    // Lombok skips these because overloads with the same names exist
    public HashMap<String, Integer> getBotWins() {
        return botWins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    /**
     * Returns 0 for a bot name with no entry; a null map is first replaced by an empty one, so
     * later calls find a non-null map.
     */
    public int getBotWins(String botName) {
        if (botWins == null)
            botWins = new HashMap<>();
        if (botWins.containsKey(botName))
            return botWins.get(botName).intValue();
        return 0;
    }

    /**
     * Keeps wins as a running maximum: with wins at 3, computerWins 5 raises it to 5 while
     * computerWins 2 leaves it at 3; an attached player is given computerWins either way.
     */
    public void setWins(int botId, int computerWins) {
        if (wins < computerWins)
            wins = computerWins;
        if (player != null) {
            player.setWins(computerWins);
        }
    }

    @Override
    public String toString() {
        return "PlayerConfiguration{player=" + player + ", wins=" + wins + ", minimum=" + minimum + ", botId=" + botId
                + ", english=" + english + ", originalLng='" + originalLng + "', playerCards=" + playerCards
                + ", computerCards=" + computerCards + ", botWins=" + botWins + "}";
    }

}
