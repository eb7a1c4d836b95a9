/*
 * Game state constants; declaration order fixes each ordinal, INIT being 0.
 */
package ru.evvalin.util;

/**
 * game state enumeration
 * 
 */
public enum GameState {
    INIT, WAIT_ACTION, WAIT_ENEMY_ACTION, WAIT_DISCARD, CARD_MOVE, CARD_DISCARD, ENEMY_CARD_MOVE, END, CARD_ZOOM, WAIT_ENEMY_DISCARD, PLAY_ANIMATION;
}
