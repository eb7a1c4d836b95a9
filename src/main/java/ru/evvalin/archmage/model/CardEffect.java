/*
 * CardEffect is one serializable entry in a card's effect list. Its action string is what Card's
 * lookups match on, whether by exact match, by prefix or by substring. The script, data, count and
 * comparison fields are plain values, with getters and setters and no logic.
 */
package ru.evvalin.archmage.model;

import java.io.Serializable;

public class CardEffect implements Cloneable, Serializable {
    private String script;
    /**
     * Card compares this text case-insensitively in getEffect and canBeDiscarded, but
     * case-sensitively in getEffectLike, isAttackCard and isBuildCard.
     */
    private String action;
    private String data;
    /**
     * A float, so fractional amounts can be stored.
     */
    private float count;
    /**
     * The comparison type goes with the two argument strings below; nothing here interprets them.
     */
    private String compareType;
    private String compareArg1;
    private String compareArg2;

    public CardEffect() {
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getCompareArg1() {
        return compareArg1;
    }

    public void setCompareArg1(String compareArg1) {
        this.compareArg1 = compareArg1;
    }

    public String getCompareArg2() {
        return compareArg2;
    }

    public void setCompareArg2(String compareArg2) {
        this.compareArg2 = compareArg2;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        // Lists every field, and null fields print as null inside quotes.
        return "CardEffect{" +
                "script='" + script + '\'' +
                ", action='" + action + '\'' +
                ", data='" + data + '\'' +
                ", count=" + count +
                ", compareType='" + compareType + '\'' +
                ", compareArg1='" + compareArg1 + '\'' +
                ", compareArg2='" + compareArg2 + '\'' +
                '}';
    }
}
