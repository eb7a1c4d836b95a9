/*
 * Models one effect of a card: apply changes the two players' state, hands and the shared discard
 * list according to the effect type, and calcEffectWeight returns a score for the same effect,
 * where positive favours the acting player. Both methods first run checkConditionForEffect against
 * origPlayer and origEnemy, the states passed in as the originals. They then act on player and
 * enemy, which may already show earlier effects of the same card. STEAL relies on this order,
 * because it measures what the enemy lost between the two states. The tuning constants are static
 * and shared by every instance.
 */
package ru.calvalin.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.util.GameConstants;

/**
 * Additional effect which player can cause after applying of card.
 */
public class CardEffect implements GameObject, Cloneable, Serializable {

	/**
	 * Уровень ресурсов, выше которого их потеря или прирост ценятся меньше.
	 */
	public static int RESOURCE_MAX = 70;
	/**
	 * Уровень ресурсов, при котором и ниже которого добыча ресурсов особенно выгодна.
	 */
	public static int RESOURCE_MIN = 15;

	/**
	 * Tower level used as a danger line: ATTACK_OWN scores -100 when own wall plus tower falls
	 * below this plus WALL_MIN (20), and TOWER_MIN is derived from it as 20.
	 */
	private static int TOWER_CRITICAL = 10;

	/**
	 * Read once from the game settings when the class is initialised; a tower reaching this value
	 * decides the GRAIN_TOWER and GRAIN_OWN_TOWER scores of 100 and -100.
	 */
	private static int TOWER_MAX = GameConstants.getSettings().getTowerEnd();
	/**
	 * Уровень башни, при котором и ниже которого её прирост особенно ценен.
	 */

	private static int TOWER_MIN = TOWER_CRITICAL * 2;

	/**
	 * Own wall above this makes ATTACK_OWN_WALL score 0.
	 */
	private static int WALL_MAX = 50;

	/**
	 * Own wall at or below this makes ATTACK_OWN_WALL cost twice its count, and it also feeds the
	 * ATTACK_OWN danger sum.
	 */
	private static int WALL_MIN = 10;

	/**
	 * Уровень производства ресурсов, выше которого его изменение ценится меньше.
	 */
	private static int RESOURCE_PER_TURN_MAX = 7;

	/**
	 * Multiplier that turns attack points into weight, e.g. ATTACK with count 10 scores 14.
	 */
	private static float ATTACK_COEFF = 1.4F;

	/** Effect type. */
	private EffectEnum effect;
	/** Number that associate with effect (value, resource count). */
	private float count;

	/** Resource for condition */
	private Resource resourceForEqualOwn;

	/** Resource for condition */
	private Resource resourceForEqualEnemy;

	/** Condition for apply */
	private EqualType equal;

	/**
	 * Free text whose meaning depends on the effect: in apply a Resource name whose enemy amount
	 * multiplies the count, and for DISCARD_ENEMY_TOTEM, GAIN and ENEMY_GAIN the totem name
	 * compared without case.
	 */
	private String data;

	public EffectEnum getEffect() {
		return effect;
	}

	public void setEffect(EffectEnum effect) {
		this.effect = effect;
	}

	public float getCount() {
		return count;
	}

	/**
	 * Negative values are accepted; apply turns the working count positive, so the direction of an
	 * effect comes only from its type.
	 */
	public void setCount(float count) {
		this.count = count;
	}

