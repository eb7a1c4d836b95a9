/*
 * Three horizontal text alignments: centre, right and left.
 */
package ru.evvalin.archmage.android.view.paint;

public enum TextAlign {
    CENTER,
    RIGHT,
    LEFT
}
