/*
 * Two card actions; PlayerCard.setAction maps APPLY to 1 and DISCARD to -1.
 */
package ru.evvalin.archmage.model;

public enum PlayerCardAction {
    APPLY, DISCARD
}