	/**
	 * Apply effect to two players.
	 * 
	 * @param player
	 *            - Player initiator.
	 * @param enemy
	 *            - Player enemy.
	 * @return false if the condition for the effect is not met or the effect
	 *         is unknown, otherwise true
	 */
	public boolean apply(Player player, Player enemy, Player origPlayer, Player origEnemy,
			LinkedList<Card> lastDiscard, List<Card> allCards) {
		// Stays true for every handled effect type; only the default branch and a failed condition
		// set it to false.
		boolean result = true;
		// The condition reads the original states, so effects applied earlier by the same card do
		// not change whether this one fires.
		if (checkConditionForEffect(origPlayer, origEnemy)) {
			float cnt = this.count;
			// When data names a Resource, the count becomes a rate of the enemy's amount of it,
			// e.g. count 0.5 with data WALL and enemy wall 12 gives cnt 6.
			if ( getData() != null){
				try {
					Resource res = Resource.valueOf(getData());
					int resourceVal = getResource(res, enemy);
					
					// If data is not a Resource name, valueOf throws, the catch swallows it and
					// cnt keeps the plain count.
					cnt *= resourceVal;
				} catch (Exception e) {
					
				}
				
			}
			// Keeps cnt non-negative so the subtractions and additions below always move the value
			// in the direction the effect type names.
			if ( cnt < 0){
				cnt = -cnt;
			}
			switch (getEffect()) {
			case ATTACK_BY_WALL:
				// Ignores the count and attacks with the player's whole wall, then the wall is
				// spent (set to 0 below). Example: player wall 15, enemy wall 5 and tower 30 gives
				// enemy wall 0 and tower 20.
				cnt = player.getWall();
				if (enemy.getWall() < cnt) {
					cnt -= enemy.getWall();
					enemy.setWall(0);
					// Damage tower if wall <0
					enemy.setTower(enemy.getTower() - (int) cnt);
				} else {
					enemy.setWall(enemy.getWall() - (int) cnt);
				}
				player.setWall(0);
				break;
			// Damage hits the wall first and only the rest reaches the tower; e.g. cnt 8, enemy
			// wall 3, tower 20 gives wall 0, tower 15. Casting to int drops any fraction of cnt.
			case ATTACK:
				// Apply first to wall
				if (enemy.getWall() < cnt) {
					cnt -= enemy.getWall();
					enemy.setWall(0);
					// Damage tower if wall <0
					enemy.setTower(enemy.getTower() - (int) cnt);
				} else {
					enemy.setWall(enemy.getWall() - (int) cnt);
				}
				break;
			// The ENEMY_ forms copy the player's value onto the enemy; the plain _EQUAL forms
			// below copy the enemy's value onto the player.
			case ENEMY_BRICK_PER_TURN_EQUAL:
				enemy.setBrickPerTurn(player.getBrickPerTurn());
				break;
			case ENEMY_MAGIC_PER_TURN_EQUAL:
				enemy.setMagicPerTurn(player.getMagicPerTurn());
				break;
			case ENEMY_ZOO_PER_TURN_EQUAL:
				enemy.setZooPerTurn(player.getZooPerTurn());
				break;
			case BRICK_PER_TURN_EQUAL:
				player.setBrickPerTurn(enemy.getBrickPerTurn());
				break;
			case MAGIC_PER_TURN_EQUAL:
				player.setMagicPerTurn(enemy.getMagicPerTurn());
				break;
			case ZOO_PER_TURN_EQUAL:
				player.setZooPerTurn(enemy.getZooPerTurn());
				break;

			case WALL_EQUAL:
				player.setWall(enemy.getWall());
				break;
			case BRICK_EQUAL:
				player.setBrick(enemy.getBrick());
				break;
			case ZOO_EQUAL:
				player.setZoo(enemy.getZoo());
				break;
			case MAGIC_EQUAL:
				player.setMagic(enemy.getMagic());
				break;
			case ENEMY_BRICK_EQUAL:
				enemy.setBrick(player.getBrick());
				break;
			case ENEMY_ZOO_EQUAL:

				enemy.setZoo(player.getZoo());
				break;
			case ENEMY_MAGIC_EQUAL:
				enemy.setMagic(player.getMagic());
				break;
			case ATTACK_OWN:
				// Apply first to wall
				if (player.getWall() < cnt) {
					cnt -= player.getWall();
					player.setWall(0);
					// Damage tower if wall <0
					player.setTower(player.getTower() - (int) cnt);
				} else {
					player.setWall(player.getWall() - (int) cnt);
				}
				break;
			case ATTACK_TOWER:
				// A whole cnt subtracts points; a fractional one removes that share of the tower,
				// e.g. tower 30 and cnt 0.25 removes (int) 7.5 = 7, leaving 23.
				if (Math.ceil(cnt) == cnt) {
					enemy.setTower(enemy.getTower() - (int) cnt);
				} else {
					enemy.setTower(enemy.getTower()
							- (int) (enemy.getTower() * cnt));
				}
				break;
			case ATTACK_WALL:
				// Unlike ATTACK, these direct hits do not spill over into the tower.
				enemy.setWall(enemy.getWall() - (int) cnt);
				break;
			case ATTACK_OWN_TOWER:
				player.setTower(player.getTower() - (int) cnt);
				break;
			case ATTACK_OWN_WALL:
				player.setWall(player.getWall() - (int) cnt);
				break;
			case ATTACK_MAGIC:
				enemy.setMagic(enemy.getMagic() - (int) cnt);
				break;
			case ATTACK_ZOO:
				enemy.setZoo(enemy.getZoo() - (int) cnt);
				break;
			case ATTACK_BRICK:
				enemy.setBrick(enemy.getBrick() - (int) cnt);
				break;
			case ATTACK_OWN_MAGIC:
				player.setMagic(player.getMagic() - (int) cnt);
				break;
			case ATTACK_OWN_ZOO:
				player.setZoo(player.getZoo() - (int) cnt);
				break;
			case ATTACK_OWN_BRICK:
				player.setBrick(player.getBrick() - (int) cnt);
				break;
			case ATTACK_PER_TURN_MAGIC:
				enemy.setMagicPerTurn(enemy.getMagicPerTurn() - (int) cnt);
				break;
			case ATTACK_PER_TURN_ZOO:
				enemy.setZooPerTurn(enemy.getZooPerTurn() - (int) cnt);
				break;
			case ATTACK_PER_TURN_BRICK:
				enemy.setBrickPerTurn(enemy.getBrickPerTurn() - (int) cnt);
				break;
			case ATTACK_PER_TURN_OWN_MAGIC:
				player.setMagicPerTurn(player.getMagicPerTurn() - (int) cnt);
				break;
			case ATTACK_PER_TURN_OWN_ZOO:
				player.setZooPerTurn(player.getZooPerTurn() - (int) cnt);
				break;
			case ATTACK_PER_TURN_OWN_BRICK:
				player.setBrickPerTurn(player.getBrickPerTurn() - (int) cnt);
				break;
	
			// GRAIN_ types without OWN add to the enemy; the OWN types add to the player.
			case GRAIN_TOWER:
				enemy.setTower(enemy.getTower() + (int) cnt);
				break;
			case GRAIN_WALL:
				enemy.setWall(enemy.getWall() + (int) cnt);
				break;
			case GRAIN_OWN_TOWER:
				// Example of the fractional case: tower 20 with cnt 1.5 becomes 30.
				if (Math.ceil(cnt) == cnt) {
					player.setTower(player.getTower() + (int) cnt);
				} else {
					// Fractional count multiplies the tower
					player.setTower((int) (player.getTower() * cnt));
				}
				break;
			case GRAIN_OWN_WALL:
				player.setWall(player.getWall() + (int) cnt);
				break;

			case GRAIN_ZOO:
				enemy.setZoo(enemy.getZoo() + (int) cnt);
				break;
			case GRAIN_MAGIC:
				enemy.setMagic(enemy.getMagic() + (int) cnt);
				break;
			case GRAIN_BRICK:
				enemy.setBrick(enemy.getBrick() + (int) cnt);
				break;
			case GRAIN_OWN_BRICK:
				player.setBrick(player.getBrick() + (int) cnt);
				break;
			case GRAIN_OWN_MAGIC:
				player.setMagic(player.getMagic() + (int) cnt);
				break;
			case GRAIN_OWN_ZOO:
				player.setZoo(player.getZoo() + (int) cnt);
				break;
			case GRAIN_PER_TURN_OWN_ZOO:
				player.setZooPerTurn(player.getZooPerTurn() + (int) cnt);
				break;
			case GRAIN_PER_TURN_OWN_MAGIC:
				player.setMagicPerTurn(player.getMagicPerTurn() + (int) cnt);
				break;
			case GRAIN_PER_TURN_OWN_BRICK:
				player.setBrickPerTurn(player.getBrickPerTurn() + (int) cnt);
				break;
			case GRAIN_PER_TURN_ZOO:
				enemy.setZooPerTurn(enemy.getZooPerTurn() + (int) cnt);
				break;
			case GRAIN_PER_TURN_MAGIC:
				enemy.setMagicPerTurn(enemy.getMagicPerTurn() + (int) cnt);
				break;
			case GRAIN_PER_TURN_BRICK:
				enemy.setBrickPerTurn(enemy.getBrickPerTurn() + (int) cnt);
				break;

			// Changes no state here and reports success.
			case PLAY_AGAIN:
				return true;
			// Both values are read before either is written, so the swap does not lose one of
			// them.
			case SWITCH_WALL:
				int wall = player.getWall();
				int wallEnemy = enemy.getWall();
				player.setWall(wallEnemy);
				enemy.setWall(wall);
				break;
			case SWITCH_MAGIC_PER_TURN:
				int magicTurn = player.getMagicPerTurn();
				int enemeyMagicTurn = enemy.getMagicPerTurn();
				player.setMagicPerTurn(enemeyMagicTurn);
				enemy.setMagicPerTurn(magicTurn);
				break;
			case SWITCH_ZOO_PER_TURN: 
				int zooTurn = player.getZooPerTurn();
				int enemeyZooTurn = enemy.getZooPerTurn();
				player.setZooPerTurn(enemeyZooTurn);
				enemy.setZooPerTurn(zooTurn);
				break;
			case SWITCH_BRICK_PER_TURN: 
				int brickTurn = player.getBrickPerTurn();
				int enemeyBrickTurn = enemy.getBrickPerTurn();
				player.setBrickPerTurn(enemeyBrickTurn);
				enemy.setBrickPerTurn(brickTurn);
				break;
			// Changes no state here; the method still returns true.
			case GAIN_TOP_LEVEL:
				break;
			case STEAL:
				// Loss is the original enemy amount minus the current one, so it only reflects
				// effects applied to the enemy before this one during the same card.
				float enemyResourceLost = origEnemy.getMagic() - enemy.getMagic();
				float enemyZooLost = origEnemy.getZoo() - enemy.getZoo();
				float enemyBrickLost = origEnemy.getBrick() - enemy.getBrick();

				// The player receives 1/(int)cnt of each loss, rounded; e.g. enemy magic from 20
				// to 12 with cnt 2 gives the player 4 magic. Taking the absolute value means an
				// enemy gain is also paid to the player.
				float coef =  1.0F /(int)cnt;

				player.setMagic(player.getMagic() + Math.round(Math.abs(enemyResourceLost * coef)));
				player.setZoo(player.getZoo() + Math.round(Math.abs(enemyZooLost * coef)));
				player.setBrick(player.getBrick() + Math.round(Math.abs(enemyBrickLost * coef)));
				break;
			// Changes no state here and reports success.
			case DISCARD_CARD_FOR_ANOTHER:
				return true;
			case DISCARD_OWN:
				// Sorts a copy of the hand, but the copy holds the same Card objects, so marking
				// them changes the player's real cards. Only cards that can be discarded and still
				// have status NONE are taken, each one lowering cnt by one.
				LinkedList<Card> card = new LinkedList<>();
				card.addAll(player.getCard());
				Collections.sort(card, new CardInternalComporator());
				for (int i = 0; i < card.size(); i++){
					Card bestCard = card.get(i);
					if (bestCard.canBeDiscarded()){
						if (CardStatus.NONE == bestCard.getCardStatus()) {
							bestCard.setDiscarded(true);
							bestCard.setCardStatus(CardStatus.PLAYER_DISCARD);
							lastDiscard.addLast(bestCard);
							
							cnt = cnt - 1;
						}
					}
					// Checked after each card is handled, so the loop ends once cnt whole discards
					// are done or the hand runs out.
					if ((int)cnt <= 0){
						break;
					}
					
				}
				
				break;
			// Same selection as DISCARD_OWN, but on the enemy's hand; the chosen cards also get
			// PLAYER_DISCARD.
			case DISCARD_ENEMY:
				LinkedList<Card> enemyCard = new LinkedList<>();
				enemyCard.addAll(enemy.getCard());
				Collections.sort(enemyCard, new CardInternalComporator());
				for (int i = 0; i < enemyCard.size(); i++){
					Card bestCard = enemyCard.get(i);
					if (bestCard.canBeDiscarded()){
						if (CardStatus.NONE == bestCard.getCardStatus()) {
							bestCard.setDiscarded(true);
							bestCard.setCardStatus(CardStatus.PLAYER_DISCARD);
							lastDiscard.addLast(bestCard);
							cnt = cnt - 1;
						}
					}
					if ((int)cnt <= 0){
						break;
					}
					
				}
				break;
			case SWITCH_CARDS: 
				// The enemy's list is copied before the enemy receives the player's list, so the
				// player ends up with a separate list of the enemy's old cards.
				LinkedList<Card> enemyCards = (LinkedList<Card>) enemy.getCard().clone();
				 enemy.setCard(player.getCard());
				 player.setCard(enemyCards);
				break;
			case GET_LAST_CARD:
				// Adds a clone of the most recent discard to the hand, so lastDiscard and the card
				// in it stay unchanged.
				if (!lastDiscard.isEmpty()) {
					player.getCard().add(((Card) lastDiscard.getLast().clone()));
				}
				break;
			case GET_LAST_CARD_RESOURCE:
				if (!lastDiscard.isEmpty()) {
					Card card1 = lastDiscard.getLast();
					// Only a last card whose status is not PLAYER_DISCARD pays out: each of its
					// three costs times cnt is added, e.g. zoo 3 and brick 5 with cnt 1 gives +3
					// zoo and +5 brick.
					if (CardStatus.PLAYER_DISCARD != card1.getCardStatus()) {
						player.setZoo((int) (player.getZoo() + card1.getZooCost() * cnt));
						player.setMagic((int) (player.getMagic() + card1.getMagicCost() * cnt));
						player.setBrick((int) (player.getBrick() + card1.getBrickCost() * cnt));
					}
				}
				break;
			case DISCARD_ATTACK:
				// Marks each card in the player's hand that has at least one attack effect; the
				// inner break stops after the first such effect, so a card is added to lastDiscard
				// once. The count is not used.
				for (int i = 0; i < player.getCard().size(); i++ ){
					Card card1 = player.getCard().get(i);
					List<CardEffect> effects = card1.getEffects();
					for (int j = 0; j < effects.size(); j++){
						CardEffect ef = effects.get(j);
						if (EffectEnum.isAttackEffect(ef.getEffect())){
							card1.setDiscarded(true);
							card1.setCardStatus(CardStatus.PLAYER_DISCARD);
							lastDiscard.addLast(card1);
							break;
						}
					}
				}
				break;
			case DISCARD_ENEMY_ATTACK:
				
				// Same as DISCARD_ATTACK, applied to the enemy's hand.
				for (int i = 0; i < enemy.getCard().size(); i++ ){
					Card card1 = enemy.getCard().get(i);
					List<CardEffect> effects = card1.getEffects();
					for (int j = 0; j < effects.size(); j++){
						CardEffect ef = effects.get(j);
						if (EffectEnum.isAttackEffect(ef.getEffect())){
							card1.setDiscarded(true);
							card1.setCardStatus(CardStatus.PLAYER_DISCARD);
							lastDiscard.addLast(card1);
							break;
						}
					}
				}
				break;
			case DISCARD_ENEMY_TOTEM:
				// Discards every enemy card whose totem matches data, ignoring case, that can be
				// discarded and still has status NONE; the count is not used.
				String totem = getData();
				for (int i = 0; i < enemy.getCard().size(); i++ ){
					Card card1 = enemy.getCard().get(i);
					if (card1.canBeDiscarded()){
						if (CardStatus.NONE == card1.getCardStatus() && card1.getTotem().equalsIgnoreCase(totem)) {
							card1.setDiscarded(true);
							card1.setCardStatus(CardStatus.PLAYER_DISCARD);
							lastDiscard.addLast(card1);
						} 
					}
				}
				break;

			case ATTACK_BY_LAST_CARD:
				// Replays only the attack effects of the last discarded card at half strength
				// rounded up (count 5 becomes 3). It works on clones with zero costs, so the
				// original card and its effects stay unchanged and the player pays nothing.
				if (!lastDiscard.isEmpty()) {
					Card card1 = lastDiscard.getLast();
					if (CardStatus.PLAYER_DISCARD != card1.getCardStatus()) {

						card1 = (Card) card1.clone();
						List<CardEffect> effects = card1.getEffects();
						LinkedList<CardEffect> forApply = new LinkedList<>();
						// Attack in two times less
						for (int i = 0; i < effects.size(); i++) {
							CardEffect ef = (CardEffect) effects.get(i).clone();
							if (EffectEnum.isAttackEffect(ef.getEffect())) {
								ef.setCount((float) Math.ceil(ef.getCount() / 2.0F));
								forApply.add(ef);
							}
						}
						card1.setEffects(forApply);
						card1.setZooCost(0);
						card1.setMagicCost(0);
						card1.setBrickCost(0);

						// Hands the reduced clone to Card.applyEffect with the same players and
						// lists.
						card1.applyEffect(lastDiscard, player, enemy, allCards);

					}
				}
				break;
				
			case DESTROY_CARDS:
				// Picks the enemy's card with the highest total cost; because the test is <=, the
				// last of several equal cards wins.
				LinkedList<Card> enemys = enemy.getCard();
				int maxCost = 0;
				Card disCard = null;
				for( int i = 0; i < enemys.size(); i++){
					Card currentCard = enemys.get(i);
					if (maxCost <= currentCard.getTotalCost()){
						disCard = currentCard;
						maxCost = currentCard.getTotalCost();
					}
				}
				
				disCard.setDiscarded(true);
				disCard.setCardStatus(CardStatus.PLAYER_DISCARD);
				lastDiscard.addLast(disCard);
				break;
			case STEAL_CARDS:
				 // Same choice as DESTROY_CARDS; the player gets a clone before the enemy's
				 // original is marked as discarded.
				 enemys = enemy.getCard();
				maxCost = 0;
				disCard = null;
				for( int i = 0; i < enemys.size(); i++){
					Card currentCard = enemys.get(i);
					if (maxCost <= currentCard.getTotalCost()){
						disCard = currentCard;
						maxCost = currentCard.getTotalCost();
					}
				}
				player.getCard().add((Card) disCard.clone());
				
				disCard.setDiscarded(true);
				disCard.setCardStatus(CardStatus.PLAYER_DISCARD);
				lastDiscard.addLast(disCard);
				break;
			case ENEMY_GAIN: 
				// Candidates are cards whose totem matches data or whose id equals the raw count.
				// If none match, a new Card with that id is used. After shuffling, up to cnt of
				// them go to the enemy.
				List<Card> enemyCards1 = new ArrayList<>();
				for (int i = 0; i < allCards.size(); i++) {
					Card card1 = allCards.get(i);
					if (card1.getTotem().equalsIgnoreCase(getData())
							|| card1.getId() == (int) count) {
						enemyCards1.add((Card) card1.clone());
					}
				}
				if (enemyCards1.isEmpty()) {

					Card card1 = new Card();
					card1.setId((int) count);
					enemyCards1.add((Card) card1.clone());
				}
				Collections.shuffle(enemyCards1);
				for (int i = 0; i < cnt; i++) {
					if (!enemyCards1.isEmpty()) {
						enemy.getCard().add(enemyCards1.get(0));
						enemyCards1.remove(0);
					}
				}
				break;
			case GAIN:
				// Because && binds tighter than ||, an id match counts only when data is null, and
				// equalsIgnoreCase with a null data matches no totem. Unlike ENEMY_GAIN, no
				// fallback card is made, so an empty match gives nothing.
				List<Card> cardsGain = new ArrayList<>();
				for (int i = 0; i < allCards.size(); i++) {
					Card card1 = allCards.get(i);
					if (card1.getTotem().equalsIgnoreCase(getData())
							|| card1.getId() == (int) count && getData() == null) {
						cardsGain.add((Card) card1.clone());
					}
				}
			
				Collections.shuffle(cardsGain);
				for (int i = 0; i < cnt; i++) {
					if (!cardsGain.isEmpty()) {
						player.getCard().add(cardsGain.get(0));
						cardsGain.remove(0);
					}
				}
				break;

			case STEAL_RESOURCE_CARDS:
				// Prefers a card that raises its owner's per-turn production; only if none is
				// found does it look for one that raises a stock. Each loop keeps overwriting, so
				// the last matching card in the hand is the one stolen.
				LinkedList<Card> enemyCard1 = enemy.getCard();
				Card disCard1 = null;
				for( int i = 0; i < enemyCard1.size(); i++){
					Card currentCard = enemyCard1.get(i);
					if (currentCard.hasEffect(EffectEnum.GRAIN_PER_TURN_OWN_BRICK) || currentCard.hasEffect(EffectEnum.GRAIN_PER_TURN_OWN_MAGIC) || currentCard.hasEffect(EffectEnum.GRAIN_PER_TURN_OWN_ZOO)){
						disCard1 = currentCard;
					} 
				}
				if (disCard1 == null){
					for( int i = 0; i < enemyCard1.size(); i++){
						Card currentCard = enemyCard1.get(i);
						if (currentCard.hasEffect(EffectEnum.GRAIN_OWN_BRICK) || currentCard.hasEffect(EffectEnum.GRAIN_OWN_MAGIC) || currentCard.hasEffect(EffectEnum.GRAIN_OWN_ZOO)){
							disCard1 = currentCard;
						} 
					}
				}
				// Если есть можно украсть
				if (disCard1 != null){
						// The player gets a clone and the enemy's original is marked as discarded
						// and added to lastDiscard.
						player.getCard().add((Card) disCard1.clone());
						
						disCard1.setDiscarded(true);
						disCard1.setCardStatus(CardStatus.PLAYER_DISCARD);
						lastDiscard.addLast(disCard1);
						break;
				}
				break;
			default:
				result = false;
			}
		} else {
			result = false;
		}
	
		return result;
	}

