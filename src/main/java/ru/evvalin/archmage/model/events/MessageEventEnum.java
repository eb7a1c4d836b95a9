/*
 * Event types carried by MessageEvent, BackgroundEvent and ViewDestroyEvent; the first two start
 * their event field at DEFAULT.
 */
package ru.evvalin.archmage.model.events;

public enum MessageEventEnum {
    DEFAULT,
    SHOW_VIEW, OPEN_GAME, GOOGLE_LOGIN_SUCCESS, SERVER_LOGIN_SUCCESS, GOOGLE_LOGIN_ERROR,
    ACTIVITY_DESTROYED, SERVER_LOGIN_ERROR, UPDATE_PLAYER_PANEL, UPDATE_GAMES_LIST, SHOW_PROGRESS_DIALOGUE,
    UPDATE_CHAT, ON_RESUME, HIDE_PROGRESS_DIALOGUE, RELEASE_GAME_LOCK
}
