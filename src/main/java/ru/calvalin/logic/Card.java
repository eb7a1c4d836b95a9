/*
 * Models a playable card as resource costs in three pools, an ordered list of CardEffect entries,
 * and display and play-state flags. applyEffect charges the costs to the first player and then
 * lets each effect change both players, passing clones taken beforehand as a snapshot of the state
 * before the play. getEffect and getCardWeight walk the same effects without charging costs.
 * Equality pairs the id with a per-copy internal number that clone regenerates, so two copies of
 * one card are told apart. Exceptions during effect handling are caught, giving partial effect
 * lists or a zero weight.
 */
package ru.calvalin.logic;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Card implements GameObject, Cloneable, Serializable {
	private int id;
	private String resourceName;
	/**
	 * Transient and cleared by clone, so a copy or a deserialized card starts with no position.
	 */
	private transient Object currentPosition;
	private float weight = 0;
	private int zooCost = 0;
	private int brickCost = 0;
	private int magicCost = 0;
	private String name;
	private LinkedList<CardEffect> effects;

	private String description;
	private String imgName;
	public static final int WIDTH = 94;
	public static final int HEIGHT = 126;
	/**
	 * Transient, so a deserialized card holds null here, because field initializers do not run
	 * when a Serializable object is read back.
	 */
	private transient LinkedList animation = new LinkedList();
	private boolean active = false;
	private boolean discarded = false;
	private boolean played = false;
	/**
	 * Letters read one at a time by getCost(int): M, Z and B select the magic, zoo and brick
	 * costs. A length above one also makes isTwoResources true.
	 */
	private String resourcePaintOrder;
	private boolean canBeUsed = true;
	private boolean external;
	private boolean notForLite = false;
	private boolean selected = false;
	private CardStatus cardStatus = CardStatus.NONE;
	/**
	 * Per-copy number, randomly reassigned by clone; it takes part in equals and is the sort key
	 * used by CardInternalComporator.
	 */
	private int internal;
	private String totem;


	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getZooCost() {
		return zooCost;
	}

	public void setZooCost(int zooCost) {
		this.zooCost = zooCost;
	}

	public int getBrickCost() {
		return brickCost;
	}

	public void setBrickCost(int brickCost) {
		this.brickCost = brickCost;
	}

	public int getMagicCost() {
		return magicCost;
	}

	public void setMagicCost(int magicCost) {
		this.magicCost = magicCost;
	}

	public List<CardEffect> getEffects() {
		return effects;
	}

	public void setEffects(LinkedList<CardEffect> effects) {
		this.effects = effects;
	}

	/**
	 * Keeps each effect whose condition holds for the two players, in list order. If effects is
	 * null or a check throws, the effects collected before that point are returned.
	 */
	public LinkedList<EffectEnum> getEffect(Player player1, Player player2) {
		LinkedList<EffectEnum> result = new LinkedList<EffectEnum>();

		try {
			for (int i = 0; i < effects.size(); i++) {
				CardEffect cardEffect = effects.get(i);
				if (cardEffect.checkConditionForEffect(player1, player2)) {
					result.add(cardEffect.getEffect());
				}
			}
		} catch (Exception e) {
			//keep silence
		}

		return result;
	}

	/**
	 * A paint order of two or more letters decides alone; otherwise nonzero costs are counted,
	 * e.g. zoo 3, magic 2, brick 0 gives 2 and true, while three positive costs give false.
	 */
	public boolean isTwoResources() {
		boolean result = false;
		if (resourcePaintOrder != null && resourcePaintOrder.length() > 1) {
			result = true;
		} else {
			int resources = 0;
			if (zooCost > 0) resources++;
			if (magicCost > 0) resources++;
			if (brickCost > 0) resources++;
			result = resources == 2;
		}
		return result;
	}

	/**
	 * Costs are subtracted from player1 before any effect runs, and nothing restores them, so an
	 * exception leaves the payment and any effects already applied in place and returns only those
	 * effects.
	 */
	public LinkedList<EffectEnum> applyEffect(LinkedList<Card> history, Player player1, Player player2, List<Card> allCards) {
		LinkedList<EffectEnum> result = new LinkedList<EffectEnum>();

		try {
			//copy
			Player originalPlayer1 = (Player) player1.clone();
			Player originalPlayer2 = (Player) player2.clone();

			player1.setZoo(player1.getZoo() - zooCost);
			player1.setMagic(player1.getMagic() - magicCost);
			player1.setBrick(player1.getBrick() - brickCost);
			for (int i = 0; i < effects.size(); i++) {
				CardEffect cardEffect = effects.get(i);
				if (cardEffect.apply(player1, player2, originalPlayer1, originalPlayer2, history, allCards)) {
					result.add(cardEffect.getEffect());
				}
			}
		} catch (Exception e) {
			//keep silence
		}

		return result;
	}

	/**
	 * Sums each effect's weight, then subtracts a cost penalty per resource. For example, zooCost
	 * 4 costs 2 when the player's zoo is at or below RESOURCE_MIN and 1 otherwise. Any exception
	 * prints its trace and yields 0.
	 */
	public float getCardWeight(Player player1, Player player2, LinkedList<Card> history) {
		float weight = 0;
		try {
			//copy
			Player originalPlayer1 = (Player) player1.clone();
			Player originalPlayer2 = (Player) player2.clone();

			for (int i = 0; i < effects.size(); i++) {
				CardEffect cardEffect = effects.get(i);
				weight += cardEffect.calcEffectWeight(player1, player2, originalPlayer1, originalPlayer2, history);
			}
			//calculate wheight of spend resources
			if (player1.getZoo() <= CardEffect.RESOURCE_MIN) {
				weight -= zooCost / 2f;
			} else {
				weight -= zooCost / 4f;
			}
			if (player1.getBrick() <= CardEffect.RESOURCE_MIN) {
				weight -= brickCost / 2f;
			} else {
				weight -= brickCost / 4f;
			}
			if (player1.getMagic() <= CardEffect.RESOURCE_MIN) {
				weight -= magicCost / 2f;
			} else {
				weight -= magicCost / 4f;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return weight;
	}

	/**
	 * Clamps stock and wall to at least 0 and per-turn income to at least 1.
	 */
	private void setMinimal(Player player) {
		if (player.getMagic() < 0) player.setMagic(0);
		if (player.getBrick() < 0) player.setBrick(0);
		if (player.getZoo() < 0) player.setZoo(0);
		if (player.getMagicPerTurn() < 1) player.setMagicPerTurn(1);
		if (player.getBrickPerTurn() < 1) player.setBrickPerTurn(1);
		if (player.getZooPerTurn() < 1) player.setZooPerTurn(1);
		if (player.getWall() < 0) player.setWall(0);
	}

	@Override
	public String toString() {
		return "Card{" +
			  "id=" + id + "name=" + name + "desc=" + description +
			  ", weight=" + weight +
			  ", zooCost=" + zooCost +
			  ", brickCost=" + brickCost +
			  ", magicCost=" + magicCost +
			  ", effects=" + effects +
			  '}';
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Needs the same class, id and internal number, so two clones of one card differ unless their
	 * random numbers collide.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Card card = (Card) o;

		if (id != card.id) return false;
		return internal == card.internal;

	}

	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + (internal ^ (internal >>> 32));
		return result;
	}

	/**
	 * super.clone copies fields shallowly, so the effects and animation lists stay shared with the
	 * original. Play state, status, discard flag and position are reset, and internal gets a new
	 * random value in [0, Integer.MAX_VALUE).
	 */
	@Override
	public Object clone() {
		Card newCard;
		try {
			newCard = (Card) super.clone();
			newCard.setId(getId());
			newCard.setExternal(isExternal());
			newCard.setPlayed(false);
			newCard.setCardStatus(CardStatus.NONE);
			newCard.setDiscarded(false);
			newCard.setCurrentPosition(null);
			newCard.internal = (int)(Math.random() * Integer.MAX_VALUE);
		} catch (CloneNotSupportedException e) {
			newCard = null;
		}
		return newCard;
	}

	public Object getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(Object currentPosition) {
		this.currentPosition = currentPosition;
	}

	public LinkedList getAnimation() {
		return animation;
	}

	public void setAnimation(LinkedList animation) {
		this.animation = animation;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDiscarded() {
		return discarded;
	}

	public void setDiscarded(boolean discarded) {
		this.discarded = discarded;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	/**
	 * Returns false as soon as any effect is CANT_DISCARDED. Unlike hasEffect, this expects
	 * effects to be non-null.
	 */
	public boolean canBeDiscarded() {
		boolean result = true;
		for (int i = 0; i < effects.size(); i++) {
			CardEffect cardEffect = effects.get(i);
			if (EffectEnum.CANT_DISCARDED == cardEffect.getEffect()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * A card with a null effect list simply has no effects.
	 */
	public boolean hasEffect(EffectEnum effect) {
		if (effects != null) {
			for (int i = 0; i < effects.size(); i++) {
				CardEffect cardEffect = effects.get(i);
				if (effect == cardEffect.getEffect()) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public CardStatus getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(CardStatus cardStatus) {
		this.cardStatus = cardStatus;
	}

	public int getTotalCost() {
		return zooCost + magicCost + brickCost;
	}

	public int getInternal() {
		return internal;
	}

	public void setInternal(int internal) {
		this.internal = internal;
	}

	public String getTotem() {
		return totem;
	}

	public void setTotem(String totem) {
		this.totem = totem;
	}

	public boolean isCanBeUsed() {
		return canBeUsed;
	}

	public void setCanBeUsed(boolean canBeUsed) {
		this.canBeUsed = canBeUsed;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Shows the largest single cost, not the sum, e.g. brick 2, zoo 5, magic 0 gives "5"; all zero
	 * gives "0".
	 */
	public String getCost() {
		int cost = 0;
		if (getBrickCost() > cost) {
			cost = getBrickCost();
		}
		if (getZooCost() > cost) {
			cost = getZooCost();
		}
		if (getMagicCost() > cost) {
			cost = getMagicCost();
		}
		return cost + "";
	}

	/**
	 * Description parts are separated by colons; a null description cannot be split.
	 */
	public String[] getDescriptionStrings() {
		return getDescription().split(":");
	}

	public boolean isNotForLite() {
		return notForLite;
	}

	public void setNotForLite(boolean notForLite) {
		this.notForLite = notForLite;
	}

	//find effect of specific type and get count of this effect
	public int getEffectCount(EffectEnum effect) {
		// Only the first matching effect counts, and its count is cast to int.
		for (int index = 0; index < effects.size(); index++) {
			CardEffect cardEffect = effects.get(index);
			if (effect.equals(cardEffect.getEffect()))
				return (int) cardEffect.getCount();
		}
		return 0;
	}

	//find effect of specific type and get data of this effect
	public String getEffectData(EffectEnum effect) {
		// Returns the data of the first match, or null when none matches.
		for (int i = 0; i < effects.size(); i++) {
			CardEffect cardEffect = effects.get(i);
			if (effect.equals(cardEffect.getEffect()))
				return cardEffect.getData();
		}
		return null;
	}

	//order of resources
	public void setResourcePaintOrder(String paintOrder) {
		this.resourcePaintOrder = paintOrder;
	}

	/**
	 * For example, order "MZ" with index 1 gives zooCost. An unknown letter gives 0, and an index
	 * outside the order string throws StringIndexOutOfBoundsException.
	 */
	public int getCost(int index) {
		String ch = resourcePaintOrder.substring(index, index + 1);
		return ch.equals("M") ? magicCost : (ch.equals("Z") ? zooCost : (ch.equals("B") ? brickCost : 0));
	}
}
