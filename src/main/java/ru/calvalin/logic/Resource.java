/*
 * Names the twelve resource slots; each trailing number comment equals that constant's ordinal
 * position.
 */
package ru.calvalin.logic;

public enum Resource implements Cloneable {
    WALL, //0
    TOWER, //1
    MAGIC, //2
    BRICK, //3
    ZOO, //4
    BRICK_PER_TURN, //5
    ZOO_PER_TURN, //6
    MAGIC_PER_TURN, //7
    ZERO, //8
    //Enemy resurces
    ENEMY_FIRE,//9
    ENEMY_DEATH,//10
    ENEMY_LIFE //11
}
