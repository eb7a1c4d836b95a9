package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.Getter;

/**
 * One move of a Game: its id, the player who made it and the card played (its id and the id of
 * that copy in the player's hand).
 */
@Getter
public class GameMove implements Serializable {
	private int id;
	private int playerId;
	private int cardId;
	private int cardUniqId;
}
