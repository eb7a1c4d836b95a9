/*
 * Loads card definitions from '$'-separated text, then scores and applies card effects during
 * play. parseCards splits the records and hands each one to parseCard, which reads the ';' fields
 * and uses parseCardCost and parseEffects for the cost and effect parts; extractFloat pulls each
 * effect's number out of its data text. applyCardEffect changes the passed player and enemy in
 * place, routing the action through applyAttackEffects, applySpecialEffects and its own branch
 * chain. It returns a weight measured against the clonedPlayer and clonedEnemy snapshots through
 * calculateDamage, calculateResourceWeight and calculatePerTurnWeight, so those snapshots must
 * hold the state from before the change. isEffectCanBeApplied checks an effect's compare
 * condition, while mustDiscard and inHands read the move history and the hands.
 */
package ru.evvalin.archmage.model.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.CardEffect;
import ru.evvalin.archmage.model.Damage;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;

/**
 * All members are static, and RESOURCE_MAX and RESOURCE_MIN are public non-final ints, so a change
 * to them at run time alters every later weighting in the process.
 */
public class CardUtil {
	/**
	 * Above this stockpile a resource gain weighs only a third in calculateResourceWeight and a
	 * production gain is halved in calculatePerTurnWeight; the ATTACK_OWN_* branches use half of
	 * it, 35, to separate a cheap self-loss from a costly one.
	 */
	public static int RESOURCE_MAX = 70;
	/**
	 * At or below this stock a resource change counts double in calculateResourceWeight; several
	 * card effects compare against it, doubled or times 1.5, to decide whether the player can
	 * afford a card-manipulating effect.
	 */
	public static int RESOURCE_MIN = 15;

	/**
	 * A tower below this value multiplies the GRAIN tower weights and makes DISCARD_ENEMY_ATTACK
	 * score ABSOLUTE_APPLY; TOWER_MIN is derived as twice it, giving 20.
	 */
	private static int TOWER_CRITICAL = 10;
	private static int TOWER_MAX = 100;
	private static int TOWER_MIN = TOWER_CRITICAL * 2;

	private static int WALL_MAX = 50;
	private static int WALL_MIN = 10;

	/**
	 * Production above 7 halves resource gains in calculateResourceWeight and costs 1 per
	 * production card in calculateCardResourceIncrease; a production change above 7 is not doubled
	 * in calculatePerTurnWeight.
	 */
	private static int RESOURCE_PER_TURN_MAX = 7;

	/**
	 * Weight per point of tower lost in calculateDamage; ATTACK_WALL_COEFF is the weight per point
	 * of wall lost, so tower damage ranks above wall damage of the same size.
	 */
	private static float ATTACK_COEFF = 1.4f;
	private static float ATTACK_WALL_COEFF = 1.2f;

	/**
	 * Sentinel weight: +ABSOLUTE_APPLY marks an effect that must be chosen, such as a lethal
	 * attack, -ABSOLUTE_APPLY marks one that cannot work or is worthless, and twice the negative
	 * marks losing one's own tower.
	 */
	private static float ABSOLUTE_APPLY = 10000f;
	private static float NORMAL_APPLY = 100f;

	/**
	 * Upper bound on how many moves mustDiscard walks back over.
	 */
	private static final int MAX_HISTORY_VIEW = 10;

	/**
	 * returns one random card from card list
	 */
	public static Card getRandomCard(List<Card> cards) {
		// Shuffles the caller's list in place, so its order changes on every call; an empty list
		// makes get(0) throw IndexOutOfBoundsException.
		Collections.shuffle(cards);

		return cards.get(0);
	}

	/**
	 * return cards with specified totem
	 */
	public static List<Card> getCardsByTotem(List<Card> cards, String totem) {
		ArrayList<Card> result = new ArrayList<Card>();

		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			// Totems match ignoring case and the input order is kept; the returned list is new, so
			// changing it does not touch cards.
			if (card.getTotem().equalsIgnoreCase(totem)) {
				result.add(card);
			}
		}

