package ru.calvalin.logic;

import java.util.Comparator;

/**
 * This is simple coparator for sorting set of cards
 */
public class CardInternalComporator implements Comparator {
	@Override
	public int compare(Object t, Object t1) {
		// Sorts by internal, ascending; throws on anything that is not a Card.
		return new Integer(((Card)t).getInternal()).compareTo(new Integer(((Card)t1).getInternal()));
	}
}
