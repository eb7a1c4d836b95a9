/*
 * Applies each player's passive tower bonus after a card resolves, judging damage by comparing the
 * real players with the snapshots taken before the card.
 */
package ru.evvalin.archmage.helper;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.game.GameResourceType;
import ru.evvalin.archmage.model.game.PlayerInfo;

class TowerProcessing {


    /**
     * Runs after the cost is charged and before tower and wall are clamped.
     */
    static void applyMove(Card c, PlayerInfo owner, PlayerInfo enemy, PlayerInfo hypoteticOwner, PlayerInfo hypoteticEnemy) {
        String ownerTower = owner.getTowerName();
        String enemyTower = enemy.getTowerName();

        // archmage refunds 1 of each resource the card costs anything of, e.g. a card needing 5
        // bricks and 3 magic returns 1 brick and 1 magic.
        if ("archmage".equals(ownerTower)) {
            owner.getResource(GameResourceType.BRICKS).add(c.getBrick() > 0 ? 1 : 0);
            owner.getResource(GameResourceType.MAGIC).add(c.getMagic() > 0 ? 1 : 0);
            owner.getResource(GameResourceType.RECRUITS).add(c.getZoo() > 0 ? 1 : 0);
        }

        if ("barraks".equals(ownerTower)) {
            owner.getResource(GameResourceType.RECRUITS).add(c.getZoo() > 0 ? 2 : 0);
        }

        // barraks also pays out to the enemy whenever the played card needs recruits.
        if ("barraks".equals(enemyTower)) {
            enemy.getResource(GameResourceType.RECRUITS).add(c.getZoo() > 0 ? 2 : 0);
        }

        if ("assasin".equals(ownerTower)) {
            // A snapshot above the real value means this move lowered the enemy's tower or wall,
            // so assasin takes one more tower point.
            if ((hypoteticEnemy.getTower() > enemy.getTower()) || (hypoteticEnemy.getWall() > enemy.getWall())) {
                enemy.setTower(enemy.getTower() - 1);
            }
        }

        // fortress returns one tower point to a holder whose tower dropped during the move, on
        // either side.
        if ("fortress".equals(enemyTower)) {
            if (hypoteticEnemy.getTower() > enemy.getTower()) {
                enemy.setTower(enemy.getTower() + 1);
            }
        }

        if ("fortress".equals(ownerTower)) {
            if (hypoteticOwner.getTower() > owner.getTower()) {
                owner.setTower(owner.getTower() + 1);
            }
        }


    }

}