		return result;
	}

	/**
	 * creates a card from string
	 */
	public static Card parseCard(String line) {
		try {
			// Field order is totem;available;img;id;title;description;cost, followed by one field
			// per effect; a record with fewer than seven fields throws
			// ArrayIndexOutOfBoundsException, which the catch below rewraps.
			String[] cardData = line.split(";");
			int idx = 0;
			String totem = cardData[idx++];
			String available = cardData[idx++];
			String img = cardData[idx++];
			String id = cardData[idx++];
			String title = cardData[idx++];
			String description = cardData[idx++];
			String cost = cardData[idx++];
			// remaining fields are effects: action, data, compareType, compareArg1, compareArg2
			ArrayList<CardEffect> effects = parseEffects(idx, cardData);

			Card card = new Card();
			card.setId(Integer.parseInt(id));
			card.setTotem(totem);
			card.setImage(img);
			// The flag is inverted: "1" in the available field makes the card unavailable, and any
			// other text, including an empty field, makes it available.
			card.setAvailable(!"1".equals(available));
			card.setTitle(title);
			card.setDescription(description);
			card.setEffect(effects);
			// A card needs at least one effect field after the cost; without one this throws, and
			// the catch rewraps the exception with the record.
			if (effects == null || effects.isEmpty()) {
				throw new RuntimeException("effect is null");
			}
			parseCardCost(cost, card);

			return card;
		} catch (Exception e) {
			System.out.println(line);
			throw new RuntimeException("error while card parsing: " + line + " "
					+ e.getMessage());
		}
	}

	/**
	 * parse card cost from string
	 */
	private static void parseCardCost(String cost, Card card) {
		// Cost text is magic,zoo,brick with an optional fourth part stored as cost chars; for
		// example "5,0,3" gives magic 5, zoo 0 and brick 3, and fewer than three parts throws.
		String[] costs = cost.split(",");
		card.setMagic(Integer.parseInt(costs[0]));
		card.setZoo(Integer.parseInt(costs[1]));
		card.setBrick(Integer.parseInt(costs[2]));
		if (costs.length > 3) {
			card.setCostChars(costs[3]);
		}
	}

	/**
	 * parse card effect from strings
	 */
	private static ArrayList<CardEffect> parseEffects(int index,
			String[] effectDatas) {
		ArrayList<CardEffect> effects = new ArrayList<CardEffect>();
		for (int i = index; i < effectDatas.length; i++) {
			CardEffect effect = new CardEffect();
			// Each effect field is comma-separated: with up to three parts only action and data
			// are read, and with more than three it reads five parts, namely action, data, compare
			// type and both compare arguments; a field with no comma throws at index 1.
			String[] effectData = effectDatas[i].split(",");

			effect.setAction(effectData[0]);
			if (effectData.length > 3) {
				effect.setData(effectData[1]);
				// The effect count is the number found in its data text, so data "5" gives count 5
				// and data with no digits gives 0.
				effect.setCount(extractFloat(effectData[1]));

				effect.setCompareType(effectData[2]);
				effect.setCompareArg1(effectData[3]);
				effect.setCompareArg2(effectData[4]);
			} else {
				effect.setData(effectData[1]);
				effect.setCount(extractFloat(effectData[1]));
			}

			effects.add(effect);
		}
		return effects;
	}

	/**
	 * finds number in string, keeping only digits, '-' and '.'
	 */
	public static float extractFloat(String s) {
		int charsCount = s.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < charsCount; i++) {
			char ch = s.charAt(i);
			// Every character other than a digit, '-' or '.' is dropped and the rest is joined, so
			// "12x34" becomes 1234 and "-3 walls" becomes -3; if the kept characters do not form a
			// number, as with "1-2", Float.parseFloat throws NumberFormatException.
			if (ch == '-' || ch == '.' || ch == '0' || ch == '1' || ch == '2'
					|| ch == '3' || ch == '4' || ch == '5' || ch == '6'
					|| ch == '7' || ch == '8' || ch == '9') {
				sb.append(ch);
			}
		}
		float result = 0;
		if (sb.length() > 0) {
			// Float.parseFloat accepts a trailing float suffix, so the appended "f" leaves the
			// value unchanged; a string with no kept characters returns 0.
			result = Float.parseFloat(sb.toString() + "f");
		}
		return result;
	}

	/**
	 * Используется при парсинге файла локализации карт, в отличие от
	 * parseCards(String data), он читает только изображения, заголовки и
	 * описания и записывает их в соответствующие карты в cardCollection.
	 */
	public static void readCardsLocalization(CardsCollection cards, String data) {
		// Uses the same record format as parseCards, with '$' between records and '#' for comment
		// lines; there is no catch per record here, so a short record or a non-numeric id stops
		// the whole pass with an exception.
		String[] lines = data.split("\\$");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (!line.startsWith("#") && line.length() > 0) {
				String[] cardData = line.split(";");
				String img = cardData[2];
				String id = cardData[3];
				String title = cardData[4];
				String desc = cardData[5];
				// Ids not found in the collection are ignored, and an empty image field keeps the
				// image set when the card was parsed.
				Card card = cards.getCardById(Integer.parseInt(id));
				if (card != null) {
					card.setTitle(title);
					card.setDescription(desc);
					if (img != null && img.length() > 0) {
						card.setImage(img);
					}
				}
			}
		}
	}

	/**
	 * parses cards from string, string composed in file with cards
	 */
	public static ArrayList<Card> parseCards(String data) {
		ArrayList<Card> cards = new ArrayList<Card>();
		// The '$' is escaped because String.split takes a regular expression; each record is
		// trimmed, and blank records and those starting with '#' are skipped.
		String[] lines = data.split("\\$");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (!line.startsWith("#") && line.length() > 0) {
				// A failing record is reported through its stack trace and skipped, so one bad
				// line does not stop the remaining cards from loading.
				try {
					Card card = parseCard(line);
					if (card != null) {
						cards.add(card);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cards;
	}

	/**
	 * checks if {@link Player} has to discard one extra card
	 */
	public static boolean mustDiscard(Game game, CardsCollection cards) {
		boolean result = false;
		List<GameMove> moveList = game.getMove();
		if (!moveList.isEmpty()) {
			int steps = 0;
			// Walks backwards from the newest move; steps is the distance from the end, 1 for the
			// latest move.
			for (int i = moveList.size() - 1; i >= 0 && i >= moveList.size()
					- MAX_HISTORY_VIEW; i--) {
				steps++;
				GameMove gameMove = moveList.get(i);
				// The fifth step returns false, so only the four newest moves are ever inspected,
				// well before the MAX_HISTORY_VIEW bound is reached.
				if (steps > 4) {
					return result;
				}
				// Only applied moves count, and their card id must resolve in cards because the
				// result of getCardById is used directly.
				if (gameMove.isApplied()) {
					int cardId = gameMove.getCardId();
					CardEffect effect = cards.getCardById(cardId).getEffect(
							"DISCARD_CARD_FOR_ANOTHER");
					// A card with a DISCARD_CARD_FOR_ANOTHER count of n forces a discard while it
					// lies within the last n moves: with count 2, a move one or two steps back
					// returns true, but three steps back does not.
					if (effect != null && ((int) effect.getCount()) >= steps) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * applies a card effect to the players and returns the weight of the
	 * result
	 */
	protected static float applyCardEffect(CardEffect cardEffect, Game game,
			Player player, Player enemy, Player clonedPlayer,
			Player clonedEnemy, CardsCollection cards) throws Exception {
		float result = 0;
		// The effect's data text picks a multiplier: a resource, a production, a count of totem
		// cards, or 1 if none is named. The effect count is scaled by it, so count 0.5 with data
		// naming BRICK and a player holding 20 bricks gives affectCount 10.
		float count = getEffectCount(cardEffect.getData(), player, enemy,
				cards);
		float affectCount = cardEffect.getCount();

		// calculate effect count
		affectCount *= count;
		// The action names handled by applyAttackEffects, applySpecialEffects and the chain below
		// do not overlap and are matched exactly, ignoring case, so at most one handler changes
		// state; an unknown action changes nothing and scores 0. Chain branches assign result
		// rather than add to it, and no helper sum is lost because the helpers return 0 for chain
		// actions.
		result += applyAttackEffects(cardEffect, game, player, enemy,
				clonedPlayer, clonedEnemy, cards, affectCount, count);
		result += applySpecialEffects(cardEffect, game, player, enemy,
				clonedPlayer, clonedEnemy, cards, affectCount, count);
		if ("ENEMY_BRICK_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect
				.getAction())) {
			// Weights are taken from the acting player's side: an enemy gain is negated and the
			// player's own gain counts positive; the resource and per-turn helpers measure only
			// the change between their third and fourth arguments.
			enemy.setBrickPT(player.getBrickPT());
			result = -calculatePerTurnWeight("BRICK", player, enemy, clonedEnemy);
		} else if ("ENEMY_MAGIC_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect
				.getAction())) {
			enemy.setMagicPT(player.getMagicPT());
			result = -calculatePerTurnWeight("MAGIC", player, enemy,
					clonedEnemy);
		} else if ("ENEMY_ZOO_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect
				.getAction())) {
			enemy.setZooPT(player.getZooPT());
			result = -calculatePerTurnWeight("ZOO", player, enemy, clonedEnemy);
		} else if ("BRICK_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect
				.getAction())) {
			player.setBrickPT(enemy.getBrickPT());
			// Copying the enemy's production to the player is weighted 1.5 times the player's
			// gain, which turns negative when the enemy produced less.
			result = 1.5f * calculatePerTurnWeight("BRICK", enemy, player,
					clonedPlayer);
		} else if ("MAGIC_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect
				.getAction())) {
			player.setMagicPT(enemy.getMagicPT());
			result = 1.5f * calculatePerTurnWeight("MAGIC", enemy, player,
					clonedPlayer);
		} else if ("ZOO_PER_TURN_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			player.setZooPT(enemy.getZooPT());
			result = 1.5f * calculatePerTurnWeight("ZOO", enemy, player,
					clonedPlayer);
		} else if ("WALL_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			// The wall is set to the enemy's wall times affectCount, truncated: an enemy wall of
			// 30 with affectCount 1 lifts a wall of 10 to 30 and scores the raw difference of 20,
			// without the wall coefficient; TOWER_EQUAL scores 1.5 times the tower difference.
			player.setWall((int) (enemy.getWall() * affectCount));
			result = player.getWall() - clonedPlayer.getWall();
		} else if ("TOWER_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			player.setTower((int) (enemy.getTower() * affectCount));
			result = 1.5f * (player.getTower() - clonedPlayer.getTower());
		} else if ("BRICK_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			player.setBrick((int) (enemy.getBrick() * affectCount));
			result = calculateResourceWeight("BRICK", enemy, player,
					clonedPlayer);
		} else if ("ZOO_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			player.setZoo((int) (enemy.getZoo() * affectCount));
			result = calculateResourceWeight("ZOO", enemy, player, clonedPlayer);
		} else if ("MAGIC_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			player.setMagic((int) (enemy.getMagic() * affectCount));
			result = calculateResourceWeight("MAGIC", enemy, player,
					clonedPlayer);
		} else if ("ENEMY_BRICK_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			enemy.setBrick((int) (player.getBrick() * affectCount));
			result = -calculateResourceWeight("BRICK", player, enemy,
					clonedEnemy);
		} else if ("ENEMY_MAGIC_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			enemy.setMagic((int) (player.getMagic() * affectCount));
			result = -calculateResourceWeight("MAGIC", player, enemy,
					clonedEnemy);
		} else if ("ENEMY_ZOO_EQUAL".equalsIgnoreCase(cardEffect.getAction())) {
			enemy.setZoo((int) (player.getZoo() * affectCount));
			result = -calculateResourceWeight("ZOO", player, enemy, clonedEnemy);
		} else if ("ATTACK_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
			// The enemy's stock is cut by the truncated amount and floored at 0; the weight is the
			// negated enemy change, so a loss scores positive.
			enemy.setBrick(enemy.getBrick() - (int) affectCount);
			if (enemy.getBrick() < 0) {
				enemy.setBrick(0);
			}
			result = -calculateResourceWeight("BRICK", player, enemy,
			clonedEnemy);
		} else if ("ATTACK_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
			enemy.setMagic(enemy.getMagic() - (int) affectCount);
			if (enemy.getMagic() < 0) {
				enemy.setMagic(0);
			}
			result = -calculateResourceWeight("MAGIC", player, enemy,
			clonedEnemy);
		} else if ("ATTACK_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
			enemy.setZoo(enemy.getZoo() - (int) affectCount);
			if (enemy.getZoo() < 0) {
				enemy.setZoo(0);
			}
			result = -calculateResourceWeight("ZOO", player, enemy,
			clonedEnemy);
		} else if ("ATTACK_OWN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {
			player.setBrick(player.getBrick() - (int) affectCount);
			if (player.getBrick() < 0) {
				player.setBrick(0);
			}
			// A self-loss that leaves the stock under RESOURCE_MAX / 2, which is 35 by integer
			// division, counts 1.1 times its negative weight; above that it counts only a third.
			if (player.getBrick() < RESOURCE_MAX / 2) {
				result = calculateResourceWeight("BRICK", enemy, player,
						clonedPlayer) * 1.1f;
			} else {
				result = calculateResourceWeight("BRICK", enemy, player,
						clonedPlayer) / 3;
			}
		} else if ("ATTACK_OWN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {
			player.setMagic(player.getMagic() - (int) affectCount);
			if (player.getMagic() < 0) {
				player.setMagic(0);
			}
			if (player.getMagic() < RESOURCE_MAX / 2) {
				result = calculateResourceWeight("MAGIC", enemy, player,
						clonedPlayer) * 1.1f;
			} else {
				result = calculateResourceWeight("MAGIC", enemy, player,
						clonedPlayer) / 3;
			}
		} else if ("ATTACK_OWN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
			player.setZoo(player.getZoo() - (int) affectCount);
			if (player.getZoo() < 0) {
				player.setZoo(0);
			}
			if (player.getZoo() < RESOURCE_MAX / 2) {
				result = calculateResourceWeight("ZOO", enemy, player,
						clonedPlayer) * 1.1f;
			} else {
				result = calculateResourceWeight("ZOO", enemy, player,
						clonedPlayer) / 3;
			}
		} else if ("ATTACK_PER_TURN_BRICK".equalsIgnoreCase(cardEffect
				.getAction())) {
			// Production attacks floor the value at 1. An attack of 5 on production 3 leaves 1:
			// the change of -2 doubles to -4, is multiplied by 6 because the old production was at
			// most 4, and is negated to 24 when the enemy held no more than 70 of that resource.
			enemy.setBrickPT(enemy.getBrickPT() - (int) affectCount);
			if (enemy.getBrickPT() < 1) {
				enemy.setBrickPT(1);
			}
			result = -calculatePerTurnWeight("BRICK", player, enemy,
			clonedEnemy);
		} else if ("ATTACK_PER_TURN_MAGIC".equalsIgnoreCase(cardEffect
				.getAction())) {
			enemy.setMagicPT(enemy.getMagicPT() - (int) affectCount);
			if (enemy.getMagicPT() < 1) {
				enemy.setMagicPT(1);
			}
			result = -calculatePerTurnWeight("MAGIC", player, enemy,
			clonedEnemy);
		} else if ("ATTACK_PER_TURN_ZOO".equalsIgnoreCase(cardEffect
				.getAction())) {
			enemy.setZooPT(enemy.getZooPT() - (int) affectCount);
			if (enemy.getZooPT() < 1) {
				enemy.setZooPT(1);
			}
			result = -calculatePerTurnWeight("ZOO", player, enemy,
			clonedEnemy);
		} else if ("ATTACK_PER_TURN_OWN_BRICK".equalsIgnoreCase(cardEffect
				.getAction())) {
			player.setBrickPT(player.getBrickPT() - (int) affectCount);
			if (player.getBrickPT() < 1) {
				player.setBrickPT(1);
			}
			result = calculatePerTurnWeight("BRICK", enemy, player,
					clonedPlayer);
		} else if ("ATTACK_PER_TURN_OWN_MAGIC".equalsIgnoreCase(cardEffect
				.getAction())) {
			player.setMagicPT(player.getMagicPT() - (int) affectCount);
			if (player.getMagicPT() < 1) {
				player.setMagicPT(1);
			}
			result = calculatePerTurnWeight("MAGIC", enemy, player,
					clonedPlayer);
		} else if ("ATTACK_PER_TURN_OWN_ZOO".equalsIgnoreCase(cardEffect
				.getAction())) {
			player.setZooPT(player.getZooPT() - (int) affectCount);
			if (player.getZooPT() < 1) {
				player.setZooPT(1);
			}
			result = calculatePerTurnWeight("ZOO", enemy, player, clonedPlayer);
		} else if ("GRAIN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {

			// A fractional affectCount is a share of the current value, so 0.5 against an enemy
			// tower of 40 becomes 20, while a whole number is used as it is; passing the negated
			// amount makes damagePlayer raise the tower instead of lowering it.
			if ((int) affectCount != affectCount) {
				affectCount *= enemy.getTower();
			}

			damagePlayer(Damage.TOWER_ONLY, enemy, -affectCount);
			// The enemy's gain gives a negative calculateDamage, and the multipliers enlarge that
			// penalty when the enemy tower is still under 10 (twice) or under 20 (1.5 times) after
			// growing.
			result = calculateDamage(enemy, clonedEnemy);
			if (enemy.getTower() < TOWER_CRITICAL) {
				result *= 2;
			} else if (enemy.getTower() < TOWER_MIN) {
				result *= 1.5f;
			}
		} else if ("GRAIN_WALL".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= enemy.getWall();
			}

			damagePlayer(Damage.WALL_ONLY, enemy, -affectCount);
			result = calculateDamage(enemy, clonedEnemy);
		} else if ("GRAIN_OWN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= player.getTower();
			}

			damagePlayer(Damage.TOWER_ONLY, player, -affectCount);
			// The player's own tower gain becomes a positive weight, raised by 30 percent; the 4
			// and 2 multipliers test the enemy's tower, not the player's.
			result = -calculateDamage(player, clonedPlayer) * 1.3f;
			if (enemy.getTower() < TOWER_CRITICAL) {
				result *= 4;
			} else if (enemy.getTower() < TOWER_MIN) {
				result *= 2f;
			}
		} else if ("GRAIN_OWN_WALL".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= player.getWall();
			}

			damagePlayer(Damage.WALL_ONLY, player, -affectCount);
			result = -calculateDamage(player, clonedPlayer) * 1.2f;
		} else if ("GRAIN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= enemy.getBrick();
			}

			// Stocks are not floored in the GRAIN resource branches; the truncated amount is
			// simply added.
			enemy.setBrick(enemy.getBrick() + (int) affectCount);
			result = -calculateResourceWeight("BRICK", player, enemy,
			clonedEnemy);
		} else if ("GRAIN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= enemy.getMagic();
			}

			enemy.setMagic(enemy.getMagic() + (int) affectCount);
			result = -calculateResourceWeight("MAGIC", player, enemy,
			clonedEnemy);
		} else if ("GRAIN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= enemy.getZoo();
			}

			enemy.setZoo(enemy.getZoo() + (int) affectCount);
			result = -calculateResourceWeight("ZOO", player, enemy, clonedEnemy);
		} else if ("GRAIN_OWN_BRICK".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= player.getBrick();
			}

			player.setBrick(player.getBrick() + (int) affectCount);
			result = calculateResourceWeight("BRICK", enemy, player,
					clonedPlayer);
		} else if ("GRAIN_OWN_MAGIC".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= player.getMagic();
			}

			player.setMagic(player.getMagic() + (int) affectCount);
			result = calculateResourceWeight("MAGIC", enemy, player,
					clonedPlayer);
		} else if ("GRAIN_OWN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {

			if ((int) affectCount != affectCount) {
				affectCount *= player.getZoo();
			}

			player.setZoo(player.getZoo() + (int) affectCount);
			result = calculateResourceWeight("ZOO", enemy, player, clonedPlayer);
		} else if ("GRAIN_PER_TURN_BRICK".equalsIgnoreCase(cardEffect
				.getAction())) {
			enemy.setBrickPT(enemy.getBrickPT() + (int) affectCount);
			if (enemy.getBrickPT() < 1) {
				enemy.setBrickPT(1);
			}
			result = -calculatePerTurnWeight("BRICK", player, enemy,
			clonedEnemy);
		} else if ("GRAIN_PER_TURN_MAGIC".equalsIgnoreCase(cardEffect
				.getAction())) {
			enemy.setMagicPT(enemy.getMagicPT() + (int) affectCount);
			if (enemy.getMagicPT() < 1) {
				enemy.setMagicPT(1);
			}
			result = -calculatePerTurnWeight("MAGIC", player, enemy,
			clonedEnemy);
		} else if ("GRAIN_PER_TURN_ZOO".equalsIgnoreCase(cardEffect.getAction())) {
			enemy.setZooPT(enemy.getZooPT() + (int) affectCount);
			if (enemy.getZooPT() < 1) {
				enemy.setZooPT(1);
			}
			result = -calculatePerTurnWeight("ZOO", player, enemy,
			clonedEnemy);
		} else if ("GRAIN_PER_TURN_OWN_BRICK"
				.equalsIgnoreCase(cardEffect.getAction())) {
			player.setBrickPT(player.getBrickPT() + (int) affectCount);
			// Here the weight is taken before the floor of 1 is applied, so it reflects the
			// unfloored production; the other GRAIN_PER_TURN branches floor first.
			result = calculatePerTurnWeight("BRICK", enemy, player,
					clonedPlayer);
			if (player.getBrickPT() < 1) {
				player.setBrickPT(1);
			}
		} else if ("GRAIN_PER_TURN_OWN_MAGIC".equalsIgnoreCase(cardEffect
				.getAction())) {
			player.setMagicPT(player.getMagicPT() + (int) affectCount);
			if (player.getMagicPT() < 1) {
				player.setMagicPT(1);
			}
			result = calculatePerTurnWeight("MAGIC", enemy, player,
					clonedPlayer);
		} else if ("GRAIN_PER_TURN_OWN_ZOO".equalsIgnoreCase(cardEffect
				.getAction())) {
			player.setZooPT(player.getZooPT() + (int) affectCount);
			if (player.getZooPT() < 1) {
				player.setZooPT(1);
			}
			result = calculatePerTurnWeight("ZOO", enemy, player, clonedPlayer);
		} else if ("SWITCH_WALL".equalsIgnoreCase(cardEffect.getAction())) {
			// Walls are swapped and both sides count with the wall coefficient: a player wall of 5
			// and an enemy wall of 20 give 18 for the player's gain plus 18 for the enemy's loss,
			// 36 in all.
			int enemyWall = enemy.getWall();
			int playerWall = player.getWall();

			enemy.setWall(playerWall);
			player.setWall(enemyWall);

			result = -calculateDamage(player, clonedPlayer)
					+ calculateDamage(enemy, clonedEnemy);
		} else if ("SWITCH_BRICK_PER_TURN".equalsIgnoreCase(cardEffect.getAction())) {
			int enemyCount = enemy.getBrickPT();
			int playerCount = player.getBrickPT();

			enemy.setBrickPT(playerCount);
			player.setBrickPT(enemyCount);

			// The score is the player's production gain minus the enemy's, each taken through
			// calculatePerTurnWeight.
			result = calculatePerTurnWeight("BRICK", enemy, player, clonedPlayer)-
						calculatePerTurnWeight("BRICK",player, enemy, clonedEnemy);
		} else if ("SWITCH_MAGIC_PER_TURN".equalsIgnoreCase(cardEffect.getAction())) {
			int enemyCount = enemy.getMagicPT();
			int playerCount = player.getMagicPT();

			enemy.setMagicPT(playerCount);
			player.setMagicPT(enemyCount);

			result = calculatePerTurnWeight("MAGIC", enemy, player, clonedPlayer)-
						calculatePerTurnWeight("MAGIC",player, enemy, clonedEnemy);
		} else if ("SWITCH_ZOO_PER_TURN".equalsIgnoreCase(cardEffect.getAction())) {
			int enemyCount = enemy.getZooPT();
			int playerCount = player.getZooPT();

			enemy.setZooPT(playerCount);
			player.setZooPT(enemyCount);

			result = calculatePerTurnWeight("ZOO", enemy, player, clonedPlayer)-
						calculatePerTurnWeight("ZOO",player, enemy, clonedEnemy);
		} else if ("STEAL".equalsIgnoreCase(cardEffect.getAction())) {
			// The stolen amounts are what the enemy has lost against clonedEnemy so far, scaled by
			// affectCount and rounded: enemy magic down from 20 to 12 with affectCount 0.5 gives
			// the player 4. Math.abs also turns an enemy gain into a player gain, and with no
			// change nothing is added.
			float gems = clonedEnemy.getMagic() - enemy.getMagic();
			float zoo = clonedEnemy.getZoo() - enemy.getZoo();
			float brick = clonedEnemy.getBrick() - enemy.getBrick();

			player.setMagic(player.getMagic()
					+ Math.round(Math.abs(gems * affectCount)));
			player.setZoo(player.getZoo()
					+ Math.round(Math.abs(zoo * affectCount)));
			player.setBrick(player.getBrick()
					+ Math.round(Math.abs(brick * affectCount)));

			result = calculateResourceWeight("MAGIC", enemy, player,
					clonedPlayer)
					+ calculateResourceWeight("BRICK", enemy, player,
							clonedPlayer)
					+ calculateResourceWeight("ZOO", enemy, player, clonedPlayer);
		} else if ("DISCARD_OWN".equalsIgnoreCase(cardEffect.getAction())) {
			// Scores discarding the player's own hand: each discardable card costs 1, each usable
			// card with a total cost of at least 15 costs 2, and calculateCardResourceIncrease
			// adds its bonus or penalty; every card is scored, but only cards with no pending
			// action are marked DISCARD.
			List<PlayerCard> playerCardList = player.getCards();
			for (int i = 0; i < playerCardList.size(); i++) {
				PlayerCard playerCard = playerCardList.get(i);
				Card card = cards.getCardById(playerCard.getCardId());

				if (card.canBeDiscarded()) {
					result -= 1;
				}
				if (card.getTotalCost() >= 15 && player.cardCanBeUsed(card)) {
					result -= 2;
				}
				result += calculateCardResourceIncrease(player, card);
				if (playerCard.getAction() == null && card.canBeDiscarded()) {
					playerCard.setAction(PlayerCardAction.DISCARD);
				}
			}
		} else if ("DISCARD_ENEMY".equalsIgnoreCase(cardEffect.getAction())) {
			// Every discardable enemy card is marked DISCARD, whatever action it already has; the
			// score of 3*affectCount needs all three player resources above 22.5, and after more
			// than 30 moves it is replaced by 1.1*affectCount.
			List<PlayerCard> enemyCardList = enemy.getCards();
			for (int i = 0; i < enemyCardList.size(); i++) {
				PlayerCard playerCard = enemyCardList.get(i);
				Card card = cards.getCardById(playerCard.getCardId());
				if (card.canBeDiscarded()) {
					playerCard.setAction(PlayerCardAction.DISCARD);
				}
			}
			if (player.getMagic() > 1.5f * RESOURCE_MIN
					&& player.getZoo() > 1.5f * RESOURCE_MIN
					&& player.getBrick() > 1.5f * RESOURCE_MIN) {
				result = 3 * affectCount;
			}

			if (game != null && game.getMove() != null
					&& game.getMove().size() > 30) {
				result = 1.1f * affectCount;
			}
		}

		return result;
	}

	/**
	 * Handles the hand, history and card-copy actions and returns 0 for any action it does not
	 * know, which applyCardEffect relies on when it adds this result.
	 */
	private static float applySpecialEffects(CardEffect cardEffect, Game game,
			Player player, Player enemy, Player clonedPlayer,
			Player clonedEnemy, CardsCollection cards, float affectCount,
			float count) throws Exception {
		float result = 0;
		if ("INCREASE_RESOURCES".equalsIgnoreCase(cardEffect.getAction())) {

			// One extra turn of production is added at once, and each resource's gain is weighted
			// on its own.
			player.setBrick(player.getBrick() + player.getBrickPT());
			player.setMagic(player.getMagic() + player.getMagicPT());
			player.setZoo(player.getZoo() + player.getZooPT());

			result = calculateResourceWeight("ZOO", enemy, player, clonedPlayer)
					+ calculateResourceWeight("BRICK", enemy, player,
							clonedPlayer)
					+ calculateResourceWeight("MAGIC", enemy, player,
							clonedPlayer);

		} else if ("PLAY_AGAIN".equalsIgnoreCase(cardEffect.getAction())) {

			// A fixed weight, with no change of state.
			result = 3;

		} else if ("CHANGE".equalsIgnoreCase(cardEffect.getAction())) {

			// Data holds two card ids joined by a lowercase x, such as "12x34": every card in the
			// player's hand with the first id that was not itself added automatically gets a new
			// card with the second id, and the original is marked DISCARD.
			String[] cardsForReverse = cardEffect.getData().split("x");
			Integer src = Integer.parseInt(cardsForReverse[0]);
			Integer dst = Integer.parseInt(cardsForReverse[1]);

			for (int i = 0; i < player.getCards().size(); i++) {
				PlayerCard card = player.getCards().get(i);
				if (card.getCardId() == src && !card.isAutoAction()) {
					PlayerCard playerCard = new PlayerCard(dst,
							game.getNextCardId());
					player.getCards().add(playerCard);
					card.setAction(PlayerCardAction.DISCARD);
					// Added cards are flagged autoAction, and the loop reads the list size on each
					// pass, so the new cards are visited; the flag keeps them from being changed
					// again when both ids are the same.
					playerCard.setAutoAction(true);
				}
			}

			// Weight 4 only when magic and zoo are at least 30 and brick is at least 15.
			if (player.getMagic() >= RESOURCE_MIN * 2
					&& player.getZoo() >= RESOURCE_MIN * 2
					&& player.getBrick() >= RESOURCE_MIN) {
				result = 4;
			} else {
				result = 0;
			}

		} else if ("DISCARD_CARD_FOR_ANOTHER".equalsIgnoreCase(cardEffect
				.getAction())) {
			// во избежание зацикливания проверяем можно ли потом использовать
			// карту из
			// списка
			boolean canMove = false;
			for (int i = 0; i < player.getCards().size(); i++) {
				Card card = cards.getCardById(player.getCards().get(i)
						.getCardId());
				if (player.cardCanBeUsed(card)
						&& player.cardCanBeUsedOnNextMove(card)) {
					canMove = true;
				}
			}
			// Weight 4 when some card in hand can be played both now and on the next move, and 20
			// when none can.
			result = canMove ? 4 : 20;
		} else if ("GAIN_TOP_LEVEL".equalsIgnoreCase(cardEffect.getAction())) {
			List<PlayerCard> forAdd = new ArrayList<PlayerCard>();
			// Candidates are the cards getCardsByCost returns for the truncated affectCount that
			// are in nobody's hand and that the disabled-id list either leaves open by being null
			// or empty, or contains.
			List<Card> hiCostList = cards.getCardsByCost((int) affectCount);
			for (int i = 0; i < hiCostList.size(); i++) {
				Card card = hiCostList.get(i);
				if (!inHands(game, card.getId())) {
					if (player.getDisabledCardIds() == null
							|| player.getDisabledCardIds().isEmpty()
							|| player.getDisabledCardIds().contains(card.getId())) {
						PlayerCard playerCard = new PlayerCard(card.getId(),
								game.getNextCardId());
						forAdd.add(playerCard);
					}
				}
			}

			Collections.shuffle(forAdd);
			// With no candidate left no card is added and the score stays 0, as for GAIN.
			if (!forAdd.isEmpty()) {
				player.getCards().add(forAdd.get(0));

				if (player.getMagic() < RESOURCE_MIN
						&& player.getZoo() < RESOURCE_MIN
						&& player.getBrick() < RESOURCE_MIN) {
					// Weight 2 when all three resources are under 15, otherwise 4.
					result = 2;
				} else {
					result = 4;
				}
			}
		} else if ("STEAL_RESOURCE_CARDS".equalsIgnoreCase(cardEffect
				.getAction())) {
			PlayerCard forSteal = null;
			float cardWeight = 0;
			// Picks the enemy card with no pending action and the highest positive
			// getCardResourceWeight; on a tie the later card wins because of >=.
			for (int i = 0; i < enemy.getCards().size(); i++) {
				PlayerCard playerCard = enemy.getCards().get(i);
				Card card = cards.getCardById(playerCard.getCardId());
				if (playerCard.getAction() != null) {
					continue;
				}

				float weight = getCardResourceWeight(card, player);
				if (weight >= cardWeight && weight > 0) {
					cardWeight = weight;
					forSteal = playerCard;
				}
			}
			// игрок получает копию карты, а у врага она сбрасывается
			if (forSteal != null) {
				player.getCards().add(
						new PlayerCard(forSteal.getCardId(), game
								.getNextCardId()));
				forSteal.setAction(PlayerCardAction.DISCARD);
			}
			// The score does not depend on whether a card was taken: 4 if any player production is
			// at most 2, plus 2 if any resource is at most 15, plus 1 while the history holds one
			// or two moves.
			if (player.getMagicPT() <= 2
					|| player.getZooPT() <= 2
					|| player.getBrickPT() <= 2) {
				result = 4;
			}

			if (player.getMagic() <= RESOURCE_MIN
					|| player.getZoo() <= RESOURCE_MIN
					|| player.getBrick() <= RESOURCE_MIN) {
				result += 2;
			}

			if (game != null && !game.getMove().isEmpty()
					&& game.getMove().size() <= 2) {
				result += 1;
			}

		} else if ("GAIN".equalsIgnoreCase(cardEffect.getAction())) {
			List<PlayerCard> forAdd = new ArrayList<PlayerCard>();
			int i;
			for (i = 0; i < cards.getCards().size(); i++) {
				Card card = cards.getCards().get(i);
				if (!inHands(game, card.getId())) {
					// With an uppercase X in the data, either "resources" in any case selects
					// cards that raise the player's own stock or production, or the data must
					// contain the card's totem and the disabled-id list must be null or contain
					// the card; without X, only the card whose id equals the truncated affectCount
					// qualifies, and then only when the data's number is positive.
					if (cardEffect.getData().contains("X")) {
						Integer cardId = new Integer(card.getId());
						if (cardEffect.getData().toLowerCase().contains("resources")) {
							if (card.getEffect("GRAIN_PER_TURN_OWN_MAGIC") != null
									|| card.getEffect("GRAIN_PER_TURN_OWN_BRICK") != null
									|| card.getEffect("GRAIN_PER_TURN_OWN_ZOO") != null
									|| card.getEffect("GRAIN_OWN_MAGIC") != null
									|| card.getEffect("GRAIN_OWN_BRICK") != null
									|| card.getEffect("GRAIN_OWN_ZOO") != null) {
								PlayerCard playerCard = new PlayerCard(
										card.getId(), game.getNextCardId());
								forAdd.add(playerCard);
							}
						} else if (cardEffect.getData().contains(
								card.getTotem())) {
							if (player.getDisabledCardIds() == null
									|| player.getDisabledCardIds().contains(
											cardId)) {
								PlayerCard playerCard = new PlayerCard(
										card.getId(), game.getNextCardId());
								forAdd.add(playerCard);
							}
						}
					} else if (card.getId() == (int) affectCount
							&& extractFloat(cardEffect.getData()) > 0) {
						Integer cardId = new Integer(card.getId());
						// Для бота все условия не важны
						if (player.isBot()
								|| player.getDisabledCardIds() == null
								|| player.getDisabledCardIds().contains(cardId)
								||
								// Если игроку разрешили любую одну карту
								(player.getBuyedCards() != null && player
										.getBuyedCards().contains(cardId))) {
							PlayerCard playerCard = new PlayerCard(card.getId(),
									game.getNextCardId());
							forAdd.add(playerCard);
						}
					}
				}
			}

			if (!forAdd.isEmpty()) {
				Collections.shuffle(forAdd);
				// At most affectCount cards are added, one at a time from the front of the
				// shuffled candidates, and adding stops once the hand count reaches
				// getCardsInHands.
				for (i = 0; i < affectCount
						&& !forAdd.isEmpty()
						&& player.getCardsCountInHand() < player
								.getCardsInHands(); i++) {
					if (!forAdd.isEmpty()) {
						player.getCards().add(forAdd.get(0));
						forAdd.remove(0);
					}
				}
				// Weight 2*affectCount when all resources exceed 30, plus (1 + 0.1 * moves) *
				// affectCount after 30 moves, so 40 moves with affectCount 1 add 5; with no
				// candidate at all the effect is ruled out with -ABSOLUTE_APPLY.
				if (player.getMagic() > RESOURCE_MIN * 2
						&& player.getZoo() > RESOURCE_MIN * 2
						&& player.getBrick() > RESOURCE_MIN * 2) {
					result = 2 * affectCount;
				}
				if (game != null && game.getMove() != null
						&& game.getMove().size() > 30) {
					result += (1 + 0.1f * game.getMove().size()) * affectCount;
				}
			} else {
				result = -ABSOLUTE_APPLY;
			}

		} else if ("SWITCH_CARDS".equalsIgnoreCase(cardEffect.getAction())) {

			// Copies are collected in separate lists and added only after both hands are walked,
			// so the new cards are not swapped back or marked DISCARD themselves.
			List<PlayerCard> cardsForEnemy = new ArrayList<PlayerCard>();
			List<PlayerCard> cardsForPlayer = new ArrayList<PlayerCard>();
			int i;
			for (i = 0; i < player.getCards().size(); i++) {
				PlayerCard playerCard = player.getCards().get(i);
				if (playerCard.getAction() != null) {
					continue;
				}
				// Both sides get fresh PlayerCard objects with new ids from game.getNextCardId(),
				// while the originals stay in their hands marked DISCARD.
				cardsForEnemy.add(new PlayerCard(playerCard.getCardId(), game
						.getNextCardId()));

				Card card = cards.getCardById(playerCard.getCardId());

				// Here each discardable card adds 1, where DISCARD_OWN subtracts 1; expensive
				// usable cards still cost 2, and the resource bonus or penalty is added.
				if (card.canBeDiscarded()) {
					result += 1;
				}
				if (card.getTotalCost() >= 15 && player.cardCanBeUsed(card)) {
					result -= 2;
				}
				result += calculateCardResourceIncrease(player, card);

				playerCard.setAction(PlayerCardAction.DISCARD);

			}
			for (i = 0; i < enemy.getCards().size(); i++) {
				PlayerCard playerCard = enemy.getCards().get(i);
				if (playerCard.getAction() != null) {
					continue;
				}
				cardsForPlayer.add(new PlayerCard(playerCard.getCardId(), game
						.getNextCardId()));
				playerCard.setAction(PlayerCardAction.DISCARD);
			}

			enemy.getCards().addAll(cardsForEnemy);
			player.getCards().addAll(cardsForPlayer);

		} else if ("GET_LAST_OWN_PLAYED_CARD".equalsIgnoreCase(cardEffect
				.getAction())) {
			PlayerCard playerCard = null;
			if (game.getMove() != null && !game.getMove().isEmpty()) {
				// Scans back from the newest move to the latest applied move made by this player
				// and adds a copy of that move's card to the hand.
				for (int i = 1; i <= game.getMove().size(); i++) {
					GameMove move = game.getMove().get(
							game.getMove().size() - i);
					if (player != null && move != null
							&& move.getPlayerId() == player.getId() && move.isApplied()) {
						playerCard = new PlayerCard(move.getCardId(),
								game.getNextCardId());
						player.getCards().add(playerCard);
						break;
					}
				}
			}
			// добавляем карту и получаем ее ценность
			if (playerCard == null) {
				result = -ABSOLUTE_APPLY;
			} else {
				Card card = cards.getCardById(playerCard.getCardId());
				// The weight is what GameUtil.applyCard reports for the copy on a clone of the
				// game with its newest move dropped; if the copy can be played neither now nor on
				// the next move, the weight stays 0.
				if (player.cardCanBeUsed(card)
						|| player.cardCanBeUsedOnNextMove(card)) {
					// клонируем игру и убираем из нее последний ход
					Game gameCloned = (Game) game.clone();
					if (!gameCloned.getMove().isEmpty()) {
						gameCloned.getMove().remove(
								gameCloned.getMove().size() - 1);
					}
					result = GameUtil
							.applyCard(playerCard, gameCloned, cards)
							.getWeight();
				}
			}
		} else if ("GET_LAST_CARD".equalsIgnoreCase(cardEffect.getAction())) {

			if (game != null && game.getMove() != null
					&& !game.getMove().isEmpty()) {
				// Takes the newest move's card, whoever played it; the copy enters the hand before
				// the weight is worked out, and stays there even when that weight rules the effect
				// out.
				GameMove move = game.getMove().get(game.getMove().size() - 1);
				Card card = cards.getCardById(move.getCardId());
				// добавляем карту и получаем ее ценность
				PlayerCard playerCard = new PlayerCard(move.getCardId(),
						game.getNextCardId());
				player.getCards().add(playerCard);
				// для подсчета ценности карты клонируем игру, применяем
				// туда эту карту и проверяем что она даст игроку
				if (player.cardCanBeUsed(card)
						|| player.cardCanBeUsedOnNextMove(card)) {
					// клонируем игру и убираем из нее последний ход
					Game gameCloned = (Game) game.clone();
					if (!gameCloned.getMove().isEmpty()) {
						gameCloned.getMove().remove(
								gameCloned.getMove().size() - 1);
					}
					result = GameUtil
							.applyCard(playerCard, gameCloned, cards)
							.getWeight();
				} else {
					// проверяем ценность карты по ресурсам, если она
					// маленькая, то эффект не применяем
					result = getCardResourceWeight(card, player);
					if (result < 5) {
						result = -ABSOLUTE_APPLY;
					}
				}
			} else {
				result = -ABSOLUTE_APPLY;
			}
		} else if ("GET_LAST_CARD_RESOURCE".equalsIgnoreCase(cardEffect
				.getAction())) {
			if (game != null && game.getMove() != null
					&& !game.getMove().isEmpty()) {
				GameMove move = game.getMove().get(game.getMove().size() - 1);
				// Only a card played by the opponent pays out: the player gains that card's cost
				// times affectCount, truncated, so a cost of 10 magic with affectCount 0.5 gives 5
				// magic; when the newest move is the player's own, nothing changes and the weight
				// is 0.
				if(move.getPlayerId() != player.getId()) {
					Card card = cards.getCardById(move.getCardId());
					player.setBrick(player.getBrick()
							+ (int) (card.getBrick() * affectCount));
					player.setZoo(player.getZoo()
							+ (int) (card.getZoo() * affectCount));
					player.setMagic(player.getMagic()
							+ (int) (card.getMagic() * affectCount));

					result = calculateResourceWeight("MAGIC", enemy, player,
							clonedPlayer)
							+ calculateResourceWeight("ZOO", enemy, player,
									clonedPlayer)
							+ calculateResourceWeight("BRICK", enemy, player,
									clonedPlayer);
				}
			} else {
				result = -ABSOLUTE_APPLY;
			}
		} else if ("DISCARD_ATTACK".equalsIgnoreCase(cardEffect.getAction())) {
			// Marks the player's own discardable attack cards that have no pending action; weight
			// 3 only when the player's tower is at most 20.
			for (int i = 0; i < player.getCards().size(); i++) {
				PlayerCard playerCard = player.getCards().get(i);
				if(playerCard.getAction() != null) {
					continue;
				}
				Card card = cards.getCardById(playerCard.getCardId());
				if (card.isAttackCard() && card.canBeDiscarded() && playerCard.getAction() == null) {
					playerCard.setAction(PlayerCardAction.DISCARD);
				}
			}
			if (player.getTower() <= TOWER_MIN) {
				result = 3;
			}
		} else if ("DISCARD_ENEMY_ATTACK".equalsIgnoreCase(cardEffect
				.getAction())) {
			for (int i = 0; i < enemy.getCards().size(); i++) {
				PlayerCard playerCard = enemy.getCards().get(i);
				if(playerCard.getAction() != null) {
					continue;
				}
				Card card = cards.getCardById(playerCard.getCardId());
				if (card.isAttackCard() && card.canBeDiscarded() && playerCard.getAction() == null) {
					playerCard.setAction(PlayerCardAction.DISCARD);
				}
			}
			// An own tower of at most 10 forces the choice with ABSOLUTE_APPLY, and a tower from
			// 11 to 20 gives 3.
			if (player.getTower() <= TOWER_CRITICAL) {
				result = ABSOLUTE_APPLY;
			}
			if (player.getTower() <= TOWER_MIN && player.getTower() > TOWER_CRITICAL) {
				result = 3;
			}
		} else if ("DISCARD_ENEMY_TOTEM".equalsIgnoreCase(cardEffect
				.getAction())) {
			for (int i = 0; i < enemy.getCards().size(); i++) {
				PlayerCard playerCard = enemy.getCards().get(i);
				if(playerCard.getAction() != null) {
					continue;
				}
				Card card = cards.getCardById(playerCard.getCardId());
				// Data is a totem name, matched ignoring case against each enemy card that has no
				// pending action.
				if (cardEffect.getData().equalsIgnoreCase(card.getTotem())
						&& playerCard.getAction() == null) {
					playerCard.setAction(PlayerCardAction.DISCARD);
				}
			}
			// ABSOLUTE_APPLY when the player's tower is under 20 and the totem is death, recruits,
			// fire or nature; 10 when the enemy's tower is under 20 and the totem is magic or
			// life. The two totem sets do not overlap, so at most one of these applies.
			if (player.getTower() < TOWER_MIN
					&& (cardEffect.getData().equalsIgnoreCase("death")
							|| cardEffect.getData().equalsIgnoreCase("recruits")
							|| cardEffect.getData().equalsIgnoreCase("fire") || cardEffect
							.getData().equalsIgnoreCase("nature"))) {
				result = ABSOLUTE_APPLY;
			}
			if (enemy.getTower() < TOWER_MIN
					&& (cardEffect.getData().equalsIgnoreCase("magic") || cardEffect
							.getData().equalsIgnoreCase("life"))) {
				result = 10;
			}
		} else if ("DESTROY_CARDS".equalsIgnoreCase(cardEffect.getAction())) {
			int maxCost = 0;
			PlayerCard forDiscard = null;
			for (int i = 0; i < enemy.getCards().size(); i++) {
				PlayerCard playerCard = enemy.getCards().get(i);
				Card card = cards.getCardById(playerCard.getCardId());
				// Picks the most expensive discardable enemy card with no pending action; >= lets
				// the later card win ties and lets a card with a total cost of 0 be chosen.
				if (playerCard.getAction() == null && card.canBeDiscarded()
						&& card.getTotalCost() >= maxCost) {
					forDiscard = playerCard;
					maxCost = card.getTotalCost();
				}
			}
			if (forDiscard != null) {
				forDiscard.setAction(PlayerCardAction.DISCARD);
			}
			// Uses 1.5*RESOURCE_MIN, 22.5, as the affordability bar, while STEAL_CARDS and
			// ENEMY_GAIN use 30.
			if (player.getMagic() > 1.5f * RESOURCE_MIN
					&& player.getZoo() > 1.5f * RESOURCE_MIN
					&& player.getBrick() > 1.5f * RESOURCE_MIN) {
				result = 2 * affectCount;
			}
			if (game != null && game.getMove() != null
					&& game.getMove().size() > 30) {
				result += (1 + 0.1f * game.getMove().size()) * affectCount;
			}
		} else if ("STEAL_CARDS".equalsIgnoreCase(cardEffect.getAction())) {
			int maxCost = 0;
			PlayerCard forSteal = null;
			for (int i = 0; i < enemy.getCards().size(); i++) {
				PlayerCard playerCard = enemy.getCards().get(i);
				Card card = cards.getCardById(playerCard.getCardId());
				if (playerCard.getAction() == null && card.canBeDiscarded()
						&& card.getTotalCost() >= maxCost) {
					forSteal = playerCard;
					maxCost = card.getTotalCost();
				}
			}
			if (forSteal != null) {
				// The same PlayerCard object moves from the enemy's hand to the player's and keeps
				// its id, where STEAL_RESOURCE_CARDS makes a copy; the removal happens after the
				// scan, so the loop indexes are unaffected.
				enemy.getCards().remove(forSteal);
				player.getCards().add(forSteal);
			}
			if (player.getMagic() > RESOURCE_MIN * 2
					&& player.getZoo() > RESOURCE_MIN * 2
					&& player.getBrick() > RESOURCE_MIN * 2) {
				result = 2 * affectCount;
			}
			if (game != null && game.getMove() != null
					&& game.getMove().size() > 30) {
				result += (1 + 0.1f * game.getMove().size()) * affectCount;
			}
		} else if ("ENEMY_GAIN".equalsIgnoreCase(cardEffect.getAction())) {
			// Карта не проверяется на возможность быть использованной в
			// дальнейшем, потому что это вражеская карта
			List<PlayerCard> forAdd = new ArrayList<PlayerCard>();
			int i;
			for (i = 0; i < cards.getCards().size(); i++) {
				Card card = cards.getCards().get(i);

				// Candidates are every card whose totem equals the data or whose id equals the
				// truncated affectCount, with no check of who holds it already; up to affectCount
				// of them go to the enemy while the enemy's hand is below its limit.
				if (card.getTotem().equalsIgnoreCase(cardEffect.getData())
						|| card.getId() == (int) affectCount) {
					PlayerCard playerCard = new PlayerCard(card.getId(),
							game.getNextCardId());
					forAdd.add(playerCard);
				}
			}
			Collections.shuffle(forAdd);
			for (i = 0; i < affectCount && !forAdd.isEmpty()
					&& enemy.getCardsCountInHand() < enemy.getCardsInHands(); i++) {
				enemy.getCards().add(forAdd.get(0));
				forAdd.remove(0);
			}
			// The score reads the player's resources, not the enemy's.
			if (player.getMagic() > RESOURCE_MIN * 2
					&& player.getZoo() > RESOURCE_MIN * 2
					&& player.getBrick() > RESOURCE_MIN * 2) {
				result = 2 * affectCount;
			}
			if (game != null && game.getMove() != null
					&& game.getMove().size() > 30) {
				result += (1 + 0.1f * game.getMove().size()) * affectCount;
			}
		}
		return result;

	}

	/**
	 * Handles the damage and tower-setting actions and returns 0 for any other action, so
	 * applyCardEffect can add its result.
	 */
	private static float applyAttackEffects(CardEffect cardEffect, Game game,
			Player player, Player enemy, Player clonedPlayer,
			Player clonedEnemy, CardsCollection cards, float affectCount,
			float count) {
		float result = 0;
		if ("ATTACK_BY_WALL".equalsIgnoreCase(cardEffect.getAction())) {
			// The card's count is replaced by the player's wall, multiplied by the data multiplier
			// when that is positive, and the whole wall is spent: a wall of 15 with multiplier 1
			// deals 15 normal damage and leaves the wall at 0.
			affectCount = player.getWall();
			float damage = count > 0 ? affectCount * count : affectCount;
			damagePlayer(Damage.NORMAL, enemy, damage);
			player.setWall(0);
			// A tower at exactly 0 scores ABSOLUTE_APPLY; otherwise the weight is the damage
			// dealt, set to 0 when the player's own tower is under 20.
			if (enemy.getTower() == 0) {
				result = ABSOLUTE_APPLY;
			} else {
				result = calculateDamage(enemy, clonedEnemy);
				if (player.getTower() < TOWER_MIN) {
					result = 0;
				}
			}
		} else if ("ATTACK_OWN".equalsIgnoreCase(cardEffect.getAction())) {
			damagePlayer(Damage.NORMAL, player, affectCount);
			result = -calculateDamage(player, clonedPlayer);
			if (player.getTower() <= 0) {
				// Losing one's own tower scores -2*ABSOLUTE_APPLY, below any effect that is merely
				// ruled out.
				result = -ABSOLUTE_APPLY * 2;
			}
		} else if ("ATTACK".equalsIgnoreCase(cardEffect.getAction())) {
			damagePlayer(Damage.NORMAL, enemy, affectCount);
			if (enemy.getTower() <= 0) {
				result = ABSOLUTE_APPLY;
			} else {
				result = calculateDamage(enemy, clonedEnemy);
			}
		} else if ("ATTACK_BY_LAST_CARD".equalsIgnoreCase(cardEffect
				.getAction())) {
			if (game != null && game.getMove() != null
					&& !game.getMove().isEmpty()) {
				GameMove move = game.getMove().get(game.getMove().size() - 1);
				// Replaying one's own last move is ruled out.
				if (player.getId() == move.getPlayerId()) {
					result = -ABSOLUTE_APPLY;
				} else {
					int damageTower;
					int damageWall;
					int damageOwnTower;
					int damageOwnWall;

					// The gap between the move's recorded enemy and the current player is dealt to
					// the enemy, and the gap between the move's recorded player and the current
					// enemy to the player, both scaled by affectCount; a recorded tower 30 and
					// wall 10 against a current 25 and 0 deal 15 at affectCount 1.
					Player moveInitiator = move.getPlayer();
					if (moveInitiator.getId() != player.getId()) {
						damageTower = move.getEnemy().getTower()
								- player.getTower();
						damageWall = move.getEnemy().getWall()
								- player.getWall();
						damageOwnTower = move.getPlayer().getTower()
								- enemy.getTower();
						damageOwnWall = move.getPlayer().getWall()
								- enemy.getWall();
					} else {
						damageTower = move.getPlayer().getTower()
								- enemy.getTower();
						damageWall = move.getPlayer().getWall()
								- enemy.getWall();
						damageOwnTower = move.getEnemy().getTower()
								- player.getTower();
						damageOwnWall = move.getEnemy().getWall()
								- player.getWall();
					}
					damagePlayer(Damage.NORMAL, player,
							(damageOwnTower + damageOwnWall) * affectCount);
					damagePlayer(Damage.NORMAL, enemy, (damageTower + damageWall)
							* affectCount);
					result = -calculateDamage(player, clonedPlayer)
							+ calculateDamage(enemy, clonedEnemy);
					// The net weight, the enemy's loss minus the player's, must reach 20, or the
					// effect is ruled out.
					if (result < 20) {
						result = -ABSOLUTE_APPLY;
					}
				}
			} else {
				result = -ABSOLUTE_APPLY;
			}
		} else if ("ATTACK_OWN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {

			// a fractional count is a share of the current value
			float damage = 0;
			if ((int) affectCount != affectCount) {
				damage = affectCount * player.getTower();
			} else {
				damage = affectCount;
			}
			// TOWER_ONLY does not floor the tower, so it can end below 0, which then scores
			// -2*ABSOLUTE_APPLY.
			damagePlayer(Damage.TOWER_ONLY, player, damage);
			result = -calculateDamage(player, clonedPlayer);
			if (player.getTower() <= 0) {
				result = -ABSOLUTE_APPLY * 2;
			}
		} else if ("ATTACK_OWN_WALL".equalsIgnoreCase(cardEffect.getAction())) {

			float damage = 0;
			if ((int) affectCount != affectCount) {
				damage = affectCount * player.getWall();
			} else {
				damage = affectCount;
			}

			damagePlayer(Damage.WALL_ONLY, player, damage);
			result = -calculateDamage(player, clonedPlayer);
		} else if ("ATTACK_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
			float damage = 0;
			// For example, 0.25 against an enemy tower of 40 deals 10, while 3.0 deals 3.
			if ((int) affectCount != affectCount) {
				damage = affectCount * enemy.getTower();
			} else {
				damage = affectCount;
			}

			damagePlayer(Damage.TOWER_ONLY, enemy, damage);
			result = calculateDamage(enemy, clonedEnemy);
		} else if ("ATTACK_WALL".equalsIgnoreCase(cardEffect.getAction())) {

			float damage = 0;
			if ((int) affectCount != affectCount) {
				damage = affectCount * enemy.getWall();
			} else {
				damage = affectCount;
			}

			// WALL_ONLY floors the wall at 0, so damage beyond the wall is dropped rather than
			// passed on to the tower.
			damagePlayer(Damage.WALL_ONLY, enemy, damage);
			result = calculateDamage(enemy, clonedEnemy);
		} else if ("SET_ENEMY_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
			// The enemy tower is set to the truncated count; the weight is positive when this
			// lowers the tower and negative when it raises it.
			enemy.setTower((int) affectCount);
			result = calculateDamage(enemy, clonedEnemy);
		} else if ("SET_OWN_TOWER".equalsIgnoreCase(cardEffect.getAction())) {
			player.setTower((int) affectCount);
			result = -calculateDamage(player, clonedPlayer);
		}
		return result;
	}

	/**
	 * Picks a multiplier from keywords in data: ENEMY switches from the player to the enemy, and
	 * BRICK, MAGIC or ZOO give that resource, or its production when PER_TURN is present;
	 * otherwise ENEMY_ or OWN_ count the chosen hand's cards whose totem is contained in the
	 * lower-cased rest of data, and with none of these the multiplier is 1.
	 */
	private static float getEffectCount(String data, Player player,
			Player enemy, CardsCollection cards) {
		float result = 1;
		Player forCalc = player;
		if (data.contains("ENEMY")) {
			forCalc = enemy;
		}
		if (data.contains("BRICK")) {
			if (data.contains("PER_TURN")) {
				result = forCalc.getBrickPT();
			} else {
				result = forCalc.getBrick();
			}
		} else if (data.contains("MAGIC")) {
			if (data.contains("PER_TURN")) {
				result = forCalc.getMagicPT();
			} else {
				result = forCalc.getMagic();
			}
		} else if (data.contains("ZOO")) {
			if (data.contains("PER_TURN")) {
				result = forCalc.getZooPT();
			} else {
				result = forCalc.getZoo();
			}
		} else {
			// For example, "ENEMY_FIRE" counts enemy cards whose totem is contained in "fire";
			// "ENEMY_MAGIC" never reaches this point because the MAGIC resource branch matches
			// first.
			if (data.contains("ENEMY_")) {
				result = 0;
				String totemForCalc = data.replaceFirst("ENEMY_", "");
				for (int i = 0; i < forCalc.getCards().size(); i++) {
					PlayerCard card = forCalc.getCards().get(i);
					if (totemForCalc.toLowerCase().contains(
							cards.getCardById(card.getCardId()).getTotem())) {
						result += 1;
					}
				}
			}
			// When data holds both ENEMY_ and OWN_, this second count replaces the first one.
			if (data.contains("OWN_")) {
				result = 0;
				String totemForCalc = data.replaceFirst("OWN_", "");
				for (int i = 0; i < forCalc.getCards().size(); i++) {
					PlayerCard card = forCalc.getCards().get(i);
					if (totemForCalc.toLowerCase().contains(
							cards.getCardById(card.getCardId()).getTotem())) {
						result += 1;
					}
				}
			}
		}
		return result;
	}

	private static float getCardsCountByTotem(String s, Player forCalc,
			CardsCollection cards) {
		float result = 0;
		for (int i = 0; i < forCalc.getCards().size(); i++) {
			PlayerCard playerCard = forCalc.getCards().get(i);
			Card card = cards.getCardById(playerCard.getCardId());
			if (s.equalsIgnoreCase(card.getTotem())) {
				result += 1;
			}
		}
		return result;
	}

	/**
	 * Values a card as a resource booster: each matching effect resets the result instead of
	 * adding, so the last matching effect decides. Own-production effects start at 2 and add
	 * 3*count per production of at most 3, and own-stock effects start at 1 and add count for a
	 * stock of at most 15; GRAIN_PER_TURN_OWN_MAGIC with count 1 at magic production 2 gives 5,
	 * and a card with neither kind gives 0.
	 */
	private static float getCardResourceWeight(Card card, Player player) {
		float result = 0f;
		List<CardEffect> effects = card.getEffect();
		for (int i = 0; i < effects.size(); i++) {
			CardEffect cardEffect = effects.get(i);
			if (cardEffect.getAction().contains("GRAIN_PER_TURN_OWN")) {
				result = 2;
				// Небольшой динамичный коэфициент если количество ресурса
				// меньше определенной границы
				if (cardEffect.getAction().contains("MAGIC")
						&& player.getMagicPT() <= 3) {
					result += 3 * cardEffect.getCount();
				}
				if (cardEffect.getAction().contains("ZOO")
						&& player.getZooPT() <= 3) {
					result += 3 * cardEffect.getCount();
				}
				if (cardEffect.getAction().contains("BRICK")
						&& player.getBrickPT() <= 3) {
					result += 3 * cardEffect.getCount();
				}
			}
			if (cardEffect.getAction().contains("GRAIN_OWN")) {
				result = 1;
				// Небольшой динамичный коэфициент если количество ресурса
				// меньше определенной границы
				if (cardEffect.getAction().contains("MAGIC")
						&& player.getMagic() <= RESOURCE_MIN) {
					result += 1 * cardEffect.getCount();
				}
				if (cardEffect.getAction().contains("ZOO")
						&& player.getZoo() <= RESOURCE_MIN) {
					result += 1 * cardEffect.getCount();
				}
				if (cardEffect.getAction().contains("BRICK")
						&& player.getBrick() <= RESOURCE_MIN) {
					result += 1 * cardEffect.getCount();
				}
			}

		}
		return result;
	}

	/**
	 * if the card increase the resource
	 */
	private static float calculateCardResourceIncrease(Player player, Card card) {
		// Counts every GRAIN action that names a resource, including those that feed the enemy,
		// and sums over effects: production effects cost 7 at a production of at most 2 and 1
		// above 7, while stock effects gain 2 at a stock of at most 15 and cost 7 above 70. So a
		// production card held at production 2 lowers a discard score by 7.
		float result = 0;
		ArrayList<CardEffect> effects = card.getEffect();
		for (int i = 0; i < effects.size(); i++) {
			CardEffect cardEffect = effects.get(i);
			if (cardEffect.getAction().contains("GRAIN")
					&& (cardEffect.getAction().contains("MAGIC")
					|| cardEffect.getAction().contains("BRICK")
					|| cardEffect.getAction().contains("ZOO"))) {
				if (cardEffect.getAction().contains("PER_TURN")) {
					if (cardEffect.getAction().contains("MAGIC")) {
						if (player.getMagicPT() <= 2) {
							result -= 7;
						}
						if (player.getMagicPT() > RESOURCE_PER_TURN_MAX) {
							result -= 1;
						}
					}
					if (cardEffect.getAction().contains("ZOO")) {
						if (player.getZooPT() <= 2) {
							result -= 7;
						}
						if (player.getZooPT() > RESOURCE_PER_TURN_MAX) {
							result -= 1;
						}
					}
					if (cardEffect.getAction().contains("BRICK")) {
						if (player.getBrickPT() <= 2) {
							result -= 7;
						}
						if (player.getBrickPT() > RESOURCE_PER_TURN_MAX) {
							result -= 1;
						}
					}
				} else {
					if (cardEffect.getAction().contains("MAGIC")) {
						if (player.getMagic() <= RESOURCE_MIN) {
							result += 2;
						}
						if (player.getMagic() > RESOURCE_MAX) {
							result -= 7;
						}
					}
					if (cardEffect.getAction().contains("ZOO")) {
						if (player.getZoo() <= RESOURCE_MIN) {
							result += 2;
						}
						if (player.getZoo() > RESOURCE_MAX) {
							result -= 7;
						}
					}
					if (cardEffect.getAction().contains("BRICK")) {
						if (player.getBrick() <= RESOURCE_MIN) {
							result += 2;
						}
						if (player.getBrick() > RESOURCE_MAX) {
							result -= 7;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Weighs the change of one resource between enemy and originalEnemy, without reading the
	 * player argument: the change is divided by 3 if the old stock exceeded 70, or by 2 if the old
	 * production exceeded 7 (the 2 overrides the 3), then doubled if the old stock was at most 15.
	 * Bricks going from 10 to 18 at production 3 weigh 8, doubled to 16; an unknown name gives 0.
	 */
	private static float calculateResourceWeight(String resourceName,
			Player player, Player enemy, Player originalEnemy) {
		float resourceCount = 0;
		float originalResourceCount = 0;
		float resource = 0;
		if ("brick".equalsIgnoreCase(resourceName)) {
			resourceCount = enemy.getBrick();
			originalResourceCount = originalEnemy.getBrick();
			resource = originalEnemy.getBrickPT();
		}
		if ("magic".equalsIgnoreCase(resourceName)) {
			resourceCount = enemy.getMagic();
			originalResourceCount = originalEnemy.getMagic();
			resource = originalEnemy.getMagicPT();
		}
		if ("zoo".equalsIgnoreCase(resourceName)) {
			resourceCount = enemy.getZoo();
			originalResourceCount = originalEnemy.getZoo();
			resource = originalEnemy.getZooPT();
		}
		float div = resourceCount - originalResourceCount;
		float result = div;

		if (originalResourceCount > RESOURCE_MAX) {
			result = div / 3;
		}
		if (resource > RESOURCE_PER_TURN_MAX) {
			result = div / 2;
		}
		if (originalResourceCount <= RESOURCE_MIN) {
			result = result * 2;
		}
		return result;
	}

	/**
	 * Same argument roles as calculateResourceWeight: a production change above 7 counts as it is
	 * and smaller ones, including every loss, double; the result is halved when the old stock
	 * exceeds 70 and multiplied by 6 when the old production was at most 4, so production going
	 * from 2 to 4 with a stock of 30 gives 2, doubled to 4, times 6, which is 24.
	 */
	private static float calculatePerTurnWeight(String resourceName,
			Player player, Player enemy, Player originalEnemy) {

		float resourceCount = 0;
		float originalResourceCount = 0;
		float resource = 0;
		if ("brick".equalsIgnoreCase(resourceName)) {
			resourceCount = enemy.getBrickPT();
			originalResourceCount = originalEnemy.getBrickPT();
			resource = originalEnemy.getBrick();
		}
		if ("magic".equalsIgnoreCase(resourceName)) {
			resourceCount = enemy.getMagicPT();
			originalResourceCount = originalEnemy.getMagicPT();
			resource = originalEnemy.getMagic();
		}
		if ("zoo".equalsIgnoreCase(resourceName)) {
			resourceCount = enemy.getZooPT();
			originalResourceCount = originalEnemy.getZooPT();
			resource = originalEnemy.getZoo();
		}
		float div = resourceCount - originalResourceCount;
		float result;
		if (div > RESOURCE_PER_TURN_MAX) {
			result = div;
		} else {
			result = div * 2;
		}
		if (resource > RESOURCE_MAX) {
			result = result / 2;
		}
		// чем меньше значение тем больше вес
		if (originalResourceCount <= 4) {
			result = result * 6;
		}

		return result;
	}

	private static float calculateDamage(Player player, Player originalPlayer) {
		// Values below -1 count as 0, while -1 and above are used as they are; the result is the
		// weighted loss, 1.4 per tower point and 1.2 per wall point, negative for gains, so tower
		// 30 to 24 and wall 5 to 0 give 8.4 + 6 = 14.4.
		int tower = player.getTower() < -1 ? 0 : player.getTower();
		int wall = player.getWall() < -1 ? 0 : player.getWall();

		return (float) (originalPlayer.getTower() - tower) * ATTACK_COEFF
				+ (float) (originalPlayer.getWall() - wall) * ATTACK_WALL_COEFF;
	}

	/**
	 * Нанести урон игроку
	 * 
	 * @param damageType
	 *            тип наносимого урона
	 * @param player
	 *            кому нанести
	 * @param amount
	 *            колличество урона
	 */
	private static void damagePlayer(Damage damageType, Player player,
			float amount) {
		// NORMAL lets the wall absorb first and passes the rest to the tower, which is not
		// floored, so wall 5 and damage 8 leave wall 0 and the tower 3 lower. A negative amount
		// raises the wall under NORMAL and WALL_ONLY, or the tower under TOWER_ONLY, and
		// fractional results are truncated toward zero.
		switch (damageType) {
		case NORMAL:
			if (player.getWall() < amount) {
				float overflow = amount - player.getWall();
				player.setWall(0);
				player.setTower((int) (player.getTower() - overflow));
			} else {
				player.setWall((int) (player.getWall() - amount));
			}
			break;
		case WALL_ONLY:
			player.setWall((int) (player.getWall() - amount));
			if (player.getWall() < 0) {
				player.setWall(0);
			}
			break;
		case TOWER_ONLY:
			player.setTower((int) (player.getTower() - amount));
			break;
		}
	}

	/**
	 * Check the effect's compare condition, if it has one.
	 * 
	 * @return true if effect can be applied
	 */
	protected static boolean isEffectCanBeApplied(CardEffect cardEffect,
			Player player, Player enemy, CardsCollection cards) {
		boolean result = false;
		boolean canBeApplied = true;
		final String compareType = cardEffect.getCompareType();
		// With no compare type the effect always applies; the first operand is read from the
		// player and the second from the enemy, so "<" with TOWER and TOWER applies only while the
		// player's tower is lower than the enemy's.
		if (compareType != null) {
			final String argument1 = cardEffect.getCompareArg1();
			final String argument2 = cardEffect.getCompareArg2();
			final float argument1Value = getArgumentValue(player, argument1,
					cards);// reference value
			final float argument2Value = getArgumentValue(enemy, argument2,
					cards);// compared value
			if ("EQUAL".equalsIgnoreCase(compareType)
					|| "=".equalsIgnoreCase(compareType)) {
				canBeApplied = (argument1Value == argument2Value);
			} else if ("NOT_EQUAL".equalsIgnoreCase(compareType)
					|| "!=".equalsIgnoreCase(compareType)) {
				canBeApplied = (argument1Value > argument2Value)
						|| (argument1Value < argument2Value);
			} else if ("LESS".equalsIgnoreCase(compareType)
					|| "<".equalsIgnoreCase(compareType)) {
				canBeApplied = (argument1Value < argument2Value);
			} else if ("GREAT".equalsIgnoreCase(compareType)
					|| ">".equalsIgnoreCase(compareType)) {
				canBeApplied = (argument1Value > argument2Value);
			} else if ("LESS_EQUAL".equalsIgnoreCase(compareType)
					|| "<=".equalsIgnoreCase(compareType)) {
				canBeApplied = (argument1Value <= argument2Value);
			} else if ("GREAT_EQUAL".equalsIgnoreCase(compareType)
					|| ">=".equalsIgnoreCase(compareType)) {
				canBeApplied = (argument1Value >= argument2Value);
			} else {
				// unknown compare type
				canBeApplied = false;
			}
		}
		result = canBeApplied;

		return result;
	}

	/**
	 * return argument value attached to player
	 */
	private static float getArgumentValue(Player player,
			String argumentExpression, CardsCollection cards) {
		float result = 0;
		// Exact names are tried first, then totem substrings in the order death, life, fire,
		// nature, magic, quarry, recruits, soul. So "MAGIC" reads the magic stock,
		// "PER_TURN_OWN_MAGIC" the magic production, and "OWN_MAGIC" the count
		// getCardsCountByTotem gives for "magic". Anything else must be an integer, or
		// Integer.parseInt throws NumberFormatException, so "1.5" fails.
		if (argumentExpression == null || "ZERO".equalsIgnoreCase(argumentExpression)
				|| "0".equalsIgnoreCase(argumentExpression)) {
			result = 0;
		} else if ("WALL".equalsIgnoreCase(argumentExpression)) {
			result = player.getWall();
		} else if ("TOWER".equalsIgnoreCase(argumentExpression)) {
			result = player.getTower();
		} else if ("MAGIC_PER_TURN".equalsIgnoreCase(argumentExpression)) {
			result = player.getMagicPT();
		} else if ("ZOO_PER_TURN".equalsIgnoreCase(argumentExpression)) {
			result = player.getZooPT();
		} else if ("BRICK_PER_TURN".equalsIgnoreCase(argumentExpression)) {
			result = player.getBrickPT();
		} else if ("PER_TURN_OWN_MAGIC".equalsIgnoreCase(argumentExpression)) {
			result = player.getMagicPT();
		} else if ("PER_TURN_OWN_ZOO".equalsIgnoreCase(argumentExpression)) {
			result = player.getZooPT();
		} else if ("PER_TURN_OWN_BRICK".equalsIgnoreCase(argumentExpression)) {
			result = player.getBrickPT();
		} else if ("MAGIC".equalsIgnoreCase(argumentExpression)) {
			result = player.getMagic();
		} else if ("ZOO".equalsIgnoreCase(argumentExpression)) {
			result = player.getZoo();
		} else if ("BRICK".equalsIgnoreCase(argumentExpression)) {
			result = player.getBrick();
		} else if (argumentExpression.contains("DEATH")) {
			result = cards.getCardsCountByTotem("death", player);
		} else if (argumentExpression.contains("LIFE")) {
			result = cards.getCardsCountByTotem("life", player);
		} else if (argumentExpression.contains("FIRE")) {
			result = cards.getCardsCountByTotem("fire", player);
		} else if (argumentExpression.contains("NATURE")) {
			result = cards.getCardsCountByTotem("nature", player);
		} else if (argumentExpression.contains("MAGIC")) {
			result = cards.getCardsCountByTotem("magic", player);
		} else if (argumentExpression.contains("QUARRY")) {
			result = cards.getCardsCountByTotem("quarry", player);
		} else if (argumentExpression.contains("RECRUITS")) {
			result = cards.getCardsCountByTotem("recruits", player);
		} else if (argumentExpression.contains("SOUL")) {
			result = cards.getCardsCountByTotem("soul", player);
		} else {
			result = Integer.parseInt(argumentExpression);
		}
		return result;
	}

	public static String toCardDebugString(PlayerCard pl, Card card) {
		// Builds one line of space-separated fields, led by a space and ended by CRLF: the hand
		// card's uniq id, the card id, title, description and weight.
		StringBuffer sb = new StringBuffer();
		sb.append(' ');
		sb.append(pl.getUniqId());
		sb.append(' ');
		sb.append(pl.getCardId());
		sb.append(' ');
		sb.append(card.getTitle());
		sb.append(' ');
		sb.append(card.getDescription());
		sb.append(' ');
		sb.append(pl.getWeight());
		sb.append('\r');
		sb.append('\n');
		return sb.toString();
	}

	public static boolean inHands(Game game, int cardId) {
		boolean result = false;
		// Scans every player's hand, whatever each card's pending action, and returns on the first
		// card with this id.
		for (int i = 0; i < game.getPlayers().size(); i++) {
			Player player = game.getPlayers().get(i);
			for (int j = 0; j < player.getCards().size(); j++) {
				PlayerCard card = player.getCards().get(j);
				if (card.getCardId() == cardId) {
					return true;
				}
			}
		}
		return result;
	}
}
