/*
 * Sorts achievement items: those with an order value come first, highest order first, and those
 * without one follow, sorted by descending id.
 */
package ru.evvalin.archmage.model;

import java.util.Comparator;

public class AchievementItemSortComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {
        AchievementItem ai1 = (AchievementItem) o1;
        AchievementItem ai2 = (AchievementItem) o2;

        // Negating compareTo reverses the natural order, so orders 5 and 3 sort as 5 then 3.
        if (ai1.getOrder() != null && ai2.getOrder() != null){
            return -ai1.getOrder().compareTo(ai2.getOrder());
        }
        if (ai1.getOrder() == null && ai2.getOrder() == null){
            return -ai1.getAcivId().compareTo(ai2.getAcivId());
        }
        if (ai1.getOrder() == null){
            return 1;
        }
        if (ai2.getOrder() == null){
            return -1;
        }
        return 0;
    }
}