	/**
	 * Вес за бонус для производства
	 */
	private float perTurnWeight(int resource, int count) {
		// Each point of added production scores 10, or 2 once current production is above
		// RESOURCE_PER_TURN_MAX; e.g. production 8 and count 2 gives 4.
		float coef = 10;
		if ( resource > RESOURCE_PER_TURN_MAX){
			coef = 2;
		} 
		return count * coef  ;
	}

	/**
	 * Scores setting the enemy's production to ours: enemy 3 and ours 5 gives (3 - 5) * 10 = -20,
	 * a loss because the enemy gains.
	 */
	private float perTurnEnemyEqualWeight(int enemy, int our1) {
		float coef = 10;
		if ( enemy > RESOURCE_PER_TURN_MAX){
			coef = 2;
		} 
		return (enemy - our1) * coef;
	}

	
	/**
	 * Scores copying the enemy's production onto ours: ours 3 and enemy 5 gives 20; the rate drops
	 * to 2 when our own production is above RESOURCE_PER_TURN_MAX.
	 */
	private float perTurnEqualWeight(int our, int enemy) {
		float coef = 10;
		if ( our > RESOURCE_PER_TURN_MAX){
			coef = 2;
		} 
		return (enemy - our) * coef;
	}
	
	/**
	 * Taking enemy stock is worth 0.8 per unit, but 0 when the enemy has none or holds more than
	 * RESOURCE_MAX.
	 */
	private float resourceWeight(int enemyResource, int count) {
		if ( enemyResource == 0){
			return 0;
		}
		if (enemyResource > RESOURCE_MAX) {
			return 0;
		}

		return 0.80F * count ;
	}

