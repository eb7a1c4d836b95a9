/*
 * Holds one participant's state: tower and wall heights, stocks of brick, magic and zoo with the
 * amount each grows per turn, and the cards in hand. The affordability checks compare a card's
 * three costs against current stocks, optionally adding one or more turns of income. Cards with a
 * non-null action are what getCardForMove returns, while cards without one are counted as held.
 * Transient fields such as uid, coins, bot status and the id lists are left out of Java
 * serialization.
 */
package ru.evvalin.archmage.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Player implements Serializable, Cloneable {


	private int id;

	private transient String uid;

	private String name;
    private String towerName;
    private String wallName;


    private String img;


    private int tower;
    private int wall;

	private int brick;
	private int magic;
	private int zoo;

	/**
	 * Per-turn income for each resource, added to the stock by Game.increaseResources.
	 */
	private int brickPT;
	private int magicPT;
	private int zooPT;

    private transient int coins;


    private List<PlayerCard> cards = new ArrayList<PlayerCard>();

	/**
	 * Set to creation time; being transient it is null after deserialization.
	 */
	private transient Date lastActivity = new Date();
	
	/**
	 * Defaults to six and has no setter in this class.
	 */
	private int cardsInHands = 6;
	private transient List<Integer> disabledCardIds;
	private transient List<Integer> improvementsIds;

	private String icon = "neutral";

    private transient String  gameIcon;

    private transient boolean bot;
    private transient List<Integer> buyedCards;



	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTowerName() {
		return towerName;
	}

	public void setTowerName(String towerName) {
		this.towerName = towerName;
	}

	public String getWallName() {
		return wallName;
	}

	public void setWallName(String wallName) {
		this.wallName = wallName;
	}

	public int getBrick() {
		return brick;
	}

	public void setBrick(int brick) {
		this.brick = brick;
	}

	public int getMagic() {
		return magic;
	}

	public void setMagic(int magic) {
		this.magic = magic;
	}

	public int getZoo() {
		return zoo;
	}

	public void setZoo(int zoo) {
		this.zoo = zoo;
	}

	public int getBrickPT() {
		return brickPT;
	}

	public void setBrickPT(int brickPT) {
		this.brickPT = brickPT;
	}

	public int getMagicPT() {
		return magicPT;
	}

	public void setMagicPT(int magicPT) {
		this.magicPT = magicPT;
	}

	public int getZooPT() {
		return zooPT;
	}

	public void setZooPT(int zooPT) {
		this.zooPT = zooPT;
	}

	public int getTower() {
		return tower;
	}

	public void setTower(int tower) {
		this.tower = tower;
	}

	public int getWall() {
		return wall;
	}

	public void setWall(int wall) {
		this.wall = wall;
	}

	public List<Integer> getDisabledCardIds() {
		return disabledCardIds;
	}

	public void setDisabledCardIds(List<Integer> disabledCardIds) {
		this.disabledCardIds = disabledCardIds;
	}

    public List<Integer> getImprovementsIds() {
        return improvementsIds;
    }

    public void setImprovementsIds(List<Integer> improvementsIds) {
        this.improvementsIds = improvementsIds;
    }

    public List<PlayerCard> getCards() {
		return cards;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCardsInHands() {
		return cardsInHands;
	}

	/**
	 * Matches on the card's unique id, not its card id; a null argument throws
	 * NullPointerException on unboxing.
	 */
	public PlayerCard findCard(Integer crundId) {

		for (int i = 0; i < cards.size(); i++) {
			PlayerCard crd = cards.get(i);
			if (crd.getUniqId() == crundId.intValue()) {
				return crd;
			}
		}
		return null;
	}


	/**
	 * Affordable only when all three costs fit current stocks; a brick cost of 5 against 4 in
	 * stock fails whatever magic and zoo hold.
	 */
	public boolean cardCanBeUsed(Card card) {

		return   (card.getBrick() <= getBrick()) && (card.getZoo() <= getZoo()) && (card.getMagic() <= getMagic());
	}

	/**
	 * super.clone shares the cards list, so sourceCards is still this player's list when the copy
	 * gets a new list of cloned cards; the other lists stay shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Player p = (Player) super.clone();

		List<PlayerCard> sourceCards = p.getCards();
		p.cards = new ArrayList<PlayerCard>();

		for (int i = 0; i < sourceCards.size(); i++) {
			PlayerCard crd = sourceCards.get(i);
			p.getCards().add(crd.clone());

		}

		return p;
	}

	/**
	 * Counts cards whose action is null; getCardForMove returns the first card that has one.
	 */
	public int getCardsCountInHand() {

		int res = 0;
		for (int i = 0; i < cards.size(); i++) {
			PlayerCard crd = cards.get(i);
			if (crd.getAction() == null) {
				res++;
			}
		}

		return res;
	}

	public PlayerCard getCardForMove() {

		for (int i = 0; i < cards.size(); i++) {
			PlayerCard crd = cards.get(i);
			if (crd.getAction() != null) {
				return crd;
			}
		}
		return null;
	}

	/**
	 * Compact one-line summary of name, tower, wall and each stock followed by its per-turn
	 * income.
	 */
	public String getDebugString() {
		StringBuffer sb = new StringBuffer();

		sb.append(name);
		sb.append(" T:");
		sb.append(getTower());
		sb.append(" W:");
		sb.append(getWall());
		sb.append(" BR:");
		sb.append(getBrick());
		sb.append(",");
		sb.append(getBrickPT());
		sb.append(' ');
		sb.append(" MG:");
		sb.append(getMagic());
		sb.append(",");
		sb.append(getMagicPT());
		sb.append(' ');

		sb.append(" ZO:");
		sb.append(getZoo());
		sb.append(",");
		sb.append(getZooPT());
		sb.append(' ');

		return sb.toString();
	}

	/**
	 * Adds one turn of income before comparing; brick 3 with brickPT 2 covers a cost of 5.
	 */
	public boolean cardCanBeUsedOnNextMove(Card card) {
		return (card.getBrick() <= getBrick() + getBrickPT())
				&& (card.getZoo() <= getZoo() + getZooPT())
				&& (card.getMagic() <= getMagic() + getMagicPT());
	}

	/**
	 * Largest of the three stocks, floored at 0: stocks of -2, -5 and -1 give 0.
	 */
	public int getMaxResource() {
		int res = 0;
		if (getMagic() > res) {
			res = getMagic();
		}
		if (getZoo() > res) {
			res = getZoo();
		}
		if (getBrick() > res) {
			res = getBrick();
		}
		return res;
	}

	// Checks affordability after the given number of turns of resource income
	public boolean cardCanBeUsedOnNextMove(int avg, Card c) {
		// For avg 3, brick 1 and brickPT 2 the budget is 1 + 6 = 7; avg 0 reduces to
		// cardCanBeUsed.
		return (c.getBrick() <= getBrick() + (getBrickPT() * avg))
				&& (c.getZoo() <= getZoo() + (getZooPT() * avg))
				&& (c.getMagic() <= getMagic() + (getMagicPT() * avg));
	}

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

	/**
	 * A null or empty improvements list yields false rather than an error.
	 */
	public boolean containImprovements(int type) {
		if (improvementsIds != null && !improvementsIds.isEmpty()) {
			for (int i = 0; i < improvementsIds.size(); i++) {
				Integer id = improvementsIds.get(i);
				if (type == id.intValue()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lists id, name, tower and wall, then stocks with income, disabled ids, and each card as card
	 * id, unique id, action and weight.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(getId() + " " + getName() + " T:" + getTower() + " name "
				+ getTowerName() + " ; W:" + getWall() + " name "
				+ getWallName());
		sb.append("\r\n");
		sb.append("Bricks:" + getBrick() + " PT " + getBrickPT());
		sb.append(" Magic:" + getMagic() + " PT " + getMagicPT());
		sb.append(" Zoo:" + getZoo() + " PT " + getZooPT());
		sb.append("\r\n");
		sb.append("CardsDisables:" + disabledCardIds);
		sb.append("\r\n");

		for (int i = 0; i < getCards().size(); i++) {

			PlayerCard crd = getCards().get(i);
			sb.append(crd.getCardId());
			sb.append(",");
			sb.append(crd.getUniqId());
			sb.append(",");
			sb.append(crd.getAction());
			sb.append(",");
			sb.append(crd.getWeight());
			sb.append(" | ");

		}

		return sb.toString();
	}

    public boolean isBot() {
        return bot;
    }

    public void setBot(boolean bot) {
        this.bot = bot;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<Integer> getBuyedCards() {
        return buyedCards;
    }

    public void setBuyedCards(List<Integer> buyedCards) {
        this.buyedCards = buyedCards;
    }
}
