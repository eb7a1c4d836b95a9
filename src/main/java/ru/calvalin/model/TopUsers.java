/*
 * Message carrying a stats string, the owner's place and a type, which the constants here name as
 * TOTAL (0) and WEEK (1). toJSONString writes all three in single quotes.
 */
package ru.calvalin.model;

import org.json.JSONString;

public class TopUsers extends Message implements JSONString {
    public static final int TOTAL = 0;
    public static final int WEEK = 1;
    private String stats;
    private int ownerPlace;
    private int type;

    @Override
    public String toJSONString() {
        // stats is inserted without escaping, and Java string concatenation writes a null stats as
        // 'null'.
        return "{"+super.toJSONString()+", stats='" + stats + '\'' + ",ownerPlace='" + ownerPlace+ '\''+",type='" + type + '\'' + " }";
    }

    public int getOwnerPlace() {
        return ownerPlace;
    }

    public void setOwnerPlace(int ownerPlace) {
        this.ownerPlace = ownerPlace;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
