package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.Getter;

/**
 * A row of the games list: the game's id, name, name colour, icon, and its games and wins counts.
 */
@Getter
public class GameListItem implements Serializable {
	private int id;
	private String name;
	private String color;
	private String icon;
	private int games;
	private int wins;
}
