package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A row of the games list: the game's id, name, icon, wins and games counts, name colour, whether a
 * password protects it and whether its player is a bot.
 */
@Getter
@AllArgsConstructor
public class GameListItem implements Serializable {
	private int id;
	private String name;
	private String icon;
	private int wins;
	private int games;
	private String color;
	private boolean password;
	private boolean bot;
}
