/*
 * NetworkGame holds one game's state: both players, the awaited player id, a card-id counter and a
 * short history of recent moves. addMove appends each move, skipping a repeat of the latest id. It
 * trims the history to ten and stamps lastMoveDate, and getLastMove, getLastMoveId and hasMove
 * read that same list. Lombok supplies the other accessors, and equality depends only on gameId.
 */
package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkGame implements Serializable {
    /**
     * The field is serialized under this name, while the getter below is ignored by Jackson, so
     * the counter's state round-trips without calling incrementAndGet.
     */
    @JsonProperty("nextCardId")
    private AtomicInteger nextCardId = new AtomicInteger(1);
    private String gameId;
    private String icon;
    private PlayerInfo owner;
    private PlayerInfo enemy;
    private int selectedCardUid;
    private Integer waitPlayerId;
    private int maxResources = 400;
    private boolean network;
    /**
     * No setter, so the time only changes at construction and in addMove.
     */
    @Setter(AccessLevel.NONE)
    private long lastMoveDate = System.currentTimeMillis();

    private String gameType;
    private LinkedList<PlayerMoveResponse> moves = new LinkedList<>();

    public NetworkGame(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public String toString() {
        return "NetworkGame{" +
                "nextCardId=" + nextCardId +
                ", gameId='" + gameId + '\'' +
                ", icon='" + icon + '\'' +
                ", owner=" + owner +
                ", enemy=" + enemy +
                ", selectedCardUid=" + selectedCardUid +
                ", waitPlayerId=" + waitPlayerId +
                ", maxResources=" + maxResources +
                ", network=" + network +
                ", moves=" + moves +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkGame that = (NetworkGame) o;
        return Objects.equals(gameId, that.gameId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(gameId);
    }

    /**
     * On an empty list getLast throws NoSuchElementException, which is caught, so the result is 0;
     * otherwise it is the last move's id.
     */
    public Integer getLastMoveId() {
        try {
            if (moves != null && moves.getLast() != null) {
                return moves.isEmpty() ? 0 : moves.getLast().getId();
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    public boolean isBot() {
        // The enemy counts as a bot when its id is zero or negative.
        return enemy.getId()<=0;
    }

    public PlayerMoveResponse getLastMove() {
        return moves.isEmpty() ? null : moves.getLast();
    }

    public void addMove(PlayerMoveResponse move) {
        lastMoveDate = System.currentTimeMillis();
        // Only the latest move's id is compared, so a repeat of an older id is still appended.
        if (moves.isEmpty() || move == null || !moves.getLast().getId().equals(move.getId())) {
            moves.addLast(move);
        }
        // keep only the most recent moves
        if (moves.size() > 10) {
            // Moves are added one at a time, so removing the oldest once keeps the size at ten;
            // for example, adding an eleventh drops the first.
            moves.removeFirst();
        }
    }

    @JsonIgnore
    public int getNextCardId() {
        // Each call increments before returning, so with the initial 1 the first id handed out is
        // 2.
        return nextCardId.incrementAndGet();
    }

    public boolean hasMove(Integer id) {
        for (PlayerMoveResponse move : moves) {
            // Compares by id with equals, so a null argument matches nothing.
            if (move.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
