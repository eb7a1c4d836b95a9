/*
 * Declares five named strategy constants, with no fields or methods attached.
 */
package ru.calvalin.logic;

public enum Strategy {
    DEFENCE,
    BALANCE,
    AGRESSIVE,
    RANDOM,
    WEIGHT;

}