	/**
	 * Losing own stock costs the full count at or below RESOURCE_MIN and 0.8 per unit above it;
	 * nothing is lost when the stock is already 0.
	 */
	private float resourceOwnWeight(int ourResource, int count) {
		if ( ourResource == 0){
			return 0;
		}
		if (ourResource <= RESOURCE_MIN) {
			return -count * 1.0F;
		}
		return -0.80F * count; 
	}

	/**
	 * Cutting production is worth 10 per unit, or 5 above RESOURCE_PER_TURN_MAX, and 0 when
	 * production is exactly 1. The OWN cases negate the result.
	 */
	private float attackPerTurnWeight(int ourResource, int count) {
		float coef = 10.0F;
		if ( ourResource > RESOURCE_PER_TURN_MAX){
			coef = 5.0F;
		}
		if ( ourResource == 1){
			return 0;
		}
		return coef * count;
	}

	/**
	 * Gain is worth 0.3 per unit at or above RESOURCE_MAX, 1.3 at or below RESOURCE_MIN and 1.0
	 * between; e.g. brick 10 with count 4 gives 5.2.
	 */
	private float gainResourceWeight(int ourResource, int count) {
		if (ourResource >= RESOURCE_MAX) {
			return 0.3F * count;
		}
		if (ourResource <= RESOURCE_MIN) {
			return 1.3F * count;
		}
		return count;
	}

