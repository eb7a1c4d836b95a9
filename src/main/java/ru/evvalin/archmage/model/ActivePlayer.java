package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A player the server reports as active: id, name, picture, icon, games played and won.
 */
@Getter
@Setter
@AllArgsConstructor
public class ActivePlayer implements Serializable {
	private int id;
	private String name;
	private String img;
	private String icon;
	private int games;
	private int wins;
}
