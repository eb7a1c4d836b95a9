/*
 * Holds a counter's display value, its screen rectangle and its name. All three fields are set
 * only by the constructor and are read through getters.
 */
package ru.evvalin.archmage.android.view.paint;

import android.graphics.Rect;

/**
 * Simple class to store counter local.
 */
public class Counter {

    private String value;

    private Rect place;

    private String name;


    public Counter(String value, Rect place, String name) {
        super();
        this.value = value;
        this.place = place;
        this.name = name;
    }


    public String getValue() {
        return value;
    }


    public Rect getPlace() {
        return place;
    }


    public String getName() {
        return name;
    }
}