	/**
	 * Most branches use the raw count field, not the data multiplier applied in apply; 100 and
	 * -100 mark a winning or losing outcome.
	 */
	public float calcEffectWeight(Player player, Player enemy, Player origPlayer, Player origEnemy, LinkedList<Card> lastDiscard) {
		float result = 0.0F;
		if (checkConditionForEffect(origPlayer, origEnemy)) {
			float cnt = this.count;
			
			switch (getEffect()) {
			case ATTACK_BY_WALL:
				int countAttack = player.getWall();
				// Scores 100 when the wall would destroy all of the enemy's wall and tower;
				// otherwise wall * 1.4 minus a third of the wall given up, e.g. wall 12 gives 16.8
				// - 4 = 12.8.
				if (enemy.getWall() + enemy.getTower() < countAttack) {
					result = 100;
				} else {
					result =  countAttack * ATTACK_COEFF - player.getWall() / 3.0F;
				}
				break;

			case ATTACK:
				if (enemy.getWall() + enemy.getTower() < count) {
					result = 100;
				} else {
					result = count * ATTACK_COEFF;
				}
				break;
			case ENEMY_BRICK_PER_TURN_EQUAL:
				result = perTurnEnemyEqualWeight(enemy.getBrickPerTurn(), player.getBrickPerTurn());
				break;
			case ENEMY_MAGIC_PER_TURN_EQUAL:
				result = perTurnEnemyEqualWeight(enemy.getMagicPerTurn(), player.getMagicPerTurn());
				break;
			case ENEMY_ZOO_PER_TURN_EQUAL:
				result = perTurnEnemyEqualWeight(enemy.getZooPerTurn(), player.getZooPerTurn());
				break;
			case BRICK_PER_TURN_EQUAL:
				result = perTurnEqualWeight(player.getBrickPerTurn(), enemy.getBrickPerTurn());
				break;
			case MAGIC_PER_TURN_EQUAL:
				result = perTurnEqualWeight(player.getMagicPerTurn(), enemy.getMagicPerTurn());
				break;
			case ZOO_PER_TURN_EQUAL:
				result = perTurnEqualWeight(player.getZooPerTurn(), enemy.getZooPerTurn());
				break;
			// Scores the wall gained, or a negative value when the enemy's wall is lower.
			case WALL_EQUAL:
				result = enemy.getWall() - player.getWall();
				break;
			// These six copying effects are given no weight.
			case BRICK_EQUAL:
				result =0;
				break;
			case ZOO_EQUAL:
				result =0;
				break;
			case MAGIC_EQUAL:
				result =0;
				break;
			case ENEMY_BRICK_EQUAL:
				result =0;
				break;
			case ENEMY_ZOO_EQUAL:
				result =0;
				break;
			case ENEMY_MAGIC_EQUAL:
				result =0;
				break;
			case ATTACK_OWN:
				// Scores -100 when the hit exceeds own wall plus tower or they sum below 20;
				// otherwise -0.7 per point.
				if (player.getWall() + player.getTower() < count ||  player.getWall() + player.getTower() < TOWER_CRITICAL + WALL_MIN) {
					result = -100;
				} else {
					result = -0.7F * count;
				}
				break;
			case ATTACK_TOWER:
				if (enemy.getTower() < count) {
					result = 100;
				} else {
					// Direct tower damage is worth 1.4 * 1.2 = 1.68 per point.
					result = count * ATTACK_COEFF * 1.2F;
				}
				break;
			case ATTACK_WALL:
				if ( enemy.getWall() == 0){
					result = 0;
				} else {
					// Only damage the wall can absorb counts: enemy wall 4 and cnt 10 gives 1.4 *
					// 4 = 5.6.
					float wall = enemy.getWall() >= (int) cnt ? (int) cnt : enemy.getWall();
					result = ATTACK_COEFF * wall;
				}
				break;
			case ATTACK_OWN_TOWER: 
				// -0.5 per point when the tower survives and stays above TOWER_MIN (20); any other
				// case scores -100.
				if ((int) cnt < player.getTower() && player.getTower() > TOWER_MIN) {
					result = -0.5F * count;
				} else {
					result = -100;
				}

				break;
			case ATTACK_OWN_WALL:
				// No wall gives 1, a wall up to WALL_MIN costs 2 per point, above WALL_MAX it
				// costs nothing, and between it costs 0.5 per point.
				if (player.getWall() == 0){
					result = 1;
				} else if (player.getWall() <= WALL_MIN) {
					result = -2 * count;
				} else if ( player.getWall() > WALL_MAX){
					result = 0;
				} 
				else {
					result = -0.5F * count;
				}
				break;
			case ATTACK_MAGIC:
				result = resourceWeight(enemy.getMagic(), (int) count);
				break;
			case ATTACK_ZOO:
				result = resourceWeight(enemy.getZoo(), (int) count);
				break;
			case ATTACK_BRICK:
				result = resourceWeight(enemy.getBrick(), (int) count);
				break;
			case ATTACK_OWN_MAGIC:
				result = resourceOwnWeight(player.getMagic(), (int) count);
				break;
			case ATTACK_OWN_ZOO:
				result = resourceOwnWeight(player.getZoo(), (int) count);
				break;
			case ATTACK_OWN_BRICK:
				result = resourceOwnWeight(player.getBrick(), (int) count);
				break;
			case ATTACK_PER_TURN_MAGIC:
				result =  attackPerTurnWeight(enemy.getMagicPerTurn(), (int) count);
				break;
			case ATTACK_PER_TURN_ZOO:
				result =  attackPerTurnWeight(enemy.getZooPerTurn(), (int) count);
				break;
			case ATTACK_PER_TURN_BRICK:

				result =  attackPerTurnWeight(enemy.getBrickPerTurn(), (int) count);
				break;
			case ATTACK_PER_TURN_OWN_MAGIC:
				result =  -attackPerTurnWeight(player.getMagicPerTurn(), (int) count);
				break;
			case ATTACK_PER_TURN_OWN_ZOO:
				result =  -attackPerTurnWeight(player.getZooPerTurn(), (int) count);
				break;
			case ATTACK_PER_TURN_OWN_BRICK:
				result =  -attackPerTurnWeight(player.getBrickPerTurn(), (int) count);
				break;
			case GRAIN_TOWER:
				 // The first test that passes wins: reaching TOWER_MAX scores -100 and reaching 50
				 // discounts to 0.6 per point.
				 if ( enemy.getTower() + count >= TOWER_MAX){
					 result =  -100;
				 }
				 else if ( enemy.getTower() + count >= 50){
					result =  -count * 0.6F;
				} else {
					result =  -count;
				}
				break;
			case GRAIN_WALL:
				// Raising the enemy wall to 30 or more counts only 0.6 per point.
				if ( enemy.getWall() + count >= 30){
					result =  - count * 0.6F;
				} else{
					result =  -count; 
				}
				break;
			case GRAIN_OWN_TOWER:
				int got;
				// Mirrors apply: a fractional cnt gains tower * cnt - tower, e.g. tower 20 with
				// cnt 1.5 gains 10, and since 20 is at TOWER_MIN it scores 50.
				if (Math.ceil(cnt) == cnt) {
					got = (int) cnt;
				   
				} else {
					got = (int) (player.getTower() * cnt - player.getTower()); 
				}
				if ( player.getTower() + got >=  TOWER_MAX){
					result =  100;
				} else 
				if ( player.getTower() <= TOWER_MIN){
					result = got * 5.0F;
				} else {
					result = got * 1.3F;
				}
				break;
			case GRAIN_OWN_WALL:
				// Own wall is scored one point per point.
				result =  count; 
				break;
			case GRAIN_ZOO:
				result = -gainResourceWeight(enemy.getZoo(), (int) count);
				break;
			case GRAIN_MAGIC:
				result = -gainResourceWeight(enemy.getMagic(), (int) count);
				break;
			case GRAIN_BRICK:
				result = -gainResourceWeight(enemy.getBrick(), (int) count);
				break;
			case GRAIN_OWN_BRICK:
				result = gainResourceWeight(player.getBrick(), (int) count);
				break;
			case GRAIN_OWN_MAGIC:
				result = gainResourceWeight(player.getMagic(), (int) count);
				break;
			case GRAIN_OWN_ZOO:
				result = gainResourceWeight(player.getZoo(), (int) count);
				break;
			case GRAIN_PER_TURN_OWN_ZOO:
				result = perTurnWeight(player.getZooPerTurn(), (int) count);
				break;
			case GRAIN_PER_TURN_OWN_MAGIC:
				result = perTurnWeight(player.getMagicPerTurn(), (int) count);
				break;
			case GRAIN_PER_TURN_OWN_BRICK:
				result = perTurnWeight(player.getBrickPerTurn(), (int) count);
				break;
			case GRAIN_PER_TURN_ZOO:
				result = -perTurnWeight(enemy.getZooPerTurn(), (int) count);
				break;
			case GRAIN_PER_TURN_MAGIC:
				result = -perTurnWeight(enemy.getMagicPerTurn(), (int) count);
				break;
			case GRAIN_PER_TURN_BRICK:
				result = -perTurnWeight(enemy.getBrickPerTurn(), (int) count);
				break;
				
			case PLAY_AGAIN:
				// A flat bonus for taking another turn.
				result = 3.0F;
				break;
			case SWITCH_WALL:
				// Each point of wall difference counts twice; a negative result means the swap
				// helps the enemy.
				result = (enemy.getWall() - player.getWall()) * 2.0F;
				break;
			case SWITCH_MAGIC_PER_TURN:
				result = (enemy.getMagicPerTurn() - player.getMagicPerTurn()) * 10;
				break;
			case SWITCH_ZOO_PER_TURN: 
				result = (enemy.getZooPerTurn() - player.getZooPerTurn()) * 10;
				break;
			case SWITCH_BRICK_PER_TURN: 
				result = (enemy.getBrickPerTurn() - player.getBrickPerTurn()) * 10;
				break;
			case GAIN_TOP_LEVEL:
				 result = 5;
				 break;
			case STEAL:
				// Computes the same amounts STEAL would pay in apply, without changing the player.
				float enemyResourceLost = origEnemy.getMagic() - enemy.getMagic();
				float enemyZooLost = origEnemy.getZoo() - enemy.getZoo();
				float enemyBrickLost = origEnemy.getBrick() - enemy.getBrick();

				float coef =  1.0F /(int)cnt;

				result = Math.round(Math.abs(enemyResourceLost * coef)) + Math.round(Math.abs(enemyZooLost * coef)) + Math.round(Math.abs(enemyBrickLost * coef));
				break;
			case DISCARD_CARD_FOR_ANOTHER:
				// Returns at once with a fixed small value.
				return 1f;
			case DISCARD_OWN:
				LinkedList<Card> card = player.getCard();
				for(int i = 0; i < card.size(); i++ ){
					Card card1 = card.get(i);
					// Any card in the hand without DISCARD_OWN that costs at least 8 and is
					// affordable, or costs at least 15, makes discarding worth 0. getCost must be
					// a decimal integer string, or parseInt throws.
					if (!card1.hasEffect(EffectEnum.DISCARD_OWN) && (Integer.parseInt(card1.getCost()) >= 8 && player.isResourcesEnouph(card1) || Integer.parseInt(card1.getCost()) >= 15 )){
						return 0;
					}
				}
				// Otherwise each card to discard is worth 2.
				return (int)cnt * 2F;
				
			case DISCARD_ENEMY:
				// Worth 3 per card only while each of the three resources is above 22.5 (1.5 *
				// RESOURCE_MIN).
				if (player.getMagic() > 1.5 * RESOURCE_MIN && player.getZoo() > 1.5 * RESOURCE_MIN && player.getBrick() > 1.5 * RESOURCE_MIN){
					return (int)cnt * 3F;
				}
				return 0;
			case SWITCH_CARDS: 
				LinkedList<Card> enemyCards = player.getCard();
				for(int i = 0; i < enemyCards.size(); i++ ){
					Card card1 = enemyCards.get(i);
					// Uses the same test on the player's own hand as DISCARD_OWN.
					if (!card1.hasEffect(EffectEnum.DISCARD_OWN) && (Integer.parseInt(card1.getCost()) >= 8 && player.isResourcesEnouph(card1) || Integer.parseInt(card1.getCost()) >= 15 )){
						return 0;
					}
				}
				return (int)cnt * 2F;
			case GET_LAST_CARD:
				// Worth 10 only when the last discard has a total cost above 10.
				if (!lastDiscard.isEmpty() && lastDiscard.getLast().getTotalCost() > 10){
					return 10F;
				}
				return 0;
			case GET_LAST_CARD_RESOURCE:
				result = 0;
				if (!lastDiscard.isEmpty()) {
					Card card1 = lastDiscard.getLast();
					if (CardStatus.PLAYER_DISCARD != card1.getCardStatus()) {
						// The score is the resources apply would give, e.g. costs 3, 0 and 5 with
						// cnt 1 give 8.
						result += card1.getZooCost() * cnt;
						result += card1.getMagicCost() * cnt;
						result += card1.getBrickCost() * cnt;
					}
				}
				break;
			case DISCARD_ATTACK: 
				// Discarding attacks is worth 3 only when the player's tower is below TOWER_MIN.
				if (player.getTower() < TOWER_MIN ){
					return 3.0F;
				}
				return 0;
			case DISCARD_ENEMY_ATTACK: 
				if (player.getTower() < TOWER_MIN ){
					return 3.0F;
				}
				return 0;
			case DISCARD_ENEMY_TOTEM:
				// Once more than 20 cards have been discarded, the score is random in [0, 2), so
				// the same state can give different weights; otherwise it is -1.
				if( lastDiscard != null && !lastDiscard.isEmpty() && lastDiscard.size() > 20){
					return (float) (Math.random() * 2);
				}
				return -1;
			case ATTACK_BY_LAST_CARD:
				// -2 stays the score when there is no last card to replay or it was discarded by
				// an effect.
				result = -2.0F;
				if (!lastDiscard.isEmpty()) {
					Card card1 = lastDiscard.getLast();
					if (CardStatus.PLAYER_DISCARD != card1.getCardStatus()) {

						card1 = (Card) card1.clone();
						List<CardEffect> effects = card1.getEffects();
						LinkedList<CardEffect> forApply = new LinkedList<>();
						// Attack in two times less
						for (int i = 0; i < effects.size(); i++) {
							CardEffect ef = (CardEffect) effects.get(i).clone();
							if (EffectEnum.isAttackEffect(ef.getEffect())) {
								ef.setCount((float) Math.ceil(ef.getCount() / 2.0F));
								forApply.add(ef);
							}
						}
						card1.setEffects(forApply);
						

						// Uses Card.getWeight on the clone that keeps only the halved attack
						// effects.
						result = card1.getWeight();

					}
				}
				break;
			case DESTROY_CARDS:
				// Same resource test as DISCARD_ENEMY: 3 per count only when all three resources
				// are above 22.5.
				if (player.getMagic() > 1.5 * RESOURCE_MIN && player.getZoo() > 1.5 * RESOURCE_MIN && player.getBrick() > 1.5 * RESOURCE_MIN){
					return (int)cnt * 3F;
				}
				return 0;
			case STEAL_CARDS:
				if (player.getMagic() > 1.5 * RESOURCE_MIN && player.getZoo() > 1.5 * RESOURCE_MIN && player.getBrick() > 1.5 * RESOURCE_MIN){
					return (int)cnt * 3F;
				}
				return 0;
			case ENEMY_GAIN:
				if (player.getMagic() > 1.5 * RESOURCE_MIN && player.getZoo() > 1.5 * RESOURCE_MIN && player.getBrick() > 1.5 * RESOURCE_MIN){
					return (int)cnt * 3F;
				}
				return 0;
			case GAIN:
				// The checks run in order: all resources below 22.5 scores 3 per count, and
				// otherwise magic above 80 scores 100.
				if (player.getMagic() < 1.5 * RESOURCE_MIN && player.getZoo() < 1.5 * RESOURCE_MIN && player.getBrick() < 1.5 * RESOURCE_MIN){
					return (int)cnt * 3F;
				}
				if ( player.getMagic() > 80){
					return 100;
				}
				return 0;
			case STEAL_RESOURCE_CARDS:
				// Worth 3 per count only when all three resources are below 22.5.
				if (player.getMagic() < 1.5 * RESOURCE_MIN && player.getZoo() < 1.5 * RESOURCE_MIN && player.getBrick() < 1.5 * RESOURCE_MIN){
					return (int)cnt * 3F;
				}
				return 0;
			default:
				result = 0.0F;
			}
		} else {
			result = 0.0F;
		}
		return result;
	}


