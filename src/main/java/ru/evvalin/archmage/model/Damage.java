/*
 * Three constants with no attached behaviour.
 */
package ru.evvalin.archmage.model;

public enum Damage {
    NORMAL, TOWER_ONLY, WALL_ONLY
}
