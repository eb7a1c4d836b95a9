package ru.calvalin.logic;

/**
 * Current status of card
 */
public enum CardStatus {
	PLAYER_PLAY, //card played by player
	PLAYER_DISCARD, //card discarded by player
	ENEMY_PLAY, //card played by enemy
	ENEMY_DISCARD, //card discarded by enemy
	NONE; //none of them
	/**
	 * True for either side's discard; play statuses and NONE are false.
	 */
	public boolean isDiscarded() {
		return this == PLAYER_DISCARD || this == ENEMY_DISCARD;
	}
}
