package ru.evvalin.view;

import lombok.Setter;

/**
 * An improvement as read from the improvements XML by XMLImprovementsHandler.
 */
@Setter
public class ImprovementItem {
	private int id;
	private int copperCoins;
	private int silverCoins;
	private int goldCoins;
	private String thumbnail;
	private String description;
	private String longDescription;
	private boolean active;
	private boolean present;
	private int sellCost;
}
