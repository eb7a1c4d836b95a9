package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A chat line: its id, the sender's login and colour, the text, the time, the language code (lc),
 * whether it is private (pm) and the sender's icon.
 */
@Getter
@Setter
public class TextMessage implements Serializable {
	private int id;
	private String color;
	private String login;
	private String text;
	private String time;
	private String lc;
	private boolean pm;
	private String icon;
}
