/*
 * Sorts cards by a rank looked up for each card's totem, with ties broken by id.
 */
package ru.evvalin.archmage.android.util;

import java.util.Comparator;
import java.util.Map;

import ru.evvalin.archmage.model.Card;

/**
 * Orders cards by the rank of their totem, then by ascending id.
 */
public class CardComparator implements Comparator<Card> {

    private final Map<String, Integer> totemOrders;

    public CardComparator(Map<String, Integer> totemOrders) {
        this.totemOrders = totemOrders;
    }

    @Override
    public int compare(Card lhs, Card rhs) {
        // Each card's totem must be a key of totemOrders; a missing one gives null and this line
        // throws NullPointerException.
        int byTotem = totemOrders.get(lhs.getTotem()).compareTo(totemOrders.get(rhs.getTotem()));
        return byTotem != 0 ? byTotem : Integer.compare(lhs.getId(), rhs.getId());
    }
}
