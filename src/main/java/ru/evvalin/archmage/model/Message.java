package ru.evvalin.archmage.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A server message to the player of the older games list: its id (shown once a session), its
 * type (6 a dialog, 7 nothing, else a toast), the text, a title name and an icon link.
 */
@Getter
@Setter
public class Message implements Serializable {
	private int id;
	private int type;
	private String text;
	private String name;
	private String iconLink;
}
