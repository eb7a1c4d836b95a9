package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * An improvement offered on the server: texts, picture, whether it is active, its price in gold,
 * silver and copper coins (a gold is 100, a silver 10), and what selling one or all of it brings.
 */
@Getter
@Setter
public class ImprovementItem implements Serializable {
	private int id;
	private String title;
	private String description;
	private String longDescription;
	private String thumbnail;
	private boolean active;
	private int goldCoins;
	private int silverCoins;
	private int copperCoins;
	private int sellCost;
	private int sellAllCost;
	private boolean canSwitch;

	public int getCost() {
		return goldCoins * 100 + silverCoins * 10 + copperCoins;
	}

	/** The text of its row in a list. */
	@Override
	public String toString() {
		return title + ": " + description;
	}
}
