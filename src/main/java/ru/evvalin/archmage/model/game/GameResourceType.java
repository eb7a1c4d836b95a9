/*
 * The three resource kinds a GameResource can track.
 */
package ru.evvalin.archmage.model.game;

import java.io.Serializable;

public enum GameResourceType implements Cloneable, Serializable {
    MAGIC, BRICKS, RECRUITS
}
