/*
 * PlayerCard is one card instance held by a player: a card id plus a uniqId that tells copies
 * apart. The chosen action is stored both as the enum and as an int exposed through getA and setA.
 * setAction keeps the two in step, but setA writes only the int. Transient fields hold client-side
 * state such as selection, weight and animation end points, and Java serialization skips them.
 */
package ru.evvalin.archmage.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerCard implements Serializable, Cloneable {
    private Integer cardId;
    private Integer uniqId;
    private String newCard;
    /**
     * Stays -1 unless set through the three-argument constructor or the setter.
     */
    private transient int playerId = -1;
    private transient boolean selected;
    private PlayerCardAction action;
    // 1 for APPLY, -1 for DISCARD; exposed as property "a"
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private int actionValue = 0;
    /**
     * A float score carried with the card; nothing in this class reads it.
     */
    private transient float weight;
    private transient boolean autoAction = false;
    // Where an animation of the card ends (the older drawn battle); negative while it has none.
    @Getter(onMethod_ = @JsonIgnore)
    private transient int finalX = -1;
    @Getter(onMethod_ = @JsonIgnore)
    private transient int finalY = -1;

    public PlayerCard(int cardId, int uniqId) {
        this.cardId = cardId;
        this.uniqId = uniqId;
    }

    public PlayerCard(int cardId, int uniqId, Integer playerId) {
        this.cardId = cardId;
        this.uniqId = uniqId;
        this.playerId = playerId;
    }

    public int getA() {
        return actionValue;
    }

    public void setA(int a) {
        this.actionValue = a;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerCard that = (PlayerCard) o;
        // Identity is uniqId alone, so two cards with the same cardId but different uniqIds are
        // distinct, and two with null uniqIds are equal.
        return Objects.equals(uniqId, that.uniqId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqId);
    }

    @Override

    public String toString() {
        return "PlayerCard{" +
                "cardId=" + cardId +
                ", uniqId=" + uniqId +
                ", newCard='" + newCard + '\'' +
                ", playerId=" + playerId +
                ", selected=" + selected +
                ", action=" + action +
                ", a=" + actionValue +
                ", weight=" + weight +
                ", autoAction=" + autoAction +
                '}';
    }

    public void setAction(PlayerCardAction action) {
        this.action = action;
        // A null action leaves actionValue at its previous value.
        if (action != null) {
            switch (action) {
                case APPLY:
                    this.actionValue = 1;
                    break;
                case DISCARD:
                    this.actionValue = -1;
                    break;
            }
        }
    }

    @Override
    public PlayerCard clone() throws CloneNotSupportedException {
        // Object.clone copies the fields shallowly; every field is a primitive, an immutable
        // wrapper, a String or an enum, so the copy shares nothing mutable.
        return ((PlayerCard) super.clone());
    }
}
