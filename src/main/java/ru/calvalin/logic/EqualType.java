/*
 * Five comparison kinds: greater, less, equal and both inclusive bounds.
 */
package ru.calvalin.logic;

public enum EqualType implements Cloneable {
	GREAT, LESS, EQUAL, GREAT_EQUAL, LESS_EQUAL
}
