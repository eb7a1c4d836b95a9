/*
 * Simulates one card effect on two PlayerInfo objects and scores the result as a weight for the
 * card's owner. applyCardEffect is the entry point. It multiplies the effect's count by a value
 * from getEffectCount and passes the product to applyAttackEffects and applySpecialEffects. It
 * then runs its own chain of resource, wall and hand actions. Each branch changes owner and enemy
 * in place and measures the change against the control_owner and control_enemy baselines through
 * calculateDamage, calculateResourceWeight and calculatePerTurnWeight. Positive weights favour the
 * owner, and ABSOLUTE_APPLY marks a move to force or reject. isEffectCanBeApplied decides
 * separately whether an effect applies, by comparing a value read from each player.
 */
package ru.evvalin.archmage.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardEffect;
import ru.evvalin.archmage.model.Damage;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.game.GameResource;
import ru.evvalin.archmage.model.game.GameResourceType;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;

public class CardUtil {

    /**
     * Stock level at or below which a resource counts as scarce. At that level
     * calculateResourceWeight doubles and calculateCardResourceIncrease adds a bonus. Multiples of
     * it set the thresholds of the hand effects: ×1.5 gives 22.5 and ×2 gives 30. The field is
     * public and not final, so assigning it moves every one of these thresholds.
     */
    public static int RESOURCE_MIN = 15;
    /**
     * Stock above this counts as plentiful. calculateResourceWeight cuts its result to a third,
     * calculatePerTurnWeight halves its result, and calculateCardResourceIncrease subtracts 7. Its
     * half, 35 by integer division, splits the scaling of the ATTACK_OWN_* branches.
     */
    private static int RESOURCE_MAX = 70;

    /**
     * Evaluates to 7. An income above it halves resource weights and costs 1 in
     * calculateCardResourceIncrease. A per-turn rise larger than 7 is not doubled in
     * calculatePerTurnWeight.
     */
    private static int RESOURCE_PER_TURN_MAX = 10 - 3;

    /**
     * Evaluates to 20. A tower under or at this mark counts as endangered, which scales the tower,
     * discard and ATTACK_BY_WALL weights.
     */
    private static int TOWER_MIN = 10 * 2;
    /**
     * A tower at or under 10 is critical. The defensive discard branches then return
     * ABSOLUTE_APPLY, and GRAIN_TOWER and GRAIN_OWN_TOWER apply their largest multipliers.
     */
    private static int TOWER_CRITICAL = 10;
    /**
     * Cap on cards whose action is still null, as counted by getCardsCountInHand. GAIN and
     * ENEMY_GAIN stop adding cards once the cap is reached.
     */
    private static final int CARDS = 6;

    /**
     * Sentinel weight far larger than any ordinary score. +ABSOLUTE_APPLY forces a move, for
     * example when the enemy tower falls. −ABSOLUTE_APPLY rejects a move, for example when there
     * is nothing to gain or no usable history. −2 × ABSOLUTE_APPLY marks an own tower at or below
     * 0.
     */
    private static float ABSOLUTE_APPLY = 10000;

    //влияние разрушенных заборов
    private static float ATTACK_WALL_COEFF = 1.2f;
    /**
     * Weight per lost tower point in calculateDamage. Set against 1.2 per wall point, it makes
     * tower damage count more than the same wall damage.
     */
    private static float ATTACK_COEFF = 1.4f;

