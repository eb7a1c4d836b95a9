/*
 * Serializable result of a played move; when Jackson reads it, unknown properties are ignored. It
 * holds three nullable Integer ids and an Integer action, flags such as mustDiscard and hasMore,
 * the id of the player being waited on, PlayerInfo for owner and enemy, an optional GameEnd and a
 * list of MoveEffect entries. Equality and hashing rest only on the three ids, so two responses
 * with the same ids are equal whatever their other fields hold.
 */
package ru.evvalin.archmage.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import ru.evvalin.archmage.model.MoveEffect;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerMoveResponse implements Serializable {

    private Integer id;

    private Integer cardId;

    private Integer cardUniqId;

    /**
     * Held as an Integer here, unlike the PlayerCardAction in PlayerMove.
     */
    private Integer action;

    /**
     * The boolean getters use the is prefix, so Jackson maps isMustDiscard, isHasMore and isPlayer
     * to the properties mustDiscard, hasMore and player.
     */
    private boolean mustDiscard;

    /**
     * Left null when no end is sent; toString then prints gameEnd=null.
     */
    private GameEnd gameEnd;

    /**
     * A primitive int, so a missing JSON value reads as 0.
     */
    private int waitPlayerId;

    private boolean hasMore;

    private boolean player;

    private PlayerInfo owner;

    private PlayerInfo enemy;

    private List<MoveEffect> moveEffectList;

    public PlayerMoveResponse() {}

    /**
     * Stores each argument as given, including null objects and lists.
     */
    public PlayerMoveResponse(Integer id, Integer cardId, Integer cardUniqId, Integer action, boolean mustDiscard, GameEnd gameEnd, int waitPlayerId, boolean hasMore, boolean player, PlayerInfo owner, PlayerInfo enemy, List<MoveEffect> moveEffectList) {
        this.id = id;
        this.cardId = cardId;
        this.cardUniqId = cardUniqId;
        this.action = action;
        this.mustDiscard = mustDiscard;
        this.gameEnd = gameEnd;
        this.waitPlayerId = waitPlayerId;
        this.hasMore = hasMore;
        this.player = player;
        this.owner = owner;
        this.enemy = enemy;
        this.moveEffectList = moveEffectList;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCardId() {
        return cardId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public Integer getCardUniqId() {
        return cardUniqId;
    }

    public void setCardUniqId(Integer cardUniqId) {
        this.cardUniqId = cardUniqId;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public boolean isMustDiscard() {
        return mustDiscard;
    }

    public void setMustDiscard(boolean mustDiscard) {
        this.mustDiscard = mustDiscard;
    }

    public GameEnd getGameEnd() {
        return gameEnd;
    }

    public void setGameEnd(GameEnd gameEnd) {
        this.gameEnd = gameEnd;
    }

    public int getWaitPlayerId() {
        return waitPlayerId;
    }

    public void setWaitPlayerId(int waitPlayerId) {
        this.waitPlayerId = waitPlayerId;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isPlayer() {
        return player;
    }

    public void setPlayer(boolean player) {
        this.player = player;
    }

    public PlayerInfo getOwner() {
        return owner;
    }

    public void setOwner(PlayerInfo owner) {
        this.owner = owner;
    }

    public PlayerInfo getEnemy() {
        return enemy;
    }

    public void setEnemy(PlayerInfo enemy) {
        this.enemy = enemy;
    }

    public List<MoveEffect> getMoveEffectList() {
        return moveEffectList;
    }

    public void setMoveEffectList(List<MoveEffect> moveEffectList) {
        this.moveEffectList = moveEffectList;
    }

    @Override
    public String toString() {
        // The nested owner, enemy, gameEnd and moveEffectList values appear through their own
        // toString output.
        return "PlayerMoveResponse{" +
                "id=" + id +
                ", cardId=" + cardId +
                ", cardUniqId=" + cardUniqId +
                ", action=" + action +
                ", mustDiscard=" + mustDiscard +
                ", gameEnd=" + gameEnd +
                ", waitPlayerId=" + waitPlayerId +
                ", hasMore=" + hasMore +
                ", player=" + player +
                ", owner=" + owner +
                ", enemy=" + enemy +
                ", moveEffectList=" + moveEffectList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerMoveResponse that = (PlayerMoveResponse) o;
        // Objects.equals treats a null id as equal only to another null, so two responses whose
        // three ids are all null compare equal.
        return
                Objects.equals(id, that.id) &&
                Objects.equals(cardId, that.cardId) &&
                Objects.equals(cardUniqId, that.cardUniqId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal responses fall into the same
        // hash bucket.
        return Objects.hash(id, cardId, cardUniqId);
    }
}
