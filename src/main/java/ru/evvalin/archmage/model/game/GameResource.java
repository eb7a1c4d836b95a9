/*
 * Tracks one resource type with its current amount and per-turn gain. The add and addPerTurn
 * methods apply changes with lower bounds, while the setters store any value. Equality rests on
 * type alone, so a set or map keyed by GameResource holds at most one entry per type.
 */
package ru.evvalin.archmage.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameResource implements Serializable, Cloneable {

    private GameResourceType type;

    private int amount;

    private int perTurn;

    public GameResource() {
    }

    public GameResource(GameResourceType type, int amount, int perTurn) {
        this.type = type;
        this.amount = amount;
        this.perTurn = perTurn;
    }

    /**
     * Clamps at zero: amount 3 with add(-5) gives -2 and ends at 0. A sum past Integer.MAX_VALUE
     * wraps to a negative number and is likewise set to 0.
     */
    public void add(int count) {
        amount += count;
        if (amount < 0) {
            amount = 0;
        }
    }

    /**
     * Floors at 1 rather than 0: perTurn 2 with addPerTurn(-4) gives -2 and ends at 1.
     */
    public void addPerTurn(int count) {
        perTurn += count;
        if (perTurn < 1) {
            perTurn = 1;
        }
    }

    @Override
    public GameResource clone() {
        return new GameResource(type, amount, perTurn);
    }

    public GameResourceType getType() {
        return type;
    }

    public void setType(GameResourceType type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPerTurn() {
        return perTurn;
    }

    public void setPerTurn(int perTurn) {
        this.perTurn = perTurn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameResource that = (GameResource) o;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type);
    }

    @Override
    public String toString() {
        return "resource=" + type +
               ", amount=" + amount +
               ", perTurn=" + perTurn;
    }
}