    /**
     * Builds a number from the characters of a data string that can form one. Effect data uses it
     * to read a count.
     */
    public static float extractFloat(String s) {
        int length = s.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            // Keeps '-', '.' and the ten digits wherever they appear and drops everything else, so
            // separated digit runs join: "2x3" becomes "23".
            if (c == 45 || c == 48 || c == 49 || c == 50 || c == 51 || c == 52 || c == 53 || c == 54 || c == 55 || c == 56 // c=='0' || c=='1' || ...
                    || c == 57 || c == 46)
                sb.append(c);
        }
        // Float.parseFloat accepts the appended "f" as a type suffix. A string with no kept
        // characters gives 0. Kept text that is not a number, such as a lone "-" or "1.2.3", makes
        // parseFloat throw NumberFormatException.
        return sb.length() > 0 ? Float.parseFloat(sb.toString() + "f") : 0;
    }

    /**
     * Applies one effect and returns its weight for the owner. control_owner and control_enemy are
     * only read here, as baselines for scoring. collection resolves card ids. Branches that create
     * cards or read moves call game without a null check. An action that no branch knows returns
     * 0.
     */
    protected static float applyCardEffect(CardEffect cardEffect, NetworkGame game, PlayerInfo owner, PlayerInfo enemy, PlayerInfo control_owner, PlayerInfo control_enemy, CardsCollection collection) throws Exception {
        float cardCount = cardEffect.getCount();
        // getEffectCount returns 1 when data names no counted quantity, so amount is then just the
        // effect's count.
        float effectCount = getEffectCount(cardEffect.getData(), owner, enemy, collection);

        float weight = 0;

        // A count of 3 with an effect count of 2 gives amount 6. A fractional amount such as 0.5
        // is read as a share of the current value in the GRAIN_ and ATTACK_*_TOWER/WALL branches.
        float amount = cardCount * effectCount;
        // Both helpers return 0 for actions they do not handle. The action names in all three
        // methods are distinct, so when a helper matches, no branch below matches and this sum is
        // returned at the end.
        weight += applyAttackEffects(cardEffect, game, owner, enemy, control_owner, control_enemy, collection, amount, effectCount);
        weight += applySpecialEffects(cardEffect, game, owner, enemy, control_owner, control_enemy, collection, amount, effectCount);

        GameResource ownerBricks = owner.getResource(GameResourceType.BRICKS);
        GameResource ownerMagic = owner.getResource(GameResourceType.MAGIC);
        GameResource ownerZoo = owner.getResource(GameResourceType.RECRUITS);

        GameResource enemyBricks = enemy.getResource(GameResourceType.BRICKS);
        GameResource enemyMagic = enemy.getResource(GameResourceType.MAGIC);
        GameResource enemyZoo = enemy.getResource(GameResourceType.RECRUITS);


        // Sets the enemy's income to the owner's and scores the enemy's income change against
        // control_enemy. The result is negated because an enemy gain is the owner's loss. The
        // magic and recruit versions follow the same pattern.
        if ("ENEMY_BRICK_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            enemyBricks.setPerTurn(ownerBricks.getPerTurn());
            return -calculatePerTurnWeight("BRICK", owner, enemy, control_enemy);
        }
        if ("ENEMY_MAGIC_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            enemyMagic.setPerTurn(ownerMagic.getPerTurn());
            return -calculatePerTurnWeight("MAGIC", owner, enemy, control_enemy);
        }
        if ("ENEMY_ZOO_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            enemyZoo.setPerTurn(ownerZoo.getPerTurn());
            return -calculatePerTurnWeight("ZOO", owner, enemy, control_enemy);
        }


        // Mirror case: the owner takes the enemy's income. The change is scored from control_owner
        // and raised by half again.
        if ("BRICK_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            ownerBricks.setPerTurn(enemyBricks.getPerTurn());
            weight = calculatePerTurnWeight("BRICK", enemy, owner, control_owner);
            return weight * 1.5f;
        }

        if ("MAGIC_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            ownerMagic.setPerTurn(enemyMagic.getPerTurn());
            weight = calculatePerTurnWeight("MAGIC", enemy, owner, control_owner);
            return weight * 1.5f;
        }

        if ("ZOO_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            ownerZoo.setPerTurn(enemyZoo.getPerTurn());
            weight = calculatePerTurnWeight("ZOO", enemy, owner, control_owner);
            return weight * 1.5f;
        }



        // Sets the owner's wall to the enemy's wall × amount, truncated, and returns the raw
        // change without the 1.2 wall factor. For example, an enemy wall of 20, amount 1 and an
        // own baseline of 8 give 12.
        if ("WALL_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            owner.setWall((int) (enemy.getWall() * amount));
            return owner.getWall() - control_owner.getWall();
        }
        // The tower version multiplies the change by 1.5: an enemy tower of 30 against an own
        // baseline of 24 gives 9.
        if ("TOWER_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            owner.setTower((int) (enemy.getTower() * amount));
            return (owner.getTower() - control_owner.getTower()) * 1.5f;
        }


        // Copies the enemy's stock × amount, truncated, onto the owner. The change to the owner's
        // stock is scored as is.
        if ("BRICK_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            ownerBricks.setAmount((int) (enemyBricks.getAmount() * amount));
            weight = calculateResourceWeight("BRICK", enemy, owner, control_owner);
            return weight;
        }

        if ("ZOO_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            ownerZoo.setAmount((int) (enemyZoo.getAmount() * amount));
            weight = calculateResourceWeight("ZOO", enemy, owner, control_owner);
            return weight;
        }

        if ("MAGIC_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            ownerMagic.setAmount((int) (enemyMagic.getAmount() * amount));
            weight = calculateResourceWeight("MAGIC", enemy, owner, control_owner);
            return weight;
        }


        // Copies the owner's stock onto the enemy. The enemy's change is negated, so raising the
        // enemy scores below zero.
        if ("ENEMY_BRICK_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            enemyBricks.setAmount((int) (ownerBricks.getAmount() * amount));
            weight = calculateResourceWeight("BRICK", owner, enemy, control_enemy);
            return -weight;
        }

        if ("ENEMY_MAGIC_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            enemyMagic.setAmount((int) (ownerMagic.getAmount() * amount));
            weight = calculateResourceWeight("MAGIC", owner, enemy, control_enemy);
            return -weight;
        }

        if ("ENEMY_ZOO_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
            enemyZoo.setAmount((int) (ownerZoo.getAmount() * amount));
            weight = calculateResourceWeight("ZOO", owner, enemy, control_enemy);
            return -weight;
        }


        // Takes the truncated amount from the enemy's stock. calculateResourceWeight sees a drop,
        // and negating it gives a positive score.
        if ("ATTACK_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            enemyBricks.add(-(int) amount);
            weight = calculateResourceWeight("BRICK", owner, enemy, control_enemy);
            return -weight;
        }

        if ("ATTACK_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            enemyMagic.add(-(int) amount);
            weight = calculateResourceWeight("MAGIC", owner, enemy, control_enemy);
            return -weight;
        }

        if ("ATTACK_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            enemyZoo.add(-(int) amount);
            weight = calculateResourceWeight("ZOO", owner, enemy, control_enemy);
            return -weight;
        }


        if ("ATTACK_OWN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            ownerBricks.add(-(int) amount);
            weight = calculateResourceWeight("BRICK", enemy, owner, control_owner);
            // Takes the truncated amount from the owner's own stock and scores the negative
            // change. If the stock left is under 35 (RESOURCE_MAX / 2), the cost grows by 10%;
            // otherwise it shrinks to a third. Example with income at most 7: bricks going from 60
            // to 50 give −10 / 3 ≈ −3.3.
            return ownerBricks.getAmount() < RESOURCE_MAX / 2 ? weight * 1.1f : weight / 3f;
        }

        if ("ATTACK_OWN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            ownerMagic.add(-(int) amount);
            weight = calculateResourceWeight("MAGIC", enemy, owner, control_owner);
            return ownerMagic.getAmount() < RESOURCE_MAX / 2 ? weight * 1.1f : weight / 3f;
        }

        if ("ATTACK_OWN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            ownerZoo.add(-(int) amount);
            weight = calculateResourceWeight("ZOO", enemy, owner, control_owner);
            return ownerZoo.getAmount() < RESOURCE_MAX / 2 ? weight * 1.1f : weight / 3f;
        }



        // Lowers the enemy's income by the truncated amount. The negated per-turn weight turns the
        // drop into a gain for the owner.
        if ("ATTACK_PER_TURN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            enemyBricks.addPerTurn(-(int) amount);
            return -calculatePerTurnWeight("BRICK", owner, enemy, control_enemy);
        }

        if ("ATTACK_PER_TURN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            enemyMagic.addPerTurn(-(int) amount);
            return -calculatePerTurnWeight("MAGIC", owner, enemy, control_enemy);
        }

        if ("ATTACK_PER_TURN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            enemyZoo.addPerTurn(-(int) amount);
            weight = calculatePerTurnWeight("ZOO", owner, enemy, control_enemy);
            return -weight;
        }


        // Lowers the owner's own income. The drop is scored from control_owner with no sign flip,
        // so the result is negative.
        if ("ATTACK_PER_TURN_OWN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            ownerBricks.addPerTurn(-(int) amount);
            weight = calculatePerTurnWeight("BRICK", enemy, owner, control_owner);
            return weight;
        }

        if ("ATTACK_PER_TURN_OWN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            ownerMagic.addPerTurn(-(int) amount);
            weight = calculatePerTurnWeight("MAGIC", enemy, owner, control_owner);
            return weight;
        }

        if ("ATTACK_PER_TURN_OWN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            ownerZoo.addPerTurn(-(int) amount);
            weight = calculatePerTurnWeight("ZOO", enemy, owner, control_owner);
            return weight;
        }


        // Raises the enemy's tower. A fractional amount is a share of the current tower, so amount
        // 0.5 with tower 30 adds 15.
        if ("GRAIN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
            // A whole number fails this test and is used as it stands. Only values with a
            // fractional part are turned into a share.
            if ((int) amount != amount) {
                amount = enemy.getTower() * amount;//a*x%
            }
            // Negative damage raises the tower. calculateDamage then sees a gain and returns a
            // negative weight.
            damagePlayer(Damage.TOWER_ONLY, enemy, -amount);
            weight = calculateDamage(enemy, control_enemy);

            // The negative weight doubles when the raised enemy tower is still under 10, and grows
            // by half when it is under 20.
            if (enemy.getTower() < TOWER_CRITICAL) {
                weight = weight * 2;
            } else
            if (enemy.getTower() < TOWER_MIN) {
                weight = weight * 1.5f;
            }
            return weight;
        }

        // Raises the enemy's wall, by a share if amount is fractional. The score is negative
        // through calculateDamage.
        if ("GRAIN_WALL".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = enemy.getWall() * amount;//a*x%
            }
            damagePlayer(Damage.WALL_ONLY, enemy, -amount);
            return calculateDamage(enemy, control_enemy);
        }

        if ("GRAIN_OWN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = owner.getTower() * amount;//a*x%
            }
            damagePlayer(Damage.TOWER_ONLY, owner, -amount);
            // Raises the owner's tower. The negated damage is a positive score, multiplied by 1.3.
            weight = -calculateDamage(owner, control_owner)*1.3f;

            // This multiplier depends on the enemy's tower: ×4 under 10, ×2 under 20.
            if (enemy.getTower() < TOWER_CRITICAL) {
                weight = weight * 4;
            } else
            if (enemy.getTower() < TOWER_MIN) {
                weight = weight * 2;
            }
            return weight;
        }

        // Raises the owner's wall. The negated damage gives a positive score, multiplied by 1.2.
        if ("GRAIN_OWN_WALL".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = owner.getWall() * amount;//a*x%
            }
            damagePlayer(Damage.WALL_ONLY, owner, -amount);
            return -calculateDamage(owner, control_owner) * 1.2f;
        }


        // Adds to the enemy's stock. In share form, amount 0.5 on 40 bricks adds 20. The negated
        // weight scores this as a loss for the owner.
        if ("GRAIN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = enemyBricks.getAmount() * amount;//a*x%
            }
            enemyBricks.add((int) amount);
            return -calculateResourceWeight("BRICK", owner, enemy, control_enemy);
        }

        if ("GRAIN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = enemyMagic.getAmount() * amount;//a*x%
            }
            enemyMagic.add((int) amount);
            return -calculateResourceWeight("MAGIC", owner, enemy, control_enemy);
        }

        if ("GRAIN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = enemyZoo.getAmount() * amount;//a*x%
            }
            enemyZoo.add((int) amount);
            return -calculateResourceWeight("ZOO", owner, enemy, control_enemy);
        }




        // Adds to the owner's own stock, in share form when fractional, and scores the gain as
        // positive.
        if ("GRAIN_OWN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = ownerBricks.getAmount() * amount;//a*x%
            }
            ownerBricks.add((int) amount);
            return calculateResourceWeight("BRICK", enemy, owner, control_owner);
        }

        if ("GRAIN_OWN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = ownerMagic.getAmount() * amount;//a*x%
            }
            ownerMagic.add((int) amount);
            return calculateResourceWeight("MAGIC", enemy, owner, control_owner);
        }

        if ("GRAIN_OWN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            if ((int) amount != amount) {
                amount = ownerZoo.getAmount() * amount;//a*x%
            }
            ownerZoo.add((int) amount);
             return calculateResourceWeight("ZOO", enemy, owner, control_owner);
        }


        // Raises the enemy's income by the truncated amount. The negated per-turn weight makes
        // this a cost to the owner.
        if ("GRAIN_PER_TURN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            enemyBricks.addPerTurn((int) amount);
            return -calculatePerTurnWeight("BRICK", owner, enemy, control_enemy);
        }

        if ("GRAIN_PER_TURN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            enemyMagic.addPerTurn((int) amount);
            return -calculatePerTurnWeight("MAGIC", owner, enemy, control_enemy);
        }

        if ("GRAIN_PER_TURN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            enemyZoo.addPerTurn((int) amount);
            return -calculatePerTurnWeight("ZOO", owner, enemy, control_enemy);
        }


        // Raises the owner's income, scored positive through calculatePerTurnWeight.
        if ("GRAIN_PER_TURN_OWN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
            ownerBricks.addPerTurn((int) amount);
            return calculatePerTurnWeight("BRICK", enemy, owner, control_owner);
        }

        if ("GRAIN_PER_TURN_OWN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
            ownerMagic.addPerTurn((int) amount);
            return calculatePerTurnWeight("MAGIC", enemy, owner, control_owner);
        }

        if ("GRAIN_PER_TURN_OWN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
            ownerZoo.addPerTurn((int) amount);
            return calculatePerTurnWeight("ZOO", enemy, owner, control_owner);
        }







        // Swaps the walls. The score is the owner's wall gain plus the enemy's wall loss. With
        // both baselines and current walls at 5 and 20, the owner rises 5→20 and the enemy falls
        // 20→5: 1.2×15 + 1.2×15 = 36.
        if ("SWITCH_WALL".equalsIgnoreCase(cardEffect.getAction())) {
            int temporary = enemy.getWall();
            enemy.setWall(owner.getWall());
            owner.setWall(temporary);
            return -calculateDamage(owner, control_owner) + calculateDamage(enemy, control_enemy);
        }

        // Swaps incomes. The score is the owner's income change minus the enemy's income change.
        if ("SWITCH_BRICK_PER_TURN".equalsIgnoreCase(cardEffect.getAction())) {
            int temporary = ownerBricks.getPerTurn();
            ownerBricks.setPerTurn(enemyBricks.getPerTurn());
            enemyBricks.setPerTurn(temporary);
            return calculatePerTurnWeight("BRICK", enemy, owner, control_owner) - calculatePerTurnWeight("BRICK", owner, enemy, control_enemy);
        }

        if ("SWITCH_MAGIC_PER_TURN".equalsIgnoreCase(cardEffect.getAction())) {
            int temporary = ownerMagic.getPerTurn();
            ownerMagic.setPerTurn(enemyMagic.getPerTurn());
            enemyMagic.setPerTurn(temporary);
            return calculatePerTurnWeight("MAGIC", enemy, owner, control_owner) - calculatePerTurnWeight("MAGIC", owner, enemy, control_enemy);
        }

        if ("SWITCH_ZOO_PER_TURN".equalsIgnoreCase(cardEffect.getAction())) {
            int temporary = ownerZoo.getPerTurn();
            ownerZoo.setPerTurn(enemyZoo.getPerTurn());
            enemyZoo.setPerTurn(temporary);
            return calculatePerTurnWeight("ZOO", enemy, owner, control_owner) - calculatePerTurnWeight("ZOO", owner, enemy, control_enemy);
        }

        // The loot for each resource is the enemy's current stock measured against control_enemy,
        // times amount.
        if ("STEAL".equalsIgnoreCase(cardEffect.getAction())) {
            float controlMagic = control_enemy.getResource(GameResourceType.MAGIC).getAmount();
            float controlZoo = control_enemy.getResource(GameResourceType.RECRUITS).getAmount();
            float controlBrick = control_enemy.getResource(GameResourceType.BRICKS).getAmount();

            float resourceMagic = controlMagic - enemyMagic.getAmount();
            float resourceZoo = controlZoo - enemyZoo.getAmount();
            float resourceBrick = controlBrick - enemyBricks.getAmount();

            // The absolute value means an enemy gain also yields loot. For example, enemy magic at
            // 14 against a baseline of 20 with amount 1 gives the owner 6 magic.
            ownerMagic.add(Math.round(Math.abs(resourceMagic * amount)));
            ownerZoo.add(Math.round(Math.abs(resourceZoo * amount)));
            ownerBricks.add(Math.round(Math.abs(resourceBrick * amount)));

            return calculateResourceWeight("MAGIC", enemy, owner, control_owner) + calculateResourceWeight("BRICK", enemy, owner, control_owner) + calculateResourceWeight("ZOO", enemy, owner, control_owner);
        }



        // Scores discarding the owner's hand card by card. Each discardable card costs 1, and each
        // card with a total cost of 15 or more that the owner can pay now costs 2.
        // calculateCardResourceIncrease is added for every card.
        if ("DISCARD_OWN".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> ownerCards = owner.getCards();
            for (int i = 0; i < ownerCards.size(); i++) {
                PlayerCard playerCard = ownerCards.get(i);
                Card card = collection.getCardById(playerCard.getCardId());
                if (card.canBeDiscarded()) {
                    weight -= 1;
                }
                if (card.getTotalCost()>=15&&cardCanBeUsed(owner, card)) {
                    weight -= 2;
                }

                weight += calculateCardResourceIncrease(owner, card);

                // Only discardable cards with no action yet are marked. Cards that cannot be
                // discarded still add to the weight above.
                if (playerCard.getAction() == null&&card.canBeDiscarded()) {
                    playerCard.setAction(PlayerCardAction.DISCARD);
                }
            }
            return weight;
        }
        // Marks every discardable enemy card DISCARD, whatever action it already had.
        if ("DISCARD_ENEMY".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> enemyCards = enemy.getCards();
            for (int i = 0; i < enemyCards.size(); i++) {
                PlayerCard playerCard = enemyCards.get(i);
                Card card = collection.getCardById(playerCard.getCardId());
                if (card.canBeDiscarded()) {
                    playerCard.setAction(PlayerCardAction.DISCARD);
                }
            }
            // Weight 3 × amount requires all three of the owner's stocks to be above 22.5
            // (RESOURCE_MIN × 1.5). Otherwise the weight stays 0.
            if (ownerMagic.getAmount() > RESOURCE_MIN * 1.5 && ownerZoo.getAmount() > RESOURCE_MIN * 1.5 & ownerBricks.getAmount() > RESOURCE_MIN * 1.5) {
                weight = amount * 3;
            }

            // After more than 30 recorded moves, this replaces the weight with amount × 1.1,
            // whatever the stocks.
            if (game != null && game.getMoves().size() > 30) {
                weight = amount * 1.1f;
            }
            return weight;
        }

        // Reached when no branch in this chain matched. It returns the helpers' sum, or 0.
        return weight;
    }

    /**
     * True only when the brick, recruit and magic costs are each covered by the current stock.
     */
    private static boolean cardCanBeUsed(PlayerInfo playerInfo, Card card) {
        GameResource bricks = playerInfo.getResource(GameResourceType.BRICKS);
        GameResource magic = playerInfo.getResource(GameResourceType.MAGIC);
        GameResource recruits = playerInfo.getResource(GameResourceType.RECRUITS);

        if (card.getBrick() <= bricks.getAmount() && card.getZoo() <= recruits.getAmount() && card.getMagic() <= magic.getAmount()) {
            return true;
        }
        return false;
    }

    /**
     * Like cardCanBeUsed, but adds one round of income. A cost of 10 bricks with 6 in stock and 4
     * per turn fails now and passes here.
     */
    private static boolean cardCanBeUsedOnNextMove(PlayerInfo playerInfo, Card card) {
        GameResource bricks = playerInfo.getResource(GameResourceType.BRICKS);
        GameResource magic = playerInfo.getResource(GameResourceType.MAGIC);
        GameResource recruits = playerInfo.getResource(GameResourceType.RECRUITS);

        if (card.getBrick() <= bricks.getAmount() + bricks.getPerTurn() && card.getZoo() <= recruits.getAmount() + recruits.getPerTurn() && card.getMagic() <= magic.getAmount() + magic.getPerTurn()) {
            return true;
        }
        return false;
    }

    /**
     * Handles hand and history actions and a few resource actions. a is applyCardEffect's amount.
     * The parameter named cardCount receives the effect count. Unknown actions return 0.
     */
    private static float applySpecialEffects(CardEffect cardEffect, NetworkGame game, PlayerInfo owner, PlayerInfo enemy, PlayerInfo control_owner, PlayerInfo control_enemy, CardsCollection collection, float a, float cardCount) {
        float weight = 0;
        GameResource ownerBricks = owner.getResource(GameResourceType.BRICKS);
        GameResource ownerMagic = owner.getResource(GameResourceType.MAGIC);
        GameResource ownerZoo = owner.getResource(GameResourceType.RECRUITS);


        // Pays one extra round of income: each stock grows by its own per-turn value. All three
        // gains are scored for the owner.
        if ("INCREASE_RESOURCES".equalsIgnoreCase(cardEffect.getAction())) {
            ownerBricks.add(ownerBricks.getPerTurn());
            ownerMagic.add(ownerMagic.getPerTurn());
            ownerZoo.add(ownerZoo.getPerTurn());

            return calculateResourceWeight("ZOO", enemy, owner, control_owner) + calculateResourceWeight("BRICK", enemy, owner, control_owner) + calculateResourceWeight("MAGIC", enemy, owner, control_owner);
        }

        // Flat weight of 3, with no change to either player.
        if ("PLAY_AGAIN".equalsIgnoreCase(cardEffect.getAction())) {
            weight = 3;
            return weight;
        }
        if ("CHANGE".equalsIgnoreCase(cardEffect.getAction())) {
            // The data is split on lowercase 'x': "12x34" discards card id 12 and adds card id 34.
            // Non-integer parts throw NumberFormatException, and a missing second part throws
            // ArrayIndexOutOfBoundsException.
            String[] data = cardEffect.getData().split("x");
            Integer discardCardId = Integer.parseInt(data[0]);
            Integer playCardId = Integer.parseInt(data[1]);
            for (int i = 0; i < owner.getCards().size(); i++) {
                PlayerCard playerCard = owner.getCards().get(i);
                // The loop re-reads the list size, so it also visits the cards it appends. Those
                // cards carry autoAction true and are skipped, so a card that changes into itself
                // is not changed again.
                if (discardCardId.equals(playerCard.getCardId()) && !playerCard.isAutoAction()) {
                    PlayerCard card = new PlayerCard(playCardId, game.getNextCardId());
                    owner.getCards().add(card);
                    playerCard.setAction(PlayerCardAction.DISCARD);
                    card.setAutoAction(true);
                }
            }
            // The exchange is worth 4 only when all three of the owner's stocks are at least 30.
            // Otherwise it is worth 0, even though the cards were changed.
            if (ownerMagic.getAmount() >= RESOURCE_MIN * 2 && ownerZoo.getAmount() >= RESOURCE_MIN * 2 && ownerBricks.getAmount() >= RESOURCE_MIN * 2) {
                weight = 4;
                return weight;
            }
            weight = 0;
            return weight;
        }

        // Looks for a hand card the owner can pay for both now and with next turn's income. If
        // none exists, discarding is worth 20; otherwise 4. Cards already marked with an action
        // are included.
        if ("DISCARD_CARD_FOR_ANOTHER".equalsIgnoreCase(cardEffect.getAction())) {
            boolean possibleToDiscard = false;
            for (int i = 0; i < owner.getCards().size(); i++) {
                PlayerCard playerCard = owner.getCards().get(i);
                Card card = collection.getCardById(playerCard.getCardId());
                if (cardCanBeUsed(owner, card) && cardCanBeUsedOnNextMove(owner, card)) {
                    possibleToDiscard = true;
                }
            }
            if (!possibleToDiscard) {
                return 20;
            }

            return 4;
        }

        if ("GAIN_TOP_LEVEL".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cardToAquire = new ArrayList<PlayerCard>();
            // (int) a serves as the total cost to search for. a = 5 gathers cost-5 cards the owner
            // does not hold, and inHands also counts cards already marked DISCARD.
            List<Card> cards = collection.getCardsByCost((int) a);
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (!inHands(owner, card.getId())) {
                    cardToAquire.add(new PlayerCard(card.getId(), game.getNextCardId()));
                }
            }

            if (!cardToAquire.isEmpty()) {
                Collections.shuffle(cardToAquire);
                owner.getCards().add(cardToAquire.get(0));
                weight = 2;
                // After one random card is added, the weight is 4 if any one stock is at least 15,
                // else 2. No candidate means 0.
                if (ownerMagic.getAmount() >= RESOURCE_MIN || ownerZoo.getAmount() >= RESOURCE_MIN || ownerBricks.getAmount() >= RESOURCE_MIN) {
                    weight = 4;
                }
            } else {
                return 0;
            }
            return weight;
        }

        if ("STEAL_RESOURCE_CARDS".equalsIgnoreCase(cardEffect.getAction())) {
            float maxWeight = 0;
            PlayerCard maxCard = null;
            List<PlayerCard> cards = enemy.getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                Card card = collection.getCardById(playerCard.getCardId());
                if (playerCard.getAction() == null) {
                    float w = getCardResourceWeight(card, owner);
                    // A later card with equal weight replaces an earlier one. Requiring w > 0
                    // leaves maxCard null when no unmarked enemy card has resource value for the
                    // owner.
                    if (w >= maxWeight && w > 0) {
                        maxCard = playerCard;
                        maxWeight = w;
                    }
                }
            }
            if (maxCard != null) {
                // The owner gets a new PlayerCard with a fresh id from the game. The enemy's
                // original stays in its list, marked DISCARD.
                owner.getCards().add(new PlayerCard(maxCard.getCardId(), game.getNextCardId()));
                maxCard.setAction(PlayerCardAction.DISCARD);
            }
            // 4.5 when any income is 3 or less, plus 2 when any stock is 15 or less, plus 1 within
            // the first two recorded moves. These bonuses apply whether or not a card was taken.
            if (ownerMagic.getPerTurn() <= 3 || ownerZoo.getPerTurn() <= 3 || ownerBricks.getPerTurn() <= 3) {
                weight = 2 + 2.5f;
            }
            if (ownerMagic.getAmount() <= RESOURCE_MIN || ownerZoo.getAmount() <= RESOURCE_MIN || ownerBricks.getAmount() <= RESOURCE_MIN) {
                weight += 2;
            }
            if (game != null && game.getMoves().size() <= 2) {
                weight++;
            }
            return weight;
        }


        if ("GAIN".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cardToAquire = new ArrayList<PlayerCard>();
            // Shuffles the list returned by getCards in place before the scan, so the candidates
            // are gathered in random order.
            Collections.shuffle(collection.getCards());
            for (int i = 0; i < collection.getCards().size(); i++) {
                Card card = collection.getCards().get(i);
                if (owner.getAvailable().contains(new Integer(card.getId()))) {
                    // With an uppercase X in data, text ending in "resources" selects cards that
                    // have any of the six GRAIN own-resource effects. Any other text selects cards
                    // whose totem appears inside data. Candidates must also be in
                    // owner.getAvailable().
                    if (cardEffect.getData().contains("X")) {
                        if (cardEffect.getData().endsWith("resources")) {
                            if (card.getEffect("GRAIN_PER_TURN_OWN_MAGIC") != null
                                    || card.getEffect("GRAIN_PER_TURN_OWN_BRICK") != null
                                    || card.getEffect("GRAIN_PER_TURN_OWN_ZOO") != null
                                    || card.getEffect("GRAIN_OWN_MAGIC") != null
                                    || card.getEffect("GRAIN_OWN_BRICK") != null
                                    || card.getEffect("GRAIN_OWN_ZOO") != null) {
                                cardToAquire.add(new PlayerCard(card.getId(), game.getNextCardId()));
                            }
                        } else
                            if (cardEffect.getData().contains(card.getTotem())) {
                                cardToAquire.add(new PlayerCard(card.getId(), game.getNextCardId()));
                        }
                    } else if (card.getId() == (int) a && extractFloat(cardEffect.getData())>0) {
                        cardToAquire.add(new PlayerCard(card.getId(), game.getNextCardId()));
                    }
                }
            }

            if (!cardToAquire.isEmpty()) {
                Collections.shuffle(cardToAquire);
                // The loop runs while i < a, so a = 2.5 allows three cards. Each card is added
                // only while the owner holds fewer than six cards with no action.
                for (int i = 0; i < a; i++) {
                    if (!cardToAquire.isEmpty() && getCardsCountInHand(owner) < CARDS) {
                        if (!cardToAquire.isEmpty()) {
                            owner.getCards().add(cardToAquire.get(0));
                            cardToAquire.remove(0);
                        }
                    }
                }
                // a × 2 when all three stocks are above 30. After 30 moves the bonus adds (1 +
                // moves × 0.1) × a: with 40 moves and a = 2 that is (1 + 4) × 2 = 10.
                if (ownerMagic.getAmount() > RESOURCE_MIN * 2 && ownerZoo.getAmount() > RESOURCE_MIN * 2 && ownerBricks.getAmount() > RESOURCE_MIN * 2) {
                    weight = a * 2;
                }

                if (game != null && game.getMoves().size() > 30) {
                    weight += (1 + game.getMoves().size() * 0.1f) * a;
                }

            } else {
                // No eligible card rejects the move.
                weight = -ABSOLUTE_APPLY;
            }
            return weight;
        }

        if ("SWITCH_CARDS".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> ownerCards = new ArrayList<PlayerCard>();
            List<PlayerCard> enemyCards = new ArrayList<PlayerCard>();
            for (int i = 0; i < owner.getCards().size(); i++) {
                PlayerCard playerCard = owner.getCards().get(i);
                if (playerCard.getAction() == null) {
                    // Each owner card with no action is copied under a new id and marked DISCARD.
                    // The weight gets +1 for each discardable card, −2 for each card costing 15 or
                    // more that the owner can pay now, and calculateCardResourceIncrease.
                    ownerCards.add(new PlayerCard(playerCard.getCardId(), game.getNextCardId()));
                    Card card = collection.getCardById(playerCard.getCardId());
                    if (card.canBeDiscarded()) {
                        weight += 1;
                    }
                    if (card.getTotalCost()>=15&&cardCanBeUsed(owner, card)) {
                        weight -= 2;
                    }

                    weight += calculateCardResourceIncrease(owner, card);

                    playerCard.setAction(PlayerCardAction.DISCARD);
                }
            }


            for (int i = 0; i < enemy.getCards().size(); i++) {
                PlayerCard playerCard = enemy.getCards().get(i);
                if (playerCard.getAction() == null) {
                    // Enemy cards with no action are copied and marked the same way, but do not
                    // change the weight.
                    enemyCards.add(new PlayerCard(playerCard.getCardId(), game.getNextCardId()));
                    playerCard.setAction(PlayerCardAction.DISCARD);
                }
            }


            // The copies go to the other side only after both scans, so the new cards, which have
            // no action, are not swapped back.
            enemy.getCards().addAll(ownerCards);
            owner.getCards().addAll(enemyCards);
            return weight;
        }

        if ("GET_LAST_OWN_PLAYED_CARD".equalsIgnoreCase(cardEffect.getAction())) {
            PlayerCard card = null;
            // i = 1 reads the newest move. The walk stops at the first move owned by this player
            // whose action equals 1, and adds that card under a new id.
            for (int i = 1;i<=game.getMoves().size();i++) {
                PlayerMoveResponse playerMoveResponse = game.getMoves().get(game.getMoves().size() - i);
                if (owner != null && playerMoveResponse != null && playerMoveResponse.getOwner().getId() == owner.getId() && playerMoveResponse.getAction() == 1) {
                    card = new PlayerCard(playerMoveResponse.getCardId(), game.getNextCardId());
                    owner.getCards().add(card);
                    break;
                }
            }

            // No such move in the history rejects the effect.
            if (card == null) {
                weight = -ABSOLUTE_APPLY;
                return weight;
            }


            Card cardObject = collection.getCardById(card.getCardId());

            // The card is simulated only if the owner can pay for it now or with next turn's
            // income. Otherwise the weight stays 0, though the card is already in hand.
            if (cardCanBeUsed(owner, cardObject)||cardCanBeUsedOnNextMove(owner, cardObject)) {
                // GameUtil.applyCard runs on a clone without its latest move. The clone's move
                // list is a separate copy, so removeLast leaves the real game's list unchanged.
                NetworkGame gameHash = cloneGame(game);
                gameHash.getMoves().removeLast();

                weight = GameUtil.applyCard(card, gameHash, collection).getWeight();
            }

            return weight;
        }

        if ("GET_LAST_CARD".equalsIgnoreCase(cardEffect.getAction())) {
            PlayerCard card = null;
            // Copies the card of the latest move, whoever played it, into the owner's hand before
            // deciding its worth.
            if (game != null && !game.getMoves().isEmpty()) {
                PlayerMoveResponse playerMoveResponse = game.getMoves().get(game.getMoves().size() - 1);
                Card lastCard = collection.getCardById(playerMoveResponse.getCardId());
                card = new PlayerCard(playerMoveResponse.getCardId(), game.getNextCardId());
                owner.getCards().add(card);

                if (cardCanBeUsed(owner, lastCard)||cardCanBeUsedOnNextMove(owner, lastCard)) {
                    NetworkGame gameHash = cloneGame(game);
                    gameHash.getMoves().removeLast();

                    weight = GameUtil.applyCard(card, gameHash, collection).getWeight();
                } else {
                    // An unaffordable card is scored by its value as a resource card. Under 5, the
                    // move is rejected.
                    weight = getCardResourceWeight(lastCard, owner);
                    if (weight<5) {
                        weight = -ABSOLUTE_APPLY;
                    }
                }
            } else {
                weight = -ABSOLUTE_APPLY;
            }
            return weight;
        }


        if ("GET_LAST_CARD_RESOURCE".equalsIgnoreCase(cardEffect.getAction())) {
            if (game != null && !game.getMoves().isEmpty()) {
                PlayerMoveResponse playerMoveResponse = game.getMoves().get(game.getMoves().size() - 1);
                // Pays out only when the owner made the latest move. The card's brick, recruit and
                // magic costs × a, truncated, are added to the owner's stocks. A latest move by
                // the other player leaves the weight at 0.
                if (playerMoveResponse.getOwner().getId() == owner.getId()) {
                    Card card = collection.getCardById(playerMoveResponse.getCardId());
                    ownerBricks.add((int) (card.getBrick() * a));
                    ownerZoo.add((int) (card.getZoo() * a));
                    ownerMagic.add((int) (card.getMagic() * a));

                    weight = calculateResourceWeight("MAGIC", enemy, owner, control_owner) + calculateResourceWeight("ZOO", enemy, owner, control_owner) + calculateResourceWeight("BRICK", enemy, owner, control_owner);
                }
            } else {
                weight = -ABSOLUTE_APPLY;
            }
            return weight;
        }

        if ("DISCARD_ATTACK".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cards = owner.getCards();
            // Marks every owner card with no action that is an attack card and can be discarded.
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                if (playerCard.getAction() == null) {
                    Card card = collection.getCardById(playerCard.getCardId());
                    if (card.isAttackCard() && card.canBeDiscarded()) {
                        if (playerCard.getAction() == null) {
                            if (card.canBeDiscarded()) {
                                playerCard.setAction(PlayerCardAction.DISCARD);
                            }
                        }
                    }
                }
            }

            // Weight 3 only when the owner's tower is at or under 20; otherwise 0.
            if (owner.getTower() <= TOWER_MIN) {
                weight = 3;
            }
            return weight;
        }

        if ("DISCARD_ENEMY_ATTACK".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cards = enemy.getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                // Marks every discardable enemy attack card that has no action yet.
                if (playerCard.getAction() == null) {
                    Card card = collection.getCardById(playerCard.getCardId());
                    if (card.isAttackCard() && card.canBeDiscarded()) {
                        if (playerCard.getAction() == null) {
                            if (card.canBeDiscarded()) {
                                playerCard.setAction(PlayerCardAction.DISCARD);
                            }
                        }
                    }
                }
            }

            // An own tower at or under 10 forces the move, a tower from 11 to 20 scores 3, and a
            // higher tower scores 0. The build and play-again branches below use the same scale.
            if (owner.getTower() <= TOWER_CRITICAL) {
                weight = ABSOLUTE_APPLY;
            }
            if (owner.getTower() > TOWER_CRITICAL && owner.getTower() <= TOWER_MIN) {
                weight = 3;
            }
            return weight;
        }

        if ("DISCARD_ENEMY_BUILD".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cards = enemy.getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                if (playerCard.getAction() == null) {
                    Card card = collection.getCardById(playerCard.getCardId());
                    // Marks every discardable enemy build card that has no action yet.
                    if (card.isBuildCard() && card.canBeDiscarded()) {
                        if (playerCard.getAction() == null) {
                            if (card.canBeDiscarded()) {
                                playerCard.setAction(PlayerCardAction.DISCARD);
                            }
                        }
                    }
                }
            }

            if (owner.getTower() <= TOWER_CRITICAL) {
                weight = ABSOLUTE_APPLY;
            }
            if (owner.getTower() > TOWER_CRITICAL && owner.getTower() <= TOWER_MIN) {
                weight = 3;
            }
            return weight;
        }

        if ("DISCARD_ENEMY_PLAYAGAIN".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cards = enemy.getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                if (playerCard.getAction() == null) {
                    Card card = collection.getCardById(playerCard.getCardId());
                    // Targets enemy cards that carry a PLAY_AGAIN effect and can be discarded.
                    if (card.getEffect("PLAY_AGAIN") != null && card.canBeDiscarded()) {
                        if (playerCard.getAction() == null) {
                                playerCard.setAction(PlayerCardAction.DISCARD);
                        }
                    }
                }
            }

            if (owner.getTower() <= TOWER_CRITICAL) {
                weight = ABSOLUTE_APPLY;
            }
            if (owner.getTower() > TOWER_CRITICAL && owner.getTower() <= TOWER_MIN) {
                weight = 3;
            }
            return weight;
        }

        if ("ADD_RESOURCE_MIN".equalsIgnoreCase(cardEffect.getAction())) {
            boolean b = false;
            boolean z = false;
            boolean m = false;

            // b, z and m mark the strict lowest income. b stands for bricks, z for magic and m for
            // recruits, matching the branches at the end.
            if (ownerBricks.getPerTurn() < ownerMagic.getPerTurn() && ownerBricks.getPerTurn() < ownerZoo.getPerTurn()) {
                b = true;
            }

            if (ownerMagic.getPerTurn() < ownerBricks.getPerTurn() && ownerMagic.getPerTurn() < ownerZoo.getPerTurn()) {
                z = true;
            }

            if (ownerZoo.getPerTurn() < ownerMagic.getPerTurn() && ownerZoo.getPerTurn() < ownerBricks.getPerTurn()) {
                m = true;
            }

            // With no strict minimum, each flag stays true unless its resource has the strict
            // highest income. With incomes of bricks 2, magic 2 and recruits 5, b and z stay true
            // and a coin toss picks between them.
            if (!b && !z && !m) {
                double value = Math.random();
                b = ownerBricks.getPerTurn() > ownerMagic.getPerTurn() && ownerBricks.getPerTurn() > ownerZoo.getPerTurn() ? false : true;
                z = ownerMagic.getPerTurn() > ownerBricks.getPerTurn() && ownerMagic.getPerTurn() > ownerZoo.getPerTurn() ? false : true;
                m = ownerZoo.getPerTurn() > ownerBricks.getPerTurn() && ownerZoo.getPerTurn() > ownerMagic.getPerTurn() ? false : true;

                // Only equal incomes leave all three flags set. Math.random then picks bricks
                // below 0.3, magic above 0.3 up to 0.6, and recruits above 0.6.
                if (b && z && m) {//одинаковые
                    b = value < 0.3 ? true : false;
                    z = value > 0.3 && value <= 0.6 ? true : false;
                    m = value > 0.6 ? true : false;
                } else if (b && m) {
                    b = value < 0.5 ? true : false;
                    m = !b;
                } else if (b && z) {
                    b = value < 0.5 ? true : false;
                    z = !b;
                } else if (z && m) {
                    z = value < 0.5 ? true : false;
                    m = !z;
                }
            }


            // Adds (int) a to the one chosen income. The weight stays 0 whichever income is
            // chosen.
            if (b) {
                ownerBricks.addPerTurn((int) a);
            } else if (z) {
                ownerMagic.addPerTurn((int) a);
            } else if (m) {
                ownerZoo.addPerTurn((int) a);
            }
            return weight;
        }


        if ("DISCARD_ENEMY_TOTEM".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cards = enemy.getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                if (playerCard.getAction() == null) {
                    Card card = collection.getCardById(playerCard.getCardId());
                    // data must equal the card's totem, ignoring case, for the card to be marked.
                    if (cardEffect.getData().equalsIgnoreCase(card.getTotem())) {
                        if (playerCard.getAction() == null) {
                            if (card.canBeDiscarded()) {
                                playerCard.setAction(PlayerCardAction.DISCARD);
                            }
                        }
                    }
                }
            }
            // An own tower under 20 forces the move when data is death, recruits, fire or nature.
            // An enemy tower under 20 scores 10 when data is magic or life. data can match only
            // one of these lists.
            if (owner.getTower()<TOWER_MIN && (cardEffect.getData().equalsIgnoreCase("death") || cardEffect.getData().equalsIgnoreCase("recruits") || cardEffect.getData().equalsIgnoreCase("fire") || cardEffect.getData().equalsIgnoreCase("nature"))) {
                weight = ABSOLUTE_APPLY;
            }
            if (enemy.getTower()<TOWER_MIN && (cardEffect.getData().equalsIgnoreCase("magic") || cardEffect.getData().equalsIgnoreCase("life"))) {
                weight = 10;
            }
            return weight;
        }

        if ("DESTROY_CARDS".equalsIgnoreCase(cardEffect.getAction())) {
            int maxCost = 0;
            PlayerCard maxCard = null;
            List<PlayerCard> cards = enemy.getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                Card card = collection.getCardById(playerCard.getCardId());
                // Among discardable enemy cards with no action, the highest total cost wins, with
                // later cards winning ties. maxCost starts at 0, so a card costing 0 still
                // qualifies.
                if (playerCard.getAction() == null&&card.canBeDiscarded()) {
                    int cost = card.getTotalCost();
                    if (cost>=maxCost) {
                        maxCost = cost;
                        maxCard = playerCard;
                    }
                }
            }
            if (maxCard!=null) {
                maxCard.setAction(PlayerCardAction.DISCARD);
            }


            // a × 2 needs all three owner stocks above 22.5. After 30 moves the late-game bonus is
            // added on top.
            if (ownerMagic.getAmount()>RESOURCE_MIN*1.5f&& ownerZoo.getAmount()>RESOURCE_MIN*1.5f && ownerBricks.getAmount()>RESOURCE_MIN*1.5f) {
                weight = a * 2;
            }

            if (game != null&& game.getMoves().size()>30) {
                weight += (1+game.getMoves().size()*0.1f)*a;
            }
            return weight;
        }


        if ("STEAL_CARDS".equalsIgnoreCase(cardEffect.getAction())) {
            int maxCost = 0;
            PlayerCard maxCard = null;
            List<PlayerCard> cards = enemy.getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard playerCard = cards.get(i);
                Card card = collection.getCardById(playerCard.getCardId());
                if (playerCard.getAction() == null&&card.canBeDiscarded()) {
                    int cost = card.getTotalCost();
                    if (cost>=maxCost) {
                        maxCost = cost;
                        maxCard = playerCard;
                    }
                }
            }
            if (maxCard!=null) {
                // Unlike the other card-taking branches, the same PlayerCard object moves from the
                // enemy's list to the owner's and keeps its id.
                enemy.getCards().remove(maxCard);
                owner.getCards().add(maxCard);
            }

            // Same weighting as DESTROY_CARDS, but with the stricter threshold of 30 for each
            // stock.
            if (ownerMagic.getAmount()>RESOURCE_MIN*2&& ownerZoo.getAmount()>RESOURCE_MIN*2 && ownerBricks.getAmount()>RESOURCE_MIN*2) {
                weight = a * 2;
            }

            if (game != null&& game.getMoves().size()>30) {
                weight += (1+game.getMoves().size()*0.1f)*a;
            }
            return weight;
        }

        if ("ENEMY_GAIN".equalsIgnoreCase(cardEffect.getAction())) {
            List<PlayerCard> cardToAquire = new ArrayList<PlayerCard>();
            for (int i = 0; i < collection.getCards().size(); i++) {
                Card card = collection.getCards().get(i);
                // Candidates come from the whole collection, not filtered by getAvailable. A card
                // qualifies if its totem equals data, ignoring case, or its id equals (int) a.
                if (card.getTotem().equalsIgnoreCase(cardEffect.getData())||card.getId()==(int)a) {
                    cardToAquire.add(new PlayerCard(card.getId(), game.getNextCardId()));
                }
            }
            Collections.shuffle(cardToAquire);
            // Adds up to a cards to the enemy's hand, and only while the enemy has fewer than six
            // cards with no action.
            for (int i = 0; i < a; i++) {
                if (!cardToAquire.isEmpty()) {
                    if (getCardsCountInHand(enemy) < CARDS) {
                        enemy.getCards().add(cardToAquire.get(0));
                        cardToAquire.remove(0);
                    }
                }
            }




            // Scored from the owner's stocks with the same late-game bonus as GAIN. This branch
            // has no return of its own and ends at the method's final return.
            if (ownerBricks.getAmount() > RESOURCE_MIN * 2 && ownerMagic.getAmount() > RESOURCE_MIN * 2 && ownerZoo.getAmount() > RESOURCE_MIN * 2) {
                weight = a * 2;
            }

            if (game != null && game.getMoves().size() > 30) {
                weight += (1 + game.getMoves().size() * 0.1f) * a;
            }
        }


        return weight;
    }

    /**
     * Counts cards whose action is null. Cards marked DISCARD stay in the list but no longer count
     * toward the six-card cap.
     */
    private static int getCardsCountInHand(PlayerInfo owner) {
        int count = 0;
        for (int i=0;i<owner.getCards().size();i++) {
            PlayerCard playerCard = owner.getCards().get(i);
            if (playerCard.getAction() == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Copies only the id, owner, enemy and moves into the new game. The players go through
     * clone().
     */
    private static NetworkGame cloneGame(NetworkGame game) {
        NetworkGame gameHash = new NetworkGame(game.getGameId());
        gameHash.setOwner(game.getOwner().clone());
        gameHash.setEnemy(game.getEnemy().clone());
        // A new LinkedList holding the same move objects. Removing from it leaves the source list
        // intact.
        LinkedList<PlayerMoveResponse> playerMoveResponses = new LinkedList<PlayerMoveResponse>(game.getMoves());
        gameHash.setMoves(playerMoveResponses);
        return gameHash;
    }


    /**
     * Handles tower and wall damage. The cardCount parameter holds the effect count and is read
     * only by ATTACK_BY_WALL. Unknown actions return 0, so applyCardEffect's own chain still runs.
     */
    private static float applyAttackEffects(CardEffect cardEffect, NetworkGame game, PlayerInfo owner, PlayerInfo enemy, PlayerInfo control_owner, PlayerInfo control_enemy, CardsCollection collection, float a, float cardCount) {
        float weight = 0;

        if ("ATTACK_BY_WALL".equalsIgnoreCase(cardEffect.getAction())) {

            int wall = owner.getWall();
            float damage;

            // Damage is the owner's wall × the effect count, or the plain wall when that count is
            // 0 or less. A wall of 12 with count 1 deals 12 as NORMAL damage, so the enemy wall
            // absorbs it first. The owner's wall is then emptied.
            damage = cardCount > 0 ? wall * cardCount : wall;
            damagePlayer(Damage.NORMAL, enemy, damage);
            owner.setWall(0);


            // An enemy tower of exactly 0 forces the move. Otherwise the damage counts only while
            // the owner's tower is at least 20, and a lower own tower scores 0.
            if (enemy.getTower() == 0) {
                weight = ABSOLUTE_APPLY;
            } else {
                float currentWeight = calculateDamage(enemy, control_enemy);
                if (owner.getTower() >= TOWER_MIN) {
                    weight = currentWeight;
                }
            }
            return weight;
        }

        if ("ATTACK_OWN".equalsIgnoreCase(cardEffect.getAction())) {
            damagePlayer(Damage.NORMAL, owner, a);
            weight = -calculateDamage(owner, control_owner);
            // An own tower at or below 0 gives twice the negative sentinel.
            if (owner.getTower() <= 0) {  weight = -ABSOLUTE_APPLY * 2; }
            return weight;
        }

        // Damages the enemy by a, scored through calculateDamage. A tower at or below 0 gives the
        // positive sentinel instead.
        if ("ATTACK".equalsIgnoreCase(cardEffect.getAction())) {
            damagePlayer(Damage.NORMAL, enemy, a);
            if (enemy.getTower() <= 0) {
                weight = ABSOLUTE_APPLY;
            } else {
                weight = calculateDamage(enemy, control_enemy);
            }
            return weight;
        }


        if ("ATTACK_BY_LAST_CARD".equalsIgnoreCase(cardEffect.getAction())) {
            if (game != null&&!game.getMoves().isEmpty()) {
                PlayerMoveResponse playerMoveResponse = game.getMoves().getLast();
                // Needs a latest move made by the other player. An own latest move, an empty
                // history or a null game rejects the effect.
                if (owner.getId()==playerMoveResponse.getOwner().getId()) {
                    weight = -ABSOLUTE_APPLY;
                    return weight;
                }
                int difTower = 0;
                int difWall = 0;

                int owner_damage = 0;
                int enemy_damage = 0;

                // The check above guarantees this branch. enemy_damage is (the move's enemy tower
                // − the owner's tower) + (the move's enemy wall − the owner's wall). owner_damage
                // is the same sum using the move's owner and the current enemy.
                if (playerMoveResponse.getOwner().getId()!= owner.getId()) {
                    difTower = playerMoveResponse.getEnemy().getTower() - owner.getTower();
                    difWall = playerMoveResponse.getEnemy().getWall() - owner.getWall();

                    owner_damage = playerMoveResponse.getOwner().getTower() - enemy.getTower();
                    owner_damage += (playerMoveResponse.getOwner().getWall() - enemy.getWall());

                    enemy_damage = (difTower + difWall);
                } else {
                    difTower = playerMoveResponse.getOwner().getTower() - enemy.getTower();
                    difWall = playerMoveResponse.getOwner().getWall() - enemy.getWall();

                    owner_damage = playerMoveResponse.getEnemy().getTower() - owner.getTower();
                    owner_damage += (playerMoveResponse.getEnemy().getWall() - owner.getWall());

                    enemy_damage = (difTower + difWall);
                }
                // Both players take NORMAL damage scaled by a. A negative difference goes to the
                // wall branch of damagePlayer and raises the wall.
                damagePlayer(Damage.NORMAL, owner, a*(owner_damage));
                damagePlayer(Damage.NORMAL, enemy, a*(enemy_damage));

                weight = -calculateDamage(owner, control_owner) + calculateDamage(enemy, control_enemy);
                // A net weight under 20 rejects the move.
                if (weight<20) weight = -ABSOLUTE_APPLY;
            } else {
                weight = -ABSOLUTE_APPLY;
            }
            return weight;
        }


         if ("ATTACK_OWN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
             // A fractional a becomes a share of the current tower: 0.25 of a tower of 40 is 10.
             if ((int) a != a) {
                 a = owner.getTower() * a;//a*x%
             }
             damagePlayer(Damage.TOWER_ONLY, owner, a);
             weight = -calculateDamage(owner, control_owner);
             if (owner.getTower() <= 0) {
                 weight = -ABSOLUTE_APPLY * 2;
             }
             return weight;
         }

         if ("ATTACK_OWN_WALL".equalsIgnoreCase(cardEffect.getAction())) {
             if ((int) a != a) {
                 a = owner.getWall() * a;//a*x%
             }
             damagePlayer(Damage.WALL_ONLY, owner, a);
             return -calculateDamage(owner, control_owner);
         }


         if ("ATTACK_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
             if ((int) a != a) {
                 a = enemy.getTower() * a;//a*x%
             }
             // Tower-only damage bypasses the wall. The result is scored with the tower
             // coefficient of 1.4.
             damagePlayer(Damage.TOWER_ONLY, enemy, a);
             return calculateDamage(enemy, control_enemy);
         }

         if ("ATTACK_WALL".equalsIgnoreCase(cardEffect.getAction())) {
             if ((int) a != a) {
                 a = enemy.getWall() * a;//a*x%
             }
             damagePlayer(Damage.WALL_ONLY, enemy, a);
             return calculateDamage(enemy, control_enemy);
         }


         // Sets the enemy tower directly. calculateDamage is positive when this lowers the tower
         // and negative when it raises it.
         if ("SET_ENEMY_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
             enemy.setTower((int) a);
             return calculateDamage(enemy, control_enemy);
         }

         // Sets the owner's tower directly. The negation makes raising it positive and lowering it
         // negative.
         if ("SET_OWN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
             owner.setTower((int) a);
             weight = calculateDamage(owner, control_owner);
             return -weight;
         }

         return weight;
    }

    /**
     * Derives the multiplier for an effect's count from its data text. data must be non-null, and
     * text with none of the keywords below leaves the multiplier at 1.
     */
    private static float getEffectCount(String data, PlayerInfo owner, PlayerInfo enemy, CardsCollection collection) {
        float a = 1;


        // Any ENEMY in data reads the enemy's values; otherwise the owner's values are read.
        PlayerInfo player = owner;
        if (data.contains("ENEMY")) {
            player = enemy;
        }

        GameResource playerBricks = player.getResource(GameResourceType.BRICKS);
        GameResource playerMagic = player.getResource(GameResourceType.MAGIC);
        GameResource playerZoo = player.getResource(GameResourceType.RECRUITS);

        // BRICK is tested before MAGIC and ZOO, and PER_TURN switches from stock to income.
        // "ENEMY_MAGIC_PER_TURN" reads the enemy's magic income.
        if (data.contains("BRICK")) {
            a = data.contains("PER_TURN") ? playerBricks.getPerTurn() : playerBricks.getAmount();
        } else if (data.contains("MAGIC")) {
            a = data.contains("PER_TURN") ? playerMagic.getPerTurn() : playerMagic.getAmount();
        } else if (data.contains("ZOO")) {
            a = data.contains("PER_TURN") ? playerZoo.getPerTurn() : playerZoo.getAmount();
        } else {
            // The rest of the text after ENEMY_, lowercased, is searched for each enemy card's
            // totem. Starting at 1 and subtracting 1 leaves the plain count: two enemy cards with
            // totem "fire" and data "ENEMY_FIRE" give 1 + 2 − 1 = 2.
            if (data.contains("ENEMY_")) {
                String contains = data.replaceFirst("ENEMY_", "");
                for (int i = 0; i < player.getCards().size(); i++) {
                    PlayerCard playerCard = player.getCards().get(i);
                    Card card = collection.getCardById(playerCard.getCardId());
                    if (contains.toLowerCase().contains(card.getTotem())) {
                        a++;
                    }
                }
                a--;
            }

            // These four keywords overwrite any earlier count. ENEMY_ATTACK_CARDS also contains
            // ENEMY_, so the totem count above is computed and then replaced.
            if (data.contains("ENEMY_ATTACK_CARDS")) {
                a = 0;
                List<PlayerCard> cards = enemy.getCards();
                for (int i = 0; i < cards.size(); i++) {
                    Card card = collection.getCardById(cards.get(i).getCardId());
                    if (card.isAttackCard()) {
                        a++;
                    }
                }
            }

            if (data.contains("OWN_ATTACK_CARDS")) {
                a = 0;
                List<PlayerCard> cards = owner.getCards();
                for (int i = 0; i < cards.size(); i++) {
                    Card card = collection.getCardById(cards.get(i).getCardId());
                    if (card.isAttackCard()) {
                        a++;
                    }
                }
            }

            if (data.contains("ENEMY_BUILD_CARDS")) {
                a = 0;
                List<PlayerCard> cards = enemy.getCards();
                for (int i = 0; i < cards.size(); i++) {
                    Card card = collection.getCardById(cards.get(i).getCardId());
                    if (card.isBuildCard()) {
                        a++;
                    }
                }
            }

            if (data.contains("PLAYER_BUILD_CARDS")) {
                a = 0;
                List<PlayerCard> cards = owner.getCards();
                for (int i = 0; i < cards.size(); i++) {
                    Card card = collection.getCardById(cards.get(i).getCardId());
                    if (card.isBuildCard()) {
                        a++;
                    }
                }
            }

            // OWN_ counts the chosen player's cards by totem, starting from 0. OWN_ATTACK_CARDS is
            // excluded so its attack-card count is kept.
            if (data.contains("OWN_") && !data.contains("OWN_ATTACK_CARDS")) {
                String contains = data.replaceFirst("OWN_", "");
                a = 0;
                for (int i = 0; i < player.getCards().size(); i++) {
                    PlayerCard playerCard = player.getCards().get(i);
                    Card card = collection.getCardById(playerCard.getCardId());
                    if (contains.toLowerCase().contains(card.getTotem())) {
                        a++;
                    }
                }
            }
        }
        return a;
    }

    /**
     * Scores how much a card's own-resource GRAIN effects would help the owner. It is used to pick
     * which enemy card to take and whether an unaffordable last card is worth keeping. Each match
     * assigns a new base value, so the last matching effect sets the base.
     */
    private static float getCardResourceWeight(Card card, PlayerInfo owner) {
        float weight = 0;
        List<CardEffect> cardEffects = card.getEffect();
        GameResource ownerBricks = owner.getResource(GameResourceType.BRICKS);
        GameResource ownerMagic = owner.getResource(GameResourceType.MAGIC);
        GameResource ownerZoo = owner.getResource(GameResourceType.RECRUITS);

        for (int i = 0; i < cardEffects.size(); i++) {
            CardEffect cardEffect = cardEffects.get(i);
            float effectCount = cardEffect.getCount();

            if (cardEffect.getAction().contains("GRAIN_PER_TURN_OWN")) {
                // GRAIN_PER_TURN_OWN_MAGIC with count 2 and magic income 3 gives 2 + 6 = 8. With
                // income 4 the weight stays at 2.
                weight = 2;
                if (cardEffect.getAction().contains("MAGIC") && ownerMagic.getPerTurn()<=3) {
                    weight += effectCount * 3;
                }
                if (cardEffect.getAction().contains("ZOO") && ownerZoo.getPerTurn()<=3) {
                    weight += effectCount * 3;
                }
                if (cardEffect.getAction().contains("BRICK") && ownerBricks.getPerTurn()<=3) {
                    weight += effectCount * 3;
                }

            }

            // GRAIN_PER_TURN_OWN does not contain GRAIN_OWN, so only one of these two blocks can
            // match a given effect. This block sets 1 + count when that stock is 15 or less.
            if (cardEffect.getAction().contains("GRAIN_OWN")) {
                if (cardEffect.getAction().contains("MAGIC") && ownerMagic.getAmount()<=RESOURCE_MIN) {
                    weight = 1 + effectCount * 1;
                }
                if (cardEffect.getAction().contains("ZOO") && ownerZoo.getAmount()<=RESOURCE_MIN) {
                    weight = 1 + effectCount * 1;
                }
                if (cardEffect.getAction().contains("BRICK") && ownerBricks.getAmount()<=RESOURCE_MIN) {
                    weight = 1 + effectCount * 1;
                }
            }
        }
        return weight;
    }

    /**
     * Sums a bonus or penalty over a card's GRAIN resource effects, judged by the owner's own
     * stock and income. DISCARD_OWN and SWITCH_CARDS add it for each card that leaves the hand.
     * Effects on the enemy's resources, such as GRAIN_BRICK, pass the filter below too.
     */
    private static float calculateCardResourceIncrease(PlayerInfo owner, Card card) {
            float weight = 0;
            GameResource ownerBricks = owner.getResource(GameResourceType.BRICKS);
            GameResource ownerMagic = owner.getResource(GameResourceType.MAGIC);
            GameResource ownerZoo = owner.getResource(GameResourceType.RECRUITS);

            ArrayList<CardEffect> effect = card.getEffect();
            for (int x = 0; x < effect.size(); x++) {
                CardEffect cardEffect = effect.get(x);

                // Only actions that contain GRAIN and one of MAGIC, BRICK or ZOO pass; other
                // effects add nothing. For income, 2 or less costs 7 and above 7 costs 1.
                // For amounts, 15 or less adds 2 and above 70 costs 7.
                if (cardEffect.getAction().contains("GRAIN") && (cardEffect.getAction().contains("MAGIC") || cardEffect.getAction().contains("BRICK") || cardEffect.getAction().contains("ZOO"))) {
                    if (cardEffect.getAction().contains("PER_TURN")) {
                        if (cardEffect.getAction().contains("MAGIC")) {
                            if (ownerMagic.getPerTurn()<=2) {
                                weight -= 7;
                            }
                            if (ownerMagic.getPerTurn()>RESOURCE_PER_TURN_MAX) {
                                weight -= 1;
                            }
                        }
                        if (cardEffect.getAction().contains("ZOO")) {
                            if (ownerZoo.getPerTurn()<=2) {
                                weight -= 7;
                            }
                            if (ownerZoo.getPerTurn()>RESOURCE_PER_TURN_MAX) {
                                weight -= 1;
                            }
                        }
                        if (cardEffect.getAction().contains("BRICK")) {
                            if (ownerBricks.getPerTurn()<=2) {
                                weight -= 7;
                            }
                            if (ownerBricks.getPerTurn()>RESOURCE_PER_TURN_MAX) {
                                weight -= 1;
                            }
                        }
                    } else {
                        if (cardEffect.getAction().contains("MAGIC")) {
                            if (ownerMagic.getAmount()<=RESOURCE_MIN) {
                                weight += 2;
                            }
                            if (ownerMagic.getAmount()> RESOURCE_MAX) {
                                weight -= 7;
                            }
                        }
                        if (cardEffect.getAction().contains("ZOO")) {
                            if (ownerZoo.getAmount()<=RESOURCE_MIN) {
                                weight += 2;
                            }
                            if (ownerZoo.getAmount()> RESOURCE_MAX) {
                                weight -= 7;
                            }
                        }
                        if (cardEffect.getAction().contains("BRICK")) {
                            if (ownerBricks.getAmount()<=RESOURCE_MIN) {
                                weight += 2;
                            }
                            if (ownerBricks.getAmount()> RESOURCE_MAX) {
                                weight -= 7;
                            }
                        }
                    }
                }
            }
        return weight;
    }


    // compares the current resources of the second player with the control (pre-move) state
    private static float calculateResourceWeight(String resource, PlayerInfo owner, PlayerInfo enemy, PlayerInfo control_enemy) {
        float enemyCount = 0;
        float ownerCount = 0;
        float ownerCountPerTurn = 0;

        float weight = 0;

        GameResource enemyBricks = enemy.getResource(GameResourceType.BRICKS);
        GameResource enemyMagic = enemy.getResource(GameResourceType.MAGIC);
        GameResource enemyZoo = enemy.getResource(GameResourceType.RECRUITS);

        GameResource controlBricks = control_enemy.getResource(GameResourceType.BRICKS);
        GameResource controlMagic = control_enemy.getResource(GameResourceType.MAGIC);
        GameResource controlZoo = control_enemy.getResource(GameResourceType.RECRUITS);


        if ("brick".equalsIgnoreCase(resource)) {
            enemyCount = enemyBricks.getAmount();
            ownerCount = controlBricks.getAmount();
            ownerCountPerTurn = controlBricks.getPerTurn();
        }
        if ("magic".equalsIgnoreCase(resource)) {
            enemyCount = enemyMagic.getAmount();
            ownerCount = controlMagic.getAmount();
            ownerCountPerTurn = controlMagic.getPerTurn();

        }
        if ("zoo".equalsIgnoreCase(resource)) {
            enemyCount = enemyZoo.getAmount();
            ownerCount = controlZoo.getAmount();
            ownerCountPerTurn = controlZoo.getPerTurn();
        }

        // Callers pass the player whose stock changed as the enemy argument, together with that
        // player's control copy. For owner changes the sign is kept; for enemy changes callers
        // negate it.
        weight = enemyCount - ownerCount;
        if (ownerCount>RESOURCE_MAX) {
            weight = weight/3;
        }
        // An income above 7 replaces the result with half the raw difference, discarding the cut
        // to a third above.
        if (ownerCountPerTurn>RESOURCE_PER_TURN_MAX) {
            weight = (enemyCount - ownerCount)/2;
        }

        // A baseline of 15 or less doubles the result. With a baseline of 10 bricks, a current 16
        // and an income of 3: 6 × 2 = 12.
        if (ownerCount<=RESOURCE_MIN) {
            weight = weight*2;
        }


        return weight;
    }


    // compares the current per-turn income of the second player with the control (pre-move) state
    private static float calculatePerTurnWeight(String resource, PlayerInfo owner, PlayerInfo enemy, PlayerInfo control_enemy) {
        float weight = 0;

        float enemyCount = 0;
        float ownerCount = 0;
        float ownerCountAmount = 0;


        GameResource controlBricks = control_enemy.getResource(GameResourceType.BRICKS);
        GameResource controlMagic = control_enemy.getResource(GameResourceType.MAGIC);
        GameResource controlZoo = control_enemy.getResource(GameResourceType.RECRUITS);

        GameResource enemyBricks = enemy.getResource(GameResourceType.BRICKS);
        GameResource enemyMagic = enemy.getResource(GameResourceType.MAGIC);
        GameResource enemyZoo = enemy.getResource(GameResourceType.RECRUITS);


        if ("brick".equalsIgnoreCase(resource)) {
            enemyCount = enemyBricks.getPerTurn();
            ownerCount = controlBricks.getPerTurn();
            ownerCountAmount = controlBricks.getAmount();
        }

        if ("magic".equalsIgnoreCase(resource)) {
            enemyCount = enemyMagic.getPerTurn();
            ownerCount = controlMagic.getPerTurn();
            ownerCountAmount = controlMagic.getAmount();
        }

        if ("zoo".equalsIgnoreCase(resource)) {
            enemyCount = enemyZoo.getPerTurn();
            ownerCount = controlZoo.getPerTurn();
            ownerCountAmount = controlZoo.getAmount();
        }


        // The difference is current income minus baseline income of the player passed as enemy.
        weight = enemyCount - ownerCount;

        // Doubled unless the rise exceeds 7, so drops and small rises count twice.
        if (!(weight>RESOURCE_PER_TURN_MAX)) {
            weight = weight * 2;
        }

        // Halved when the baseline stock is above 70.
        if (ownerCountAmount>RESOURCE_MAX) {
            weight /= 2;
        }

        // Multiplied by six when the baseline income is 4 or less. With baseline income 3, stock
        // 20 and a new income of 5: 2 × 2 × 6 = 24.
        if (ownerCount<=4) {
            weight = weight * 6;
        }
        return weight;
    }



    /**
     * Scores the given player's losses against its control copy. The result is positive for damage
     * and negative for repairs.
     */
    private static float calculateDamage(PlayerInfo enemy, PlayerInfo control_enemy) {
        // Values below −1 count as 0, and values above getMaxTower or getMaxWall count as that
        // maximum. Building past the maximum therefore earns nothing extra.
        int tower = enemy.getTower() < -1 ? 0 : enemy.getTower();
        int wall = enemy.getWall() < -1 ? 0 : enemy.getWall();

        wall = wall > enemy.getMaxWall() ? enemy.getMaxWall() : wall;
        tower = tower > enemy.getMaxTower() ? enemy.getMaxTower() : tower;

        // For a baseline tower of 30 and wall of 10, with current values 25 and 0: 1.4×5 + 1.2×10
        // = 19.
        float wallDamage = ATTACK_WALL_COEFF * ((float)control_enemy.getWall()-wall);
        float tDamage = ATTACK_COEFF * (control_enemy.getTower()-tower);
        return tDamage+wallDamage;
    }


    /**
     * Applies a to the given player in place. A negative a repairs, which is how the GRAIN_ tower
     * and wall branches build.
     */
    private static void damagePlayer(Damage damageType, PlayerInfo enemy, float a) {
        switch (damageType) {
            case NORMAL: {
                // The wall absorbs first and any excess comes off the tower, which is not clamped.
                // A wall of 5 and a = 8 leave the wall at 0 and the tower 3 lower. The int cast
                // truncates fractional results.
                if (enemy.getWall() < a) {
                    float d = a - enemy.getWall();
                    enemy.setWall(0);
                    enemy.setTower((int)(enemy.getTower()-d));
                } else {
                    enemy.setWall((int)(enemy.getWall()-a));
                }
                break;
            }
            case WALL_ONLY: {
                // Wall-only damage stops at 0, so extra damage does not reach the tower.
                enemy.setWall((int) (enemy.getWall() - a));
                if (enemy.getWall() < 0) {
                    enemy.setWall(0);
                }
                break;
            }
            case TOWER_ONLY: {
                // Tower-only damage ignores the wall and can take the tower below 0.
                enemy.setTower((int)(enemy.getTower()-a));
            break;
            }
            default:
                break;
        }
    }


    /**
     * Decides whether an effect applies by comparing a value read from the owner with one read
     * from the enemy. A null compareType always passes, and an unrecognised one always fails.
     */
    protected static boolean isEffectCanBeApplied(CardEffect cardEffect, PlayerInfo owner, PlayerInfo enemy, CardsCollection collection) {
        String compareType = cardEffect.getCompareType();

        if (compareType == null) {
            return true;
        }

        String arg1 = cardEffect.getCompareArg1();
        String arg2 = cardEffect.getCompareArg2();

        // Both arguments use the same names, so "TOWER" with "TOWER" compares the owner's tower
        // with the enemy's. A null argument or "0" compares against 0.
        float arg1Value = getArgumentValue(owner, arg1, collection);
        float arg2Value = getArgumentValue(enemy, arg2, collection);

        if ("EQUAL".equalsIgnoreCase(compareType) || "=".equalsIgnoreCase(compareType)) {
            return arg1Value == arg2Value;
        }
        if ("NOT_EQUAL".equalsIgnoreCase(compareType) || "!=".equalsIgnoreCase(compareType)) {
            return arg1Value > arg2Value || arg1Value < arg2Value;
        }
        if ("LESS".equalsIgnoreCase(compareType) || "<".equalsIgnoreCase(compareType)) {
            return arg1Value < arg2Value;
        }
        if ("GREAT".equalsIgnoreCase(compareType) || ">".equalsIgnoreCase(compareType)) {
            return arg1Value > arg2Value;
        }
        if ("LESS_EQUAL".equalsIgnoreCase(compareType) || "<=".equalsIgnoreCase(compareType)) {
            return arg1Value <= arg2Value;
        }
        if ("GREAT_EQUAL".equalsIgnoreCase(compareType) || ">=".equalsIgnoreCase(compareType)) {
            return arg1Value >= arg2Value;
        }
        return false;
    }

    /**
     * Reads a named value from one player, counts the player's cards by totem, or parses a number.
     * null, "ZERO" and "0" give 0.
     */
    private static float getArgumentValue(PlayerInfo player, String argument, CardsCollection collection) {
        float returnValue = 0;
        if (argument == null || "ZERO".equalsIgnoreCase(argument) || "0".equalsIgnoreCase(argument)) {
            returnValue = 0;
        } else {
            GameResource bricks = player.getResource(GameResourceType.BRICKS);
            GameResource magic = player.getResource(GameResourceType.MAGIC);
            GameResource zoo = player.getResource(GameResourceType.RECRUITS);


            if ("WALL".equalsIgnoreCase(argument)) {
                returnValue = player.getWall();
            } else if ("TOWER".equalsIgnoreCase(argument)) {
                returnValue = player.getTower();
            } else {
                // Exact names are tested first, then totem words as substrings in the order shown.
                // "MAGIC" alone is the magic stock, while longer text containing MAGIC and no
                // earlier totem word counts magic-totem cards. Text matching nothing is parsed as
                // an integer, and non-numeric text throws NumberFormatException.
                returnValue = "MAGIC_PER_TURN".equalsIgnoreCase(argument)
                        ? magic.getPerTurn() : "ZOO_PER_TURN".equalsIgnoreCase(argument)
                        ? zoo.getPerTurn() : "BRICK_PER_TURN".equalsIgnoreCase(argument)
                        ? bricks.getPerTurn() : "PER_TURN_OWN_MAGIC".equalsIgnoreCase(argument)
                        ? magic.getPerTurn() : "PER_TURN_OWN_ZOO".equalsIgnoreCase(argument)
                        ? zoo.getPerTurn() : "PER_TURN_OWN_BRICK".equalsIgnoreCase(argument)
                        ? bricks.getPerTurn() : "MAGIC".equalsIgnoreCase(argument)
                        ? magic.getAmount() : "ZOO".equalsIgnoreCase(argument)
                        ? zoo.getAmount() : "BRICK".equalsIgnoreCase(argument)
                        ? bricks.getAmount() : argument.contains("DEATH")
                        ? collection.getCardsCountByTotem("death", player) : argument.contains("LIFE")
                        ? collection.getCardsCountByTotem("life", player) : argument.contains("FIRE")
                        ? collection.getCardsCountByTotem("fire", player) : argument.contains("NATURE")
                        ? collection.getCardsCountByTotem("nature", player) : argument.contains("MAGIC")
                        ? collection.getCardsCountByTotem("magic", player) : argument.contains("QUARRY")
                        ? collection.getCardsCountByTotem("quarry", player) : argument.contains("RECRUITS")
                        ? collection.getCardsCountByTotem("recruits", player) : argument.contains("SOUL")
                        ? collection.getCardsCountByTotem("soul", player)
                        : Integer.parseInt(argument);
            }
        }
        return returnValue;
    }


    /**
     * True if any card in the player's list has this card id, including cards already marked
     * DISCARD, because the action is not checked.
     */
    public static boolean inHands(PlayerInfo playerInfo, int i) {
        for (int j = 0; j < playerInfo.getCards().size(); j++) {
            PlayerCard playerCard = playerInfo.getCards().get(j);
            if (playerCard.getCardId()==i) {
                return true;
            }
        }
        return false;
    }
}