	/**
	 * Check that condition for effect is true. Compares resource.
	 * 
	 * @param player1
	 *            - owner of card
	 * @param player2
	 *            - opponent
	 * @return - true if all conditions are correct.
	 */
	public boolean checkConditionForEffect(Player player1, Player player2) {
		// With no comparison set, the effect always applies.
		boolean result = true;
		if (equal != null) {
			// When equal is set, both resource fields must be set too, because switching on a null
			// enum throws NullPointerException.
			int resCount1 = getResource(resourceForEqualOwn, player1);

			int resCount2 = getResource(resourceForEqualEnemy, player2);

			// Example: GREAT with own WALL 10 and enemy WALL 8 gives true.
			switch (equal) {
			case GREAT:
				result = resCount1 > resCount2;
				break;
			case LESS:
				result = resCount1 < resCount2;
				break;
			case EQUAL:
				result = resCount1 == resCount2;
				break;
			case GREAT_EQUAL:
				result = resCount1 >= resCount2;
				break;
			case LESS_EQUAL:
				result = resCount1 <= resCount2;
				break;
			default:
				result = false;
			}
		}

		return result;
	}

	/**
	 * Maps a Resource to the player's current amount. The ENEMY_ forms count cards in the given
	 * player's hand whose totem equals the name exactly, with case. Constants not listed give 0.
	 */
	private int getResource(Resource resource, Player player) {
		int resCount = 0;
		switch (resource) {
		case WALL:
			resCount = player.getWall();
			break;
		case TOWER:
			resCount = player.getTower();
			break;
		case MAGIC:
			resCount = player.getMagic();
			break;

		case BRICK:
			resCount = player.getBrick();
			break;
		case ZOO:
			resCount = player.getZoo();

			break;
		case BRICK_PER_TURN:
			resCount = player.getBrickPerTurn();

			break;
		case ZOO_PER_TURN:
			resCount = player.getZooPerTurn();

			break;
		case MAGIC_PER_TURN:
			resCount = player.getMagicPerTurn();

			break;
		case ENEMY_DEATH:
			resCount = 0;
			for (int i = 0; i < player.getCard().size(); i++) {
				Card card = player.getCard().get(i);
				if (card.getTotem().equals("death")) {
					resCount++;
				}
			}

			break;
		case ENEMY_FIRE:
			resCount = 0;
			for (int i = 0; i < player.getCard().size(); i++) {
				Card card = player.getCard().get(i);
				if (card.getTotem().equals("fire")) {
					resCount++;
				}
			}

			break;
		case ENEMY_LIFE:
			resCount = 0;
			for (int i = 0; i < player.getCard().size(); i++) {
				Card card = player.getCard().get(i);
				if (card.getTotem().equals("life")) {
					resCount++;
				}
			}

			break;

		}
		return resCount;
	}

	@Override
	public String toString() {
		// data is not part of the text.
		return "CardEffect{" +
				"effect=" + effect +
				", count=" + count +
				", resourceForEqualOwn=" + resourceForEqualOwn +
				", resourceForEqualEnemy=" + resourceForEqualEnemy +
				", equal=" + equal +
				'}';
	}

	public Resource getResourceForEqualOwn() {
		return resourceForEqualOwn;
	}

	public void setResourceForEqualOwn(Resource resourceForEqualOwn) {
		this.resourceForEqualOwn = resourceForEqualOwn;
	}

	public Resource getResourceForEqualEnemy() {
		return resourceForEqualEnemy;
	}

	public void setResourceForEqualEnemy(Resource resourceForEqualEnemy) {
		this.resourceForEqualEnemy = resourceForEqualEnemy;
	}

	public EqualType getEqual() {
		return equal;
	}

	public void setEqual(EqualType equal) {
		this.equal = equal;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}


	/**
	 * A shallow copy is enough because every field is an enum, a float or a String. Since the
	 * class implements Cloneable, the catch is not reached and a copy is returned.
	 */
	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {

		}
		return clone;
	}
}// end CardEffect
