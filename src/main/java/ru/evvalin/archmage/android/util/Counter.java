/*
 * Value holder for a counter drawn in the game: a destination rectangle, a height, an integer type
 * and an owner flag. equals and hashCode use only dst, so two counters with equal rectangles match
 * in sets and lists even when height, type or owner differ.
 */
package ru.evvalin.archmage.android.util;

import android.graphics.Rect;

/**
 * Timer counter to display in game
 */
public class Counter {
    private Rect dst;
    private int height;
    private int type;
    private boolean owner;

    public Counter(Rect dst, int h, int type, boolean isOwner) {
        this.dst = dst;
        height = h;
        this.type = type;
        this.owner = isOwner;
    }

    public Rect getDst() {
        return dst;
    }

    public int getH() {
        return height;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Counter counter = (Counter) o;

        if (dst != null ? !dst.equals(counter.dst) : counter.dst != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return dst != null ? dst.hashCode() : 0;
    }

    public void setH(int h) {
        this.height = h;
    }

    public void setDst(Rect dst) {
        this.dst = dst;
    }

    public boolean isOwner() {
        return owner;
    }
}
